package com.talroto.sdk.msdk.model.login;

import org.json.JSONException;
import org.json.JSONObject;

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

    public void setAccountUname(String uname) {
        this.uname = uname;
    }

    public String getLoginUname() {
        return loginUname;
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

    /**
     * JSON text of the fields: {uid, uname, loginUname, pwd}.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("uname", uname);
            json.put("loginUname", loginUname);
            json.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
