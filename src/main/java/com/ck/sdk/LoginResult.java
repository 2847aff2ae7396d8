/*
 * Carries one login outcome in public fields; toString prints code and userId but leaves out
 * token.
 */
package com.ck.sdk;

public class LoginResult {

    public int code;
    public String userId;
    public String token;

    public LoginResult(int code, String userId, String token) {
        this.code = code;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String toString() {
        return "LoginResult{code=" + code + ", userId=" + userId + "}";
    }
}
