/*
 * Part of the API server stand-in (see ApiServer): third-party, SUID and account-password login,
 * agreements, and the email account endpoints (image code, email code, register, reset, login).
 */
package com.ralsatec.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class LoginEndpoints {
    /** userType of the accounts the email endpoints register (ThirdChannel.EMAIL_LOGIN). */
    public static final int EMAIL_USER_TYPE = 10;
    /** Bind channel of the external account names that extLgn.lg logs in with. */
    public static final String EXT_ACCOUNT = "ext";

    private static final Map<ApiServer, LoginEndpoints> STATES =
            Collections.synchronizedMap(new WeakHashMap<ApiServer, LoginEndpoints>());

    /**
     * The agreements a user must accept ({type, require, text, agrUrls}); empty means none. The
     * login answers carry them as "agr" until the account accepts every required one.
     */
    public final JSONArray agreements = new JSONArray();
    /** suids of the accounts that accepted the agreements. */
    public final Set<String> accepted = ConcurrentHashMap.newKeySet();
    /** The image code issued last (one at a time, used once). */
    public volatile String imageCode;

    public static LoginEndpoints of(ApiServer server) {
        return STATES.get(server);
    }

    public static void register(final ApiServer server) {
        final LoginEndpoints state = new LoginEndpoints();
        STATES.put(server, state);

        // THIRD_LOGIN: the account bound to the channel account, created at its first login. The
        // channel account is its id, or its token when the client has no id (a Google id token
        // names the account).
        server.handle("v1/login/lgn.lg", request -> {
            String userType = request.param("userType");
            String openId = isEmpty(request.param("cUid")) ? request.param("cToken") : request.param("cUid");
            if (isEmpty(userType) || isEmpty(openId)) {
                return ApiServer.Reply.fail(1101, "third-party account or token missing");
            }
            ApiServer.Account account = server.accountByBind(userType, openId);
            if (account == null) {
                account = server.createAccount(Integer.parseInt(userType));
                account.binds.put(userType, openId);
            }
            return state.loggedIn(server, account);
        });

        // TOURIST_LOGIN (CoreEndpoints) answers with the agreements too.
        final ApiServer.Handler guestLogin = server.handlers.get("v1/login/qklgn.lg");
        if (guestLogin != null) {
            server.handle("v1/login/qklgn.lg", request -> state.withAgreements(guestLogin.handle(request)));
        }

        // UN_NAME_LOGIN: suid and the password set for it.
        server.handle("v1/login/unameLgn.lg", request -> {
            ApiServer.Account account = server.accountBySuid(request.param("suid"));
            return state.checkPassword(server, account, request.param("password"), "no account with this SUID");
        });

        // ACCOUNT_PSD_LOGIN: an external account name and its password.
        server.handle("v1/login/extLgn.lg", request -> {
            ApiServer.Account account = server.accountByBind(EXT_ACCOUNT, request.param("account"));
            return state.checkPassword(server, account, request.param("password"), "no such account");
        });

        // CONFIRM_AGREEMENT: the user's choices; accepted when every required agreement is 1.
        server.handle("v1/user/agr.lg", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            if (account == null) {
                return ApiServer.Reply.fail(1201, "invalid access token");
            }
            if (!state.allRequiredAccepted(request.params)) {
                return ApiServer.Reply.fail(1202, "required agreements not accepted");
            }
            state.accepted.add(account.suid);
            return ApiServer.Reply.ok();
        });

        // EMAIL_REGISTER_AGREEMENT: the agreements a new email account accepts.
        server.handle("v1/sys/agr.lg", request ->
                ApiServer.Reply.ok(new JSONObject().put("agr", new JSONArray(state.agreements.toString()))));

        // A fresh four-character image code each time.
        server.handle("v1/email/sendImageVerifyCode", request -> {
            String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                sb.append(chars.charAt(server.random.nextInt(chars.length())));
            }
            state.imageCode = sb.toString();
            return ApiServer.Reply.ok(new JSONObject().put("imageCode", state.imageCode));
        });

        // An email code for the address, after the image code; register needs a new address,
        // reset a registered one.
        server.handle("v1/email/sendVerifyCode", request -> {
            String email = request.param("email");
            String code = request.param("code");
            if (state.imageCode == null || !state.imageCode.equals(code)) {
                return ApiServer.Reply.fail(1301, "wrong image code");
            }
            state.imageCode = null;
            if (isEmpty(email) || !email.contains("@")) {
                return ApiServer.Reply.fail(1302, "invalid email");
            }
            ApiServer.Account account = server.accountByEmail(email);
            String type = request.param("emailType");
            if ("verifyCode".equals(type) && account != null) {
                return ApiServer.Reply.fail(1303, "email already registered");
            }
            if ("updateCode".equals(type) && account == null) {
                return ApiServer.Reply.fail(1304, "email not registered");
            }
            server.newVerifyCode(emailKey(email));
            return ApiServer.Reply.ok();
        });

        // The right email code gives a token for register or reset.
        server.handle("v1/email/verifyCode", request -> {
            String email = request.param("email");
            String code = server.getVerifyCode(emailKey(email));
            if (code == null || !code.equals(request.param("code"))) {
                return ApiServer.Reply.fail(1311, "wrong verify code");
            }
            server.verifyCodes.remove(emailKey(email));
            String token = server.newToken();
            server.verifyCodes.put(tokenKey(token), email.trim().toLowerCase());
            return ApiServer.Reply.ok(new JSONObject().put("token", token));
        });

        server.handle("v1/email/register", request -> {
            String email = request.param("email");
            if (!state.tokenFits(server, request.param("verifyToken"), email)) {
                return ApiServer.Reply.fail(1321, "invalid verify token");
            }
            if (server.accountByEmail(email) != null) {
                return ApiServer.Reply.fail(1303, "email already registered");
            }
            if (isEmpty(request.param("password"))) {
                return ApiServer.Reply.fail(1322, "password missing");
            }
            ApiServer.Account account = server.createAccount(EMAIL_USER_TYPE);
            account.email = email.trim();
            account.password = request.param("password");
            if (state.agreements.length() == 0 || state.allRequiredAccepted(request.params)) {
                state.accepted.add(account.suid);
            }
            return ApiServer.Reply.ok();
        });

        server.handle("v1/email/updatePwd", request -> {
            String email = request.param("email");
            if (!state.tokenFits(server, request.param("verifyToken"), email)) {
                return ApiServer.Reply.fail(1321, "invalid verify token");
            }
            ApiServer.Account account = server.accountByEmail(email);
            if (account == null) {
                return ApiServer.Reply.fail(1304, "email not registered");
            }
            if (isEmpty(request.param("password"))) {
                return ApiServer.Reply.fail(1322, "password missing");
            }
            account.password = request.param("password");
            return ApiServer.Reply.ok();
        });

        server.handle("v1/email/login", request -> {
            ApiServer.Account account = server.accountByEmail(request.param("email"));
            return state.checkPassword(server, account, request.param("password"), "email not registered");
        });
    }

    private ApiServer.Reply checkPassword(ApiServer server, ApiServer.Account account, String password,
                                          String unknownMsg) throws Exception {
        if (account == null) {
            return ApiServer.Reply.fail(1001, unknownMsg);
        }
        if (account.password == null || !account.password.equals(password)) {
            return ApiServer.Reply.fail(1002, "wrong password");
        }
        return loggedIn(server, account);
    }

    /**
     * A new token and the user's fields, with the agreements while they are not accepted.
     */
    private ApiServer.Reply loggedIn(ApiServer server, ApiServer.Account account) throws Exception {
        account.token = server.newToken();
        return withAgreements(ApiServer.Reply.ok(account.toUserInfo()));
    }

    private ApiServer.Reply withAgreements(ApiServer.Reply reply) throws Exception {
        JSONObject user = new JSONObject(reply.body);
        if (user.optInt("code") != 0 || agreements.length() == 0 || accepted.contains(user.optString("suid"))) {
            return reply;
        }
        user.put("agr", new JSONArray(agreements.toString()));
        return new ApiServer.Reply(reply.status, user.toString());
    }

    private boolean allRequiredAccepted(Map<String, String> params) {
        for (int i = 0; i < agreements.length(); i++) {
            JSONObject agr = agreements.optJSONObject(i);
            if (agr != null && agr.optInt("require") == 1 && !"1".equals(params.get(agr.optString("type")))) {
                return false;
            }
        }
        return true;
    }

    private boolean tokenFits(ApiServer server, String token, String email) {
        return token != null && email != null
                && email.trim().toLowerCase().equals(server.verifyCodes.get(tokenKey(token)));
    }

    public static String emailKey(String email) {
        return "email:" + (email == null ? "" : email.trim().toLowerCase());
    }

    private static String tokenKey(String token) {
        return "emailToken:" + token;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
