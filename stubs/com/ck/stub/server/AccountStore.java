/*
 * Stand-in for the CK backend's account service (part of CKBackendServer): a small in-memory account store
 * answering the /account/... paths that com.ck.sdk.account.http.ApiClient posts to. result.a / result.code
 * 2000 is success, other codes are errors (the SDK has a string ck_account_error_<code> for each).
 * Bind-state bits follow ThirdPlatFromType: bit (type - 1), type 1 own account, 2 FB, 3 Google,
 * 4 Twitter, 5 100D, 6 VK.
 */
package com.ck.stub.server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AccountStore {

    /** Logins an unbound account needs before the SDK shows the bind tips (user.q). */
    public static final int LOGINS_BEFORE_BIND_TIPS = 3;
    /** App ids whose players must bind before switching account (isForcedBind answers 1). */
    public static final Set<String> forcedBindApps = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static int nextUid = 100001;

    static class Account {
        String uid, loginToken, token, username = "", password = "", email = "";
        long bindState;
        Map<Integer, String> thirdIds = new HashMap<Integer, String>();
    }

    /** The code the stand-in "mails" to an address: derived from the address. */
    public static String emailCode(String email) {
        return String.format(Locale.US, "%06d", Math.abs(email.hashCode() % 1000000));
    }

    static synchronized String route(String path, JSONObject req) throws Exception {
        if ("/account/autoRegister".equals(path)) {
            Account account = new Account();
            account.uid = String.valueOf(nextUid++);
            account.loginToken = "lt" + account.uid;
            account.token = "tk" + account.uid;
            accounts.put(account.uid, account);
            return ok(account);
        }
        if ("/account/loginToken".equals(path)) {
            Account account = session(req);
            return account == null ? fail(2002) : ok(account);
        }
        if ("/account/switchAccount".equals(path)) {
            int type = req.optInt("type");
            Account account = type == 1 ? byUsername(req.optString("account")) : byThirdId(type, req.optString("account"));
            if (account == null || (type == 1 && !account.password.equals(req.optString("password")))) {
                return fail(2001);
            }
            return ok(account);
        }
        if ("/account/isForcedBind".equals(path)) {
            return answer(forcedBindApps.contains(req.optString("appId")) ? 1 : 0).toString();
        }
        if ("/account/bindGift".equals(path)) {
            Account account = accounts.get(req.optString("uid"));
            if (account == null || account.bindState == 0) {
                return fail(2008);
            }
            return answer(2000).put("gift", "bind_gift_" + account.uid).toString();
        }
        if ("/account/sendEmail".equals(path)) {
            String email = req.optString("email");
            return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$") ? answer(2000).toString() : fail(2009);
        }
        if ("/account/bindEmail".equals(path) || "/account/changePassword".equals(path)) {
            Account account = byUsername(req.optString("username"));
            if (account == null || !account.token.equals(req.optString("token"))) {
                return fail(2002);
            }
            if (path.endsWith("bindEmail")) {
                if (!emailCode(req.optString("email")).equals(req.optString("code"))) {
                    return fail(2004);
                }
                account.email = req.optString("email");
            } else {
                if (!account.password.equals(req.optString("oldPassword"))) {
                    return fail(2005);
                }
                account.password = req.optString("newPassword");
            }
            return ok(account);
        }
        if ("/account/bindAccount".equals(path)) {
            Account account = session(req);
            if (account == null) {
                return fail(2002);
            }
            if ((account.bindState & 1) != 0) {
                return fail(2007);
            }
            if (byUsername(req.optString("username")) != null) {
                return fail(2003);
            }
            account.username = req.optString("username");
            account.password = req.optString("password");
            account.bindState |= 1;
            return ok(account);
        }
        if ("/account/bindThird".equals(path) || "/account/bind100D".equals(path)) {
            Account account = session(req);
            if (account == null) {
                return fail(2002);
            }
            boolean is100D = path.endsWith("100D");
            int type = is100D ? 5 : req.optInt("type");
            String thirdId = is100D ? req.optString("memberNo") : req.optString("thirdId");
            if (thirdId.isEmpty() || byThirdId(type, thirdId) != null) {
                return fail(2006);
            }
            account.thirdIds.put(type, thirdId);
            account.bindState |= 1L << (type - 1);
            return ok(account);
        }
        return null;
    }

    private static Account session(JSONObject req) {
        Account account = accounts.get(req.optString("uid"));
        return account != null && account.loginToken.equals(req.optString("loginToken")) ? account : null;
    }

    private static Account byUsername(String username) {
        for (Account account : accounts.values()) {
            if (!username.isEmpty() && username.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    private static Account byThirdId(int type, String thirdId) {
        for (Account account : accounts.values()) {
            if (thirdId.equals(account.thirdIds.get(type))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject answer(int code) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("a", code).put("code", code));
    }

    private static String fail(int code) throws Exception {
        return answer(code).toString();
    }

    /** user: a username, b nickname, d email, n uid, o bind state, q logins before bind tips, r tips date range. */
    private static String ok(Account account) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, 30);
        JSONObject user = new JSONObject().put("a", account.username).put("b", "Player" + account.uid)
                .put("d", account.email).put("n", account.uid).put("o", account.bindState)
                .put("q", LOGINS_BEFORE_BIND_TIPS).put("r", day.format(from.getTime()) + "~" + day.format(to.getTime()));
        JSONObject session = new JSONObject().put("a", account.token).put("d", account.loginToken);
        return answer(2000).put("user", user).put("session", session).toString();
    }
}
