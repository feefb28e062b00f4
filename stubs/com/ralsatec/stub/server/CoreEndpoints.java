/*
 * Part of the API server stand-in (see ApiServer): the init and guest login endpoints.
 */
package com.ralsatec.stub.server;

import org.json.JSONObject;

public class CoreEndpoints {

    public static void register(final ApiServer server) {
        // INIT: the login switches and help contacts (LoginConfig).
        server.handle("v1/sys/init.lg", request -> ApiServer.Reply.ok(new JSONObject()
                .put("control", new JSONObject(server.loginControl.toString()))
                .put("helpInfo", new JSONObject(server.helpInfo.toString()))));

        // TOURIST_LOGIN: creates or returns the guest account of the device, with a new token.
        server.handle("v1/login/qklgn.lg", request -> {
            String deviceId = request.param("deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                return ApiServer.Reply.fail(1001, "deviceId missing");
            }
            ApiServer.Account account = server.guestAccount(deviceId);
            account.token = server.newToken();
            return ApiServer.Reply.ok(account.toUserInfo());
        });

        // SET_PWD: sets the password of the token's account; 8 to 16 characters with at least
        // one letter and one digit (the SDK's own rule, TextHelper.isValidPassword).
        server.handle("v1/user/setPwd.lg", request -> {
            ApiServer.Account account = server.accountByToken(request.param("accessToken"));
            if (account == null) {
                return ApiServer.Reply.fail(1002, "invalid token");
            }
            String password = request.param("password");
            if (password == null || !password.matches("(?=.*[0-9])(?=.*[A-Za-z]).{8,16}")) {
                return ApiServer.Reply.fail(1003, "password must be 8 to 16 characters with a letter and a digit");
            }
            account.password = password;
            return ApiServer.Reply.ok();
        });
    }
}
