/*
 * Holds the exit dialog's ad image URL and click link; ExitManager fills it and ExitDialog reads
 * it.
 */
package app.sdk.model;

public class ExitAdInfo {
	private String imageUrl;
	private String link;
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	
}
