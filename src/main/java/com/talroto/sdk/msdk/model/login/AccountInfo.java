/*
 * Plain holder for one account. Every field starts as an empty string, so a getter returns null
 * only after a setter was given null.
 */
package com.talroto.sdk.msdk.model.login;

/**
 * One saved account: uid, name and the plain password.
 */
public class AccountInfo {
    private String uid = "";
    private String uname = "";
    private String loginUname = "";
    private String password = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    /**
     * Writes the uname field that getUname returns; loginUname has a setter but no getter in this
     * class.
     */
    public void setAccountUname(String uname) {
        this.uname = uname;
    }

    public void setLoginUname(String loginUname) {
        this.loginUname = loginUname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
