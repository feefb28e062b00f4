/*
 * Holds the login screen switches and help contact details sent by the server, read from a
 * "control" object and an optional "helpInfo" object. fromJson builds a fresh instance from the
 * same keys that parseJson fills on an existing one. parseJson also runs the shared code and error
 * parsing first. Both parsers push the three agreement URLs into the Global singleton as a side
 * effect. toJson writes the same keys back, so its output can be read again by either parser.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.global.Global;

import org.json.JSONObject;

public class LoginConfig extends BaseResponse {

    /**
     * From "qk_login". Every int switch below is 0 when its key is missing, except showHelpDialog.
     */
    public int quLogin;
    public int fbLogin;
    public int googleLogin;
    /**
     * From "googlePlay_login"; googleLogin is the separate "google_login" key.
     */
    public int playGameLogin;
    public int twitterLogin;
    public int lineLogin;
    /**
     * From "huawei_login".
     */
    public int hmsLogin;
    public int oppoLogin;
    public int unameLogin;
    public int showLoginBind;
    /**
     * From "ext_login".
     */
    public int accountLogin;
    /**
     * Defaults to 1 when "show_help_dialog" is absent, the only switch that does not default to 0.
     */
    public int showHelpDialog;
    /**
     * From "show_register_tip".
     */
    public int showRegister;
    /**
     * From "show_agr".
     */
    public int showProtocol;
    public int gameWithLogin;
    public int emailLogin;//邮箱登录
    /**
     * From "float_login_switch".
     */
    public int showLoginSwitch;
    /**
     * From "unbind_flag".
     */
    public int enableUnbind;// 是否允许解绑
    public int mailIsForceBind;// 是否强制绑定邮箱
    public int showMailBindCenter;
    /**
     * From "qk_switch", distinct from quLogin's "qk_login".
     */
    public int quickLoginSwitch;
    /**
     * From helpInfo "tel". This and the other strings are "" when only their own key is missing.
     */
    public String tellNumber;
    public String email;
    /**
     * The three agreement URLs are also copied into Global whenever either parser gets past the
     * control check.
     */
    public String userAgrUrl;
    public String privacyAgrUrl;
    public String ruleAgrUrl;
    public String facebook;
    public String logoutUrl;

    /**
     * Returns null when the object has no "control" entry, and then Global is left untouched.
     * Otherwise the result's code and msg stay at their defaults, because BaseResponse.parseJson
     * is not called here.
     */
    public static LoginConfig fromJson(JSONObject jsonObject) {
        JSONObject controlJson = jsonObject.optJSONObject("control");
        if (controlJson == null) return null;
        LoginConfig config = new LoginConfig();
        config.quLogin = controlJson.optInt("qk_login",0);
        config.fbLogin = controlJson.optInt("fb_login",0);
        config.googleLogin = controlJson.optInt("google_login",0);
        config.playGameLogin = controlJson.optInt("googlePlay_login",0);
        config.twitterLogin = controlJson.optInt("twitter_login",0);
        config.lineLogin = controlJson.optInt("line_login",0);
        config.hmsLogin = controlJson.optInt("huawei_login",0);
        config.oppoLogin = controlJson.optInt("oppo_login",0);
        config.unameLogin = controlJson.optInt("uname_login",0);
        config.gameWithLogin = controlJson.optInt("gamewith_login",0);
        config.emailLogin = controlJson.optInt("email_login",0);
        config.showLoginBind = controlJson.optInt("show_login_bind",0);
        config.showLoginSwitch = controlJson.optInt("float_login_switch",0);
        config.accountLogin = controlJson.optInt("ext_login",0);
        config.showRegister = controlJson.optInt("show_register_tip",0);
        config.showHelpDialog = controlJson.optInt("show_help_dialog",1);
        config.showProtocol = controlJson.optInt("show_agr",0);
        config.quickLoginSwitch = controlJson.optInt("qk_switch",0);
        config.showMailBindCenter = controlJson.optInt("show_mail_bind_center",0);
        config.mailIsForceBind = controlJson.optInt("mail_is_force_bind",0);
        config.enableUnbind = controlJson.optInt("unbind_flag",0);

        // helpInfo is optional; without it every string field of the new instance stays null.
        JSONObject helpInfoJson = jsonObject.optJSONObject("helpInfo");

        if (helpInfoJson != null) {
            config.tellNumber = helpInfoJson.optString("tel", "");
            config.email = helpInfoJson.optString("email", "");
            config.userAgrUrl = helpInfoJson.optString("userAgrUrl", "");
            config.privacyAgrUrl = helpInfoJson.optString("privacyAgrUrl", "");
            config.ruleAgrUrl = helpInfoJson.optString("ruleAgrUrl", "");
            config.facebook = helpInfoJson.optString("facebook", "");
            config.logoutUrl = helpInfoJson.optString("logoutUrl", "");
        }

        // Runs even without helpInfo, so Global then receives null for all three URLs.
        Global global = Global.getInstance();
        global.setUserAgrUrl(config.userAgrUrl);
        global.setPrivacyAgrUrl(config.privacyAgrUrl);
        global.setRuleAgrUrl(config.ruleAgrUrl);
        return config;
    }

    /**
     * Builds {"control":{...},"helpInfo":{...}} with the same keys the parsers read; inherited
     * code and msg are not written. A failure is only printed, and json is still returned, without
     * control and helpInfo if the failure came before the last two puts.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject controlJson = new JSONObject();
        JSONObject helpInfoJson = new JSONObject();

        try {
            controlJson.put("qk_login", quLogin);
            controlJson.put("show_register_tip", showRegister);
            controlJson.put("qk_switch", quickLoginSwitch);
            controlJson.put("oppo_login", oppoLogin);
            controlJson.put("huawei_login", hmsLogin);
            controlJson.put("ext_login", accountLogin);
            controlJson.put("show_login_bind", showLoginBind);
            controlJson.put("uname_login", unameLogin);
            controlJson.put("show_help_dialog", showHelpDialog);
            controlJson.put("twitter_login", twitterLogin);
            controlJson.put("line_login", lineLogin);
            controlJson.put("show_agr", showProtocol);
            controlJson.put("google_login", googleLogin);
            controlJson.put("googlePlay_login", playGameLogin);
            controlJson.put("fb_login",fbLogin);

            controlJson.put("float_login_switch", showLoginSwitch);
            controlJson.put("gamewith_login",gameWithLogin);
            controlJson.put("email_login",emailLogin);
            controlJson.put("mail_is_force_bind", mailIsForceBind);
            controlJson.put("show_mail_bind_center", showMailBindCenter);
            controlJson.put("unbind_flag", enableUnbind);

            // org.json drops a key whose value is null, so help fields that were never set are
            // left out rather than written as null.
            helpInfoJson.put("tel", tellNumber);
            helpInfoJson.put("email", email);
            helpInfoJson.put("userAgrUrl", userAgrUrl);
            helpInfoJson.put("privacyAgrUrl", privacyAgrUrl);
            helpInfoJson.put("ruleAgrUrl", ruleAgrUrl);
            helpInfoJson.put("facebook", facebook);
            helpInfoJson.put("logoutUrl", logoutUrl);

            json.put("control", controlJson);
            json.put("helpInfo", helpInfoJson);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The getters return the raw ints unchanged; meaning is left to callers.
     */
    public int getPlayGameLogin() {
        return playGameLogin;
    }

    public int getFbLogin() {
        return fbLogin;
    }

    public int getGoogleLogin() {
        return googleLogin;
    }

    public int getTwitterLogin() {
        return twitterLogin;
    }

    public int getQuLogin() {
        return quLogin;
    }

    public int getHmsLogin() {
        return hmsLogin;
    }

    public int getOppoLogin() {
        return oppoLogin;
    }

    public int getUnameLogin() {
        return unameLogin;
    }

    public int getAccountLogin() {
        return accountLogin;
    }

    public int getLineLogin() {
        return lineLogin;
    }

    public int getShowHelpDialog() {
        return showHelpDialog;
    }

    public int getShowLoginBind() {
        return showLoginBind;
    }

    public int getGameWithLogin() {
        return gameWithLogin;
    }

    public int getEmailLogin() {
        return emailLogin;
    }

    public int getShowRegister() {
        return showRegister;
    }

    public int getShowProtocol() {
        return showProtocol;
    }

    public int getShowLoginSwitch() {
        return showLoginSwitch;
    }

    public int getEnableUnbind() {
        return enableUnbind;
    }

    public int getMailIsForceBind() {
        return mailIsForceBind;
    }

    public int getShowMailBindCenter() {
        return showMailBindCenter;
    }

    public int getQuickLoginSwitch() {
        return quickLoginSwitch;
    }

    public String getEmail() {
        return email;
    }

    public String getTellNumber() {
        return tellNumber;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public String getPrivacyAgrUrl() {
        return privacyAgrUrl;
    }

    public String getRuleAgrUrl() {
        return ruleAgrUrl;
    }

    public String getUserAgrUrl() {
        return userAgrUrl;
    }

    public String getFacebook() {
        return facebook;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        // Reads code, msg and any error block before the login fields.
        super.parseJson(jsonObject);
        JSONObject controlJson = jsonObject.optJSONObject("control");
        // Without "control" nothing else is read: helpInfo is ignored, Global is not updated and
        // earlier field values are kept.
        if (controlJson == null) return;
        quLogin = controlJson.optInt("qk_login",0);
        fbLogin = controlJson.optInt("fb_login",0);
        googleLogin = controlJson.optInt("google_login",0);
        playGameLogin = controlJson.optInt("googlePlay_login",0);
        twitterLogin = controlJson.optInt("twitter_login",0);
        lineLogin = controlJson.optInt("line_login",0);
        hmsLogin = controlJson.optInt("huawei_login",0);
        oppoLogin = controlJson.optInt("oppo_login",0);
        unameLogin = controlJson.optInt("uname_login",0);
        gameWithLogin = controlJson.optInt("gamewith_login",0);
        emailLogin = controlJson.optInt("email_login",0);
        showLoginBind = controlJson.optInt("show_login_bind",0);
        showLoginSwitch = controlJson.optInt("float_login_switch",0);
        accountLogin = controlJson.optInt("ext_login",0);
        showRegister = controlJson.optInt("show_register_tip",0);
        showHelpDialog = controlJson.optInt("show_help_dialog",1);
        showProtocol = controlJson.optInt("show_agr",0);
        quickLoginSwitch = controlJson.optInt("qk_switch",0);
        mailIsForceBind = controlJson.optInt("mail_is_force_bind",0);
        showMailBindCenter = controlJson.optInt("show_mail_bind_center",0);
        enableUnbind = controlJson.optInt("unbind_flag",0);

        // Unlike fromJson, an absent helpInfo here leaves the string fields with whatever values
        // they already held.
        JSONObject helpInfoJson = jsonObject.optJSONObject("helpInfo");

        if (helpInfoJson != null) {
            tellNumber = helpInfoJson.optString("tel", "");
            email = helpInfoJson.optString("email", "");
            userAgrUrl = helpInfoJson.optString("userAgrUrl", "");
            privacyAgrUrl = helpInfoJson.optString("privacyAgrUrl", "");
            ruleAgrUrl = helpInfoJson.optString("ruleAgrUrl", "");
            facebook = helpInfoJson.optString("facebook", "");
            logoutUrl = helpInfoJson.optString("logoutUrl", "");
        }

        // Overwrites the Global URLs with this instance's values, including null when helpInfo has
        // never arrived.
        Global global = Global.getInstance();
        global.setUserAgrUrl(userAgrUrl);
        global.setPrivacyAgrUrl(privacyAgrUrl);
        global.setRuleAgrUrl(ruleAgrUrl);
    }

    /**
     * Lists every switch and help field for logging; inherited code and msg are omitted.
     */
    @Override
    public String toString() {
        return "HelpInfo{" +
                "quLogin=" + quLogin +
                ", fbLogin=" + fbLogin +
                ", googleLogin=" + googleLogin +
                ", playGameLogin=" + playGameLogin +
                ", twitterLogin=" + twitterLogin +
                ", lineLogin=" + lineLogin +
                ", hmsLogin=" + hmsLogin +
                ", oppoLogin=" + oppoLogin +
                ", unameLogin=" + unameLogin +
                ", showLoginBind=" + showLoginBind +
                ", accountLogin=" + accountLogin +
                ", showHelpDialog=" + showHelpDialog +
                ", showRegister=" + showRegister +
                ", showProtocol=" + showProtocol +
                ", gameWithLogin=" + gameWithLogin +
                ", emailLogin=" + emailLogin +
                ", showLoginSwitch=" + showLoginSwitch +
                ", enableUnbind=" + enableUnbind +
                ", mailIsForceBind=" + mailIsForceBind +
                ", showMailBindCenter=" + showMailBindCenter +
                ", quickLoginSwitch=" + quickLoginSwitch +
                ", tellNumber='" + tellNumber + '\'' +
                ", email='" + email + '\'' +
                ", userAgrUrl='" + userAgrUrl + '\'' +
                ", privacyAgrUrl='" + privacyAgrUrl + '\'' +
                ", ruleAgrUrl='" + ruleAgrUrl + '\'' +
                ", facebook='" + facebook + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                '}';
    }
}
