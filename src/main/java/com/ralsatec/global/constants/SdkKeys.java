/*
 * Holds the string names used as storage keys and request parameter names across the SDK. They
 * cover dialog and cache entries, saved login credentials, payment status flags, order parameters
 * and a few snake_case request fields. Every member is a public static String without final, so
 * any code can reassign a key at runtime, and every later read or write then uses the new text.
 * The nested prefix value is a separate field: the login keys spell the same prefix out in their
 * own literals rather than building on it.
 */
package com.ralsatec.global.constants;

public class SdkKeys {

    public static final class SdkPrefix {
        /**
         * Not final, so it can be changed at runtime, and none of the keys in this class read it.
         */
        public static String prefix = "hgsdk";
    }

    public static String mailVerifyCode = "mail_verify_code";
    public static String accessToken = "accessToken";
    public static String globalNextDialogName = "global_next_dialogName";
    public static String globalNextNextDialogName = "global_next_next_dialogName";
    public static String saveAccountDialog = "save_account_dialog";
    public static String bindEmailDialog = "bind_email_dialog";
    public static String bindEmailInterface = "bind_email_interface";
    public static String loginSuccess = "login_success";
    public static String initCacheMd5 = "init_cache_md5";
    public static String hgSpLanguage = "hg_sp_language";

    /**
     * 登录相关
     */
    public static String suidLkKey = "hgsdkSuidLk";
    /**
     * These login keys repeat the literal prefix instead of concatenating SdkPrefix.prefix, so
     * changing that field leaves them unchanged.
     */
    public static String suidUnKey = "hgsdkSuidUn";
    public static String suidPsdKey = "hgsdkSuidPsd";
    public static String accountNameKey = "hgsdkAccountName";
    public static String accountPsdKey = "hgsdkAccountPsd";
    public static String emailNameKey = "hgsdkEmailName";
    public static String emailPsdKey = "hgsdkEmailPsd";
    public static String touristNoLongerNoticeKey = "hgsdkTouristNoLongerNotice";
    /**
     * Samsung pay status存储
     */
    public static String samsungPayStatusKey = "sdkSamsungPayStatus";


    /**
     * ru pay status存储
     */
    public static String ruStorePayStatusKey = "sdkRuStorePayStatus";

    /**
     * 支付相关
     */
    public static String goodsIdKey = "goodsId";
    /**
     * Payment parameters use camelCase, while gameNameSnakeKey below holds the snake_case spelling
     * of the text in gameNameKey.
     */
    public static String customMsgKey = "customMsg";
    public static String cpOrderKey = "cpOrder";
    public static String roleIdKey = "roleId";
    public static String serverIdKey = "serverId";
    public static String roleNameKey = "roleName";
    public static String serverNameKey = "serverName";
    public static String cpUidKey = "cpUid";
    public static String areaKey = "area";
    /**
     * 蛇形的key
     */
    public static String gameNameSnakeKey = "game_name";
    public static String roleKey = "role";

    /**
     * xsolla url
     */
    public static String xsollaUrlKey = "xsollaUrl";
    public static String forceBindKey = "force_bind";
    public static String mailAddressKey = "mail_address";
    public static String gameNameKey = "gameName";
    public static String isAgreeKey = "is_agree";
}
