/*
 * Part of the API server stand-in (see ApiServer): the binds of an account (query, bind and unbind
 * a third-party or email-login channel), its mail address (code, bind, unbind) and the cancelling
 * of a pending account deletion.
 */
package com.ralsatec.stub.server;

import org.json.JSONObject;

public class BindEndpoints {
    /** userType of the email-login channel (ThirdChannel.EMAIL_LOGIN). */
    static final String EMAIL = String.valueOf(LoginEndpoints.EMAIL_USER_TYPE);
    /** The AccountBindInfo field prefix of each channel, by userType. */
    static final String[][] CHANNELS = {{"1", "fb"}, {"2", "google"}, {"3", "twitter"}, {"4", "line"},
            {"5", "googlePlay"}, {"7", "huawei"}, {"8", "oppo"}, {"9", "gameWith"}};

    public static void register(final ApiServer server) {
        // QUERY_BIND: each channel's bind flag and account name, the email login and the mail.
        server.handle("v1/user/bindstatus.lg", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            if (account == null) {
                return ApiServer.Reply.fail(1001, "login expired");
            }
            JSONObject info = new JSONObject().put("uid", account.uid);
            for (String[] channel : CHANNELS) {
                String openId = account.binds.get(channel[0]);
                info.put(channel[1] + "Bind", openId != null ? 1 : 0).put(channel[1] + "NickName", openId != null ? openId : "");
            }
            info.put("emailBind", account.email != null ? 1 : 0).put("emailNickName", account.email != null ? account.email : "")
                    .put("mailBind", account.mail != null ? 1 : 0).put("mailNickName", account.mail != null ? account.mail : "")
                    .put("mailChangeBind", "1");
            return ApiServer.Reply.ok(info);
        });

