package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talroto.sdk.msdk.model.login.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device, oldest first, in the "talroto_accounts" preferences file
 * as one JSON array of {uid, uname, pwd}; pwd is ZipString text.
 */
public class AccountStore {
    private static final String FILE = "talroto_accounts";
    private static final String KEY = "accounts";

    public AccountStore(Context context) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The saved accounts, oldest first, newest last. Never null.
     */
    public List<AccountInfo> getAccounts(Context context) {
        List<AccountInfo> accounts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AccountInfo info = new AccountInfo();
                info.setUid(json.optString("uid"));
                info.setAccountUname(json.optString("uname"));
                info.setPassword(ZipString.zipString2Json(json.optString("pwd")));
                accounts.add(info);
            }
        } catch (JSONException e) {
            LogUtil.e("saved accounts unreadable: " + e.getMessage());
        }
        return accounts;
    }

    /**
     * Removes the accounts with this uid.
     */
    public void delete(Context context, String uid) {
        List<AccountInfo> accounts = getAccounts(context);
        List<AccountInfo> kept = new ArrayList<>();
        for (AccountInfo info : accounts) {
            if (!info.getUid().equals(uid)) {
                kept.add(info);
            }
        }
        write(context, kept);
    }

    /**
     * Saves the account as the newest one; an entry with the same name is replaced, and its uid
     * kept when the new one has none.
     */
    public void save(Context context, AccountInfo account) {
        List<AccountInfo> accounts = getAccounts(context);
        List<AccountInfo> kept = new ArrayList<>();
        for (AccountInfo info : accounts) {
            if (!info.getUname().equals(account.getUname())) {
                kept.add(info);
            } else if (account.getUid().isEmpty()) {
                account.setUid(info.getUid());
            }
        }
        kept.add(account);
        write(context, kept);
    }

    private void write(Context context, List<AccountInfo> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (AccountInfo info : accounts) {
                JSONObject json = new JSONObject();
                json.put("uid", info.getUid());
                json.put("uname", info.getUname());
                json.put("pwd", ZipString.json2ZipString(info.getPassword()));
                array.put(json);
            }
        } catch (JSONException e) {
            LogUtil.e("saving accounts failed: " + e.getMessage());
            return;
        }
        prefs(context).edit().putString(KEY, array.toString()).apply();
    }
}
