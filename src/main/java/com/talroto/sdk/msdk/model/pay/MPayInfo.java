package com.talroto.sdk.msdk.model.pay;

/**
 * A pay order as the game fills it in. amount is in fen. dext is the game's own extra, handed back
 * on the channel order. moid and ext are set by the SDK once the server has made the order.
 */
public class MPayInfo {
    private String cpOrderId;
    private String productId;
    private String productName;
    private int amount;
    private String roleId;
    private String serverId;
    private String dext;
    private String moid;
    private String ext;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDext() {
        return dext;
    }

    public void setDext(String dext) {
        this.dext = dext;
    }

    public String getMoid() {
        return moid;
    }

    public void setMoid(String moid) {
        this.moid = moid;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "MPayInfo{cpOrderId=" + cpOrderId + ", productId=" + productId + ", productName=" + productName
                + ", amount=" + amount + ", roleId=" + roleId + ", serverId=" + serverId + ", dext=" + dext
                + ", moid=" + moid + ", ext=" + ext + "}";
    }
}
