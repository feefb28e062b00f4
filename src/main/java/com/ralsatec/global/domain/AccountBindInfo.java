/*
 * Holds one account's link status for each supported sign-in provider, filled from a server JSON
 * reply by parseJson. For each provider there is an int flag, 1 when bound and 0 when not, plus a
 * nickname that is empty when unbound; the getters just return these fields. parseJson keeps the
 * full reply text in rawJson, lets the parent class read its own fields, then reads each provider
 * pair. It falls back to 0 and "" whenever a key is missing, so no field is left null after
 * parsing.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

/**
 * 账号绑定状态数据
 */
public class AccountBindInfo extends BaseResponse {
    /**
     * Empty string, not null, when the reply has no uid.
     */
    public String uid;

    // 是否绑定Facebook 1--是 0--否
    public int fbBind;

    // 绑定到Facebook的昵称，未绑定为空
    public String fbNickName;

    // 是否绑定Google 1--是 0--否
    public int googleBind;

    // 绑定到Google的昵称，未绑定为空
    public String googleNickName;

    // 是否绑定GooglePlay 1--是 0--否
    public int googlePlayBind;

    // 绑定到GooglePlay的昵称，未绑定为空
    public String googlePlayNickName;

    // 是否绑定Twitter 1--是 0--否
    public int twitterBind;

    // 绑定到Twitter的昵称，未绑定为空
    public String twitterNickName;

    // 是否绑定Line 1--是 0--否
    public int lineBind;
    // 绑定到Line的昵称，未绑定为空
    public String lineNickName;

    // 是否绑定Huawei 1--是 0--否
    public int huaweiBind;

    // 绑定到Huawei的昵称，未绑定为空
    public String huaweiNickName;

    // 是否绑定Oppo 1--是 0--否
    public int oppoBind;

    // 绑定到Oppo的昵称，未绑定为空
    public String oppoNickName;

    // 是否绑定GameWith 1--是 0--否
    public int gameWithBind;

    // 绑定到GameWith的昵称，未绑定为空
    public String gameWithNickName;

    // 是否绑定Email 1--是 0--否
    public int emailBind;

    // 绑定到Email的昵称，未绑定为空
    public String emailNickName;

    // 是否绑定邮箱 1--是 0--否
    public int mailBind;

    // 绑定到邮箱的昵称，未绑定为空
    public String mailNickName;
	
	// 是否可以修改邮箱绑定 0--不可以 1--可以
    public String mailChangeBind;

    /**
     * The whole reply as produced by JSONObject.toString, so callers can read keys this class does
     * not map.
     */
    public String rawJson;

    @Override
    public void parseJson(JSONObject json) {
        // Captured before the parent or this class parse anything, so the stored text is the reply
        // as it arrived.
        rawJson = json.toString();
        super.parseJson(json);
        uid = json.optString("uid", "");
        fbBind = json.optInt("fbBind", 0);
        fbNickName = json.optString("fbNickName", "");
        googleBind = json.optInt("googleBind", 0);
        googleNickName = json.optString("googleNickName", "");
        googlePlayBind = json.optInt("googlePlayBind", 0);
        googlePlayNickName = json.optString("googlePlayNickName", "");
        twitterBind = json.optInt("twitterBind", 0);
        twitterNickName = json.optString("twitterNickName", "");
        lineBind = json.optInt("lineBind", 0);
        lineNickName = json.optString("lineNickName", "");
        huaweiBind = json.optInt("huaweiBind", 0);
        huaweiNickName = json.optString("huaweiNickName", "");
        oppoBind = json.optInt("oppoBind", 0);
        oppoNickName = json.optString("oppoNickName", "");
        // gameWith参数
        gameWithBind = json.optInt("gameWithBind", 0);
        gameWithNickName = json.optString("gameWithNickName", "");

        // email绑定方式
        emailBind = json.optInt("emailBind");
        emailNickName = json.optString("emailNickName", "");

        mailBind = json.optInt("mailBind", 0);
        mailNickName = json.optString("mailNickName", "");
		
		// Kept as text, unlike the int bind flags, so callers compare against "1" or "0"; a
		// missing key gives "".
		mailChangeBind = json.optString("mailChangeBind", "");
    }

    public int getEmailBind() {
        return emailBind;
    }

    public String getEmailNickName() {
        return emailNickName;
    }

    public int getFbBind() {
        return fbBind;
    }

    public String getFbNickName() {
        return fbNickName;
    }

    public int getGameWithBind() {
        return gameWithBind;
    }

    public String getGameWithNickName() {
        return gameWithNickName;
    }

    public int getGoogleBind() {
        return googleBind;
    }

    public String getGoogleNickName() {
        return googleNickName;
    }

    public int getHuaweiBind() {
        return huaweiBind;
    }

    public String getHuaweiNickName() {
        return huaweiNickName;
    }

    /**
     * Null until parseJson has run.
     */
    public String getRawJson() {
        return rawJson;
    }

    public int getLineBind() {
        return lineBind;
    }

    public String getLineNickName() {
        return lineNickName;
    }

    public int getMailBind() {
        return mailBind;
    }

    public String getMailNickName() {
        return mailNickName;
    }
	
	public String getMailChangeBind() {
        return mailChangeBind;
    }

    public int getOppoBind() {
        return oppoBind;
    }

    public String getOppoNickName() {
        return oppoNickName;
    }

    public int getGooglePlayBind() {
        return googlePlayBind;
    }

    public String getGooglePlayNickName() {
        return googlePlayNickName;
    }

    public int getTwitterBind() {
        return twitterBind;
    }

    public String getTwitterNickName() {
        return twitterNickName;
    }
}
