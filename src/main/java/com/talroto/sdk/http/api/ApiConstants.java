package com.talroto.sdk.http.api;

/**
 * Shared request constants.
 */
public class ApiConstants {
    /** AgreementDialog type shown from the login dialog. */
    public static final int LOGIN_TYPE = 1;
}
