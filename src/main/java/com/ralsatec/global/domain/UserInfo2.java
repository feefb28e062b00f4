/*
 * Holds the account returned at login: ids, token, user type, password and binding states, the
 * "logout" state and the agreements to accept. parseJson fills these after the shared code and
 * error fields and hands the token on to the agreement list. parseJson leaves username, authCode,
 * extraInfo and loginResult untouched, so they keep whatever the setters gave them.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.third.domain.LoginResult;

import org.json.JSONObject;

public class UserInfo2 extends BaseResponse {
    public String suid;
    public String username;
    public String authCode;
    public String accessToken;
    public String uid;
    public int status;
    public AgreementList agreementList;
    public LoginResult loginResult;
    public int pwdStatus;
    public int bindStatus;
    public int mailBindStatus;
    public int payBindStatus;
    public boolean logoutStatus = false;//注销状态
    public long logoutSubActionTime;//注销提交操作的时间
    public long logoutCreateTime;// 注销单据创建时间
    public int userType;
    public String extraInfo;


    public int getBindStatus(){
        return bindStatus;
    }


    /**
     * Keeps the first three characters and everything from index 7 on, masking four characters:
     * "1234567890" becomes "123****890". A suid of seven characters or fewer comes back unchanged.
     */
    public String getMaskedSuid() {
        if (suid.length() <= 7) return suid;
        return suid.substring(0,3) + "****" + suid.substring(7);
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public UserInfo2 setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    public int getUserType() {
        return userType;
    }

    /** The login channel of the account: its userType. */
    public int getLoginType() {
        return userType;
    }

    /**
     * getUserType, getLoginType, getLoginChannel and getChannelType all return the same userType.
     */
    public int getLoginChannel() {
        return userType;
    }

    public int getChannelType() {
        return userType;
    }

    /** 1 when the pay screen should prompt the user to bind the account (JSON "payBind"). */
    public int getBindTipState() {
        return payBindStatus;
    }

    public long getLogoutCreateTime() {
        return logoutCreateTime;
    }

    public int getMailBindStatus() {
        return mailBindStatus;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getPayBindStatus() {
        return payBindStatus;
    }

    public String getSuid() {
        return suid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public AgreementList getAgreementList() {
        return agreementList;
    }

    public int getPwdStatus() {
        return pwdStatus;
    }

    public int getStatus() {
        return status;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public boolean isLogoutStatus() {
        return logoutStatus;
    }

    public void setLogoutStatus(boolean logoutStatus) {
        this.logoutStatus = logoutStatus;
    }

    public void setMailBindStatus(int mailBindStatus) {
        this.mailBindStatus = mailBindStatus;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setPayBindStatus(int payBindStatus) {
        this.payBindStatus = payBindStatus;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPwdStatus(int pwdStatus) {
        this.pwdStatus = pwdStatus;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        suid = jsonObject.optString("suid", "");
        uid = jsonObject.optString("uid", "");
        accessToken = jsonObject.optString("accessToken", "");
        status = jsonObject.optInt("status", 0);
        userType = jsonObject.optInt("userType",0);
        pwdStatus = jsonObject.optInt("pwdStatus",0);
        // bindStatus comes from "bind" and mailBindStatus from "mailBind"; each is 0 when missing.
        bindStatus = jsonObject.optInt("bind",0);
        mailBindStatus = jsonObject.optInt("mailBind", 0);
        JSONObject logoutJson = jsonObject.optJSONObject("logout");
        // Without a "logout" block the three logout fields keep their current values.
        if (logoutJson !=null ){
            // Only a status of exactly 1 sets logoutStatus; the two times are 0 when missing.
            logoutStatus = logoutJson.optInt("status", 0) == 1 ? true : false;
            logoutSubActionTime = logoutJson.optLong("logoutSubActionTime");
            logoutCreateTime = logoutJson.optLong("logoutCreateTime");
        }
        payBindStatus = jsonObject.optInt("payBind", 0);

        // fromJson never returns null, even when "agr" is missing (its list is then null), so the
        // next line always has an object. The list receives this response's accessToken, which is
        // "" when absent.
        agreementList = AgreementList.fromJson(jsonObject.optJSONArray("agr"));
        agreementList.setAccessToken(accessToken);
    }
}