        // THIRD_BIND: links the channel account to the logged-in one; a channel account that
        // another player holds is refused. The email login comes with a verify token.
        server.handle("v1/user/bind.lg", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            String userType = request.param("userType");
            if (account == null || userType == null) {
                return ApiServer.Reply.fail(1001, "login expired");
            }
            if (EMAIL.equals(userType)) {
                JSONObject extra = new JSONObject(request.param("extra") == null ? "{}" : request.param("extra"));
                String email = extra.optString("email").trim();
                if (email.isEmpty() || !email.equalsIgnoreCase(server.verifyCodes.get("emailToken:" + request.param("cToken")))) {
                    return ApiServer.Reply.fail(1321, "invalid verify token");
                }
                ApiServer.Account holder = server.accountByEmail(email);
                if (holder != null && holder != account) {
                    return ApiServer.Reply.fail(1201, "this email is already linked to another account");
                }
                account.email = email;
                account.password = extra.optString("password");
            } else {
                String openId = channelAccount(request);
                if (openId == null) {
                    return ApiServer.Reply.fail(1101, "third-party account or token missing");
                }
                ApiServer.Account holder = server.accountByBind(userType, openId);
                if (holder != null && holder != account) {
                    return ApiServer.Reply.fail(1201, "this account is already linked to another player");
                }
                String bound = account.binds.get(userType);
                if (bound != null && !bound.equals(openId)) {
                    return ApiServer.Reply.fail(1202, "another account of this channel is already linked");
                }
                account.binds.put(userType, openId);
            }
            if (account.userType == 0) {
                // A linked guest is a guest no more.
                account.userType = Integer.parseInt(userType);
            }
            return ApiServer.Reply.ok(account.toUserInfo());
        });

        // THIRD_UNBIND: only the channel account that is linked (the email for the email login).
        server.handle("v1/user/unbind.lg", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            String userType = request.param("userType");
            String openId = EMAIL.equals(userType) ? request.param("cUid") : channelAccount(request);
            if (account == null || userType == null) {
                return ApiServer.Reply.fail(1001, "login expired");
            }
            if (EMAIL.equals(userType)) {
                if (account.email == null || !account.email.equalsIgnoreCase(openId)) {
                    return ApiServer.Reply.fail(1203, "this account is not linked");
                }
                account.email = null;
            } else {
                if (openId == null || !openId.equals(account.binds.get(userType))) {
                    return ApiServer.Reply.fail(1203, "this account is not linked");
                }
                account.binds.remove(userType);
            }
            return ApiServer.Reply.ok(account.toUserInfo());
        });

        // ACTION_LOGOUT: type 1 cancels the account's pending deletion, any other type requests it.
        server.handle("v1/user/actionLogout.lg", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            if (account == null) {
                return ApiServer.Reply.fail(1001, "login expired");
            }
            account.logoutCreateTime = "1".equals(request.param("type")) ? 0 : System.currentTimeMillis();
            return ApiServer.Reply.ok();
        });

        // EMAIL_VERIFY: a code to the address to bind, or to the bound address to unbind it.
        server.handle("v1/mail/verifyCode", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            String mail = request.param("mail_address");
            if (account == null) {
                return ApiServer.Reply.fail(1001, "login expired");
            }
            if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return ApiServer.Reply.fail(1302, "invalid mail address");
            }
            if (account.mail != null && !account.mail.equalsIgnoreCase(mail)) {
                return ApiServer.Reply.fail(1306, "this is not the bound mail address");
            }
            if (account.mail == null && mailHolder(server, mail) != null) {
                return ApiServer.Reply.fail(1305, "this mail address is bound to another account");
            }
            server.newVerifyCode(mailKey(mail));
            return ApiServer.Reply.ok();
        });

        server.handle("v1/mail/bind", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            String mail = request.param("mail_address");
            if (account == null) {
                return ApiServer.Reply.fail(1001, "login expired");
            }
            if (account.mail != null) {
                return ApiServer.Reply.fail(1307, "a mail address is already bound");
            }
            if (mail == null || !codeFits(server, mail, request.param("mail_verify_code"))) {
                return ApiServer.Reply.fail(1308, "wrong verification code");
            }
            if (mailHolder(server, mail) != null) {
                return ApiServer.Reply.fail(1305, "this mail address is bound to another account");
            }
            server.verifyCodes.remove(mailKey(mail));
            account.mail = mail.trim();
            return ApiServer.Reply.ok();
        });

        server.handle("v1/mail/unBind", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            String mail = request.param("mail_address");
            if (account == null) {
                return ApiServer.Reply.fail(1001, "login expired");
            }
            if (account.mail == null || !account.mail.equalsIgnoreCase(mail)) {
                return ApiServer.Reply.fail(1306, "this is not the bound mail address");
            }
            if (!codeFits(server, mail, request.param("mail_verify_code"))) {
                return ApiServer.Reply.fail(1308, "wrong verification code");
            }
            server.verifyCodes.remove(mailKey(mail));
            account.mail = null;
            return ApiServer.Reply.ok();
        });
    }

    /**
     * The channel account a sign-in stands for: its id, or the channel's token when a channel
     * sends no id (Google's id token names the account); null when both are missing.
     */
    static String channelAccount(ApiServer.Request request) {
        String openId = request.param("cUid");
        String token = request.param("cToken");
        if (token == null || token.isEmpty()) {
            return null;
        }
        return openId == null || openId.isEmpty() ? token : openId;
    }

    /** Where the code sent to a mail address is kept in ApiServer.verifyCodes. */
    public static String mailKey(String mail) {
        return "mail:" + mail.trim().toLowerCase();
    }

    private static boolean codeFits(ApiServer server, String mail, String code) {
        return code != null && code.equals(server.getVerifyCode(mailKey(mail)));
    }

    private static ApiServer.Account mailHolder(ApiServer server, String mail) {
        for (ApiServer.Account a : server.accounts) {
            if (mail.trim().equalsIgnoreCase(a.mail)) {
                return a;
            }
        }
        return null;
    }
}
