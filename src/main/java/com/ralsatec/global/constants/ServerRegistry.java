/*
 * Keeps the SDK's server addresses in static state and turns named API endpoints into full request
 * urls. applyConfig fills that state from a Config: it parses the direct address text into
 * serverList and stores the CDN address. It then either replaces serverUrls and currentServerUrl
 * or, when the config gives no urls, leaves loading them to SdkSettings. Each ApiEndpoint based on
 * SERVER asks getCurrentServerUrl for its base on every getFullUrl call. Switching the current
 * server through setCurrentServerUrl or setAvailableServer therefore redirects all endpoints at
 * once. All fields are plain statics with no locking.
 */
package com.ralsatec.global.constants;

import android.text.TextUtils;

import com.ralsatec.global.Config;
import com.ralsatec.global.serverselect.ServerEntry;
import com.ralsatec.global.utils.SdkSettings;
import com.ralsatec.global.utils.TextHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerRegistry {

    /**
     * Each constant pairs a server base with a relative path; __NULL has neither, so its
     * getFullUrl returns null.
     */
    public enum ApiEndpoint {
        INIT(ApiServerBase.SERVER, "v1/sys/init.lg"),
        TOURIST_LOGIN(ApiServerBase.SERVER, "v1/login/qklgn.lg"),
        GAMEWITH_LOGIN(ApiServerBase.SERVER, "v1/login/gamewithLoginUrl"),
        THIRD_LOGIN(ApiServerBase.SERVER, "v1/login/lgn.lg"),
        UN_NAME_LOGIN(ApiServerBase.SERVER, "v1/login/unameLgn.lg"),
        ACCOUNT_PSD_LOGIN(ApiServerBase.SERVER, "v1/login/extLgn.lg"),
        TOURIST_RESET(ApiServerBase.SERVER, "v1/user/invalidGuest"),
        TOURIST_BIND(ApiServerBase.SERVER, "v1/user/bindGuest.lg"),
        THIRD_BIND(ApiServerBase.SERVER, "v1/user/bind.lg"),
        THIRD_UNBIND(ApiServerBase.SERVER, "v1/user/unbind.lg"),
        QUERY_BIND(ApiServerBase.SERVER, "v1/user/bindstatus.lg"),
        SET_PWD(ApiServerBase.SERVER, "v1/user/setPwd.lg"),
        DEVICE_REGISTER(ApiServerBase.SERVER, "v1/sys/device.lg"),
        PAY_ORDER(ApiServerBase.SERVER, "v1/pay/gp/placeOrder.lg"),
        NOTIFY_ORDER(ApiServerBase.SERVER, "v1/pay/gp/notifyOrder.lg"),
        NOTIFY_POINTS_ORDER(ApiServerBase.SERVER, "v1/pay/gp/integralPlaceOrder.lg"),
        USER_INFO(ApiServerBase.SERVER, "v1/pay/gp/userInfo.lg"),
        CHECK_REG(ApiServerBase.SERVER, "v1/login/checkreg.lg"),
        UPDATE_AGREEMENT(ApiServerBase.SERVER, "v1/sys/confirmAgreement.lg"),
        CONFIRM_AGREEMENT(ApiServerBase.SERVER, "v1/user/agr.lg"),
        PAY_TYPE_LIST(ApiServerBase.SERVER, "v1/paytype/payTypeList.lg"),
        PAY_TYPE_LIST_NEW(ApiServerBase.SERVER, "v1/paytype/payTypeListNew.lg"),
        PAY_ORDER_MYCARD(ApiServerBase.SERVER, "v1/pay/mycard/placeOrder.lg"),
        PAY_ORDER_HMS(ApiServerBase.SERVER, "v1/pay/hw/placeOrder.lg"),
        NOTIFY_HMS_ORDER(ApiServerBase.SERVER, "v1/pay/hw/notifyOrder.lg"),
        PAY_ORDER_VIVO(ApiServerBase.SERVER, "v1/pay/vivo/placeOrder.lg"),
        PAY_ORDER_OPPO(ApiServerBase.SERVER, "v1/pay/oppo/placeOrder.lg"),
        PAY_ORDER_ONE_STORE(ApiServerBase.SERVER, "v1/pay/onestore/placeOrder.lg"),
        NOTIFY_ONE_STORE_ORDER(ApiServerBase.SERVER, "v1/pay/onestore/notifyOrder.lg"),
        PAY_ORDER_BAZAAR(ApiServerBase.SERVER, "v1/pay/cafebazaar/placeOrder.lg"),
        NOTIFY_BAZAAR_ORDER(ApiServerBase.SERVER, "v1/pay/cafebazaar/notifyOrder.lg"),
        PAY_ORDER_MTS(ApiServerBase.SERVER, "v1/pay/mts/placeOrder.lg"),
        PAY_ORDER_TAPTAP(ApiServerBase.SERVER, "v1/pay/taptap/placeOrder.lg"),
        PAY_ORDER_RUSTORE(ApiServerBase.SERVER, "v1/pay/rustore/placeOrder.lg"),
        PAY_ORDER_SAMSUNG(ApiServerBase.SERVER, "v1/pay/samsung/placeOrder.lg"),
        NOTIFY_MTS_ORDER(ApiServerBase.SERVER, "v1/pay/mts/notifyOrder.lg"),
        NOTIFY_TAPTAP_ORDER(ApiServerBase.SERVER, "v1/pay/taptap/notifyOrder.lg"),
        NOTIFY_RUSTORE_ORDER(ApiServerBase.SERVER, "v1/pay/rustore/notifyOrder.lg"),
        NOTIFY_SAMSUNG_ORDER(ApiServerBase.SERVER, "v1/pay/samsung/notifyOrder.lg"),
        PAY_GP_LIST(ApiServerBase.SERVER, "v1/paytype/gpGoodsIds.lg"),
        ACTION_LOGOUT(ApiServerBase.SERVER, "v1/user/actionLogout.lg"),
        /**
         * xsolla 支付项目
         */
        PAY_XSOLLA(ApiServerBase.SERVER, "v1/xsolla/user/getStoreUrl"),
        PAY_MORE_ORDER(ApiServerBase.SERVER, "v1/pay/more/orderStatusCheck"),
        /**
         *  邮箱注册
         */
        EMAIL_SEND_IMAGE_VERIFY_CODE(ApiServerBase.SERVER, "/v1/email/sendImageVerifyCode"),
        EMAIL_REGISTER_AGREEMENT(ApiServerBase.SERVER, "/v1/sys/agr.lg"),
        EMAIL_SEND_VERIFY_CODE(ApiServerBase.SERVER, "/v1/email/sendVerifyCode"),
        EMAIL_VERIFY_CODE(ApiServerBase.SERVER, "/v1/email/verifyCode"),
        EMAIL_REGISTER(ApiServerBase.SERVER, "/v1/email/register"),
        EMAIL_RESET_PWD(ApiServerBase.SERVER, "/v1/email/updatePwd"),
        EMAIL_LOGIN(ApiServerBase.SERVER, "/v1/email/login"),
        /**
         * 邮箱绑定
         */
        EMAIL_VERIFY(ApiServerBase.SERVER, "v1/mail/verifyCode"),
        EMAIL_UNBIND(ApiServerBase.SERVER, "v1/mail/unBind"),
        EMAIL_BIND(ApiServerBase.SERVER, "v1/mail/bind"),
        /**
         * 更多支付方式下单
         */
        PAY_MORE(ApiServerBase.SERVER, "v1/pay/more/placeOrder"),
        __NULL(null, null);

        public ApiServerBase serverBase;
        public String path;

        ApiEndpoint(ApiServerBase serverBase, String path) {
            this.serverBase = serverBase;
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public String getFullUrl() {
            if (serverBase != null) {
                return serverBase.getBaseUrl() + path;
            } else {
                return path;
            }
        }
    }


    /**
     * 服务器url列表
     */
    public static String[] serverUrls;
    /**
     * Stored exactly as given by setCdnAddress, with no http check, unlike currentServerUrl.
     */
    public static  String cdnAddress;

    /**
     * 服务器direct地址列表
     */
    public static List<ServerEntry> serverList = new ArrayList<>();


    /**
     * 当前服务器地址
     */
    public static String currentServerUrl;
    /**
     * True only for a non-empty string starting with "http", so both http and https urls pass,
     * while null, "" or a bare host fail.
     */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }


    public static String getCdnAddress() {
        return cdnAddress;
    }

    public static void setCdnAddress(String url) {
        cdnAddress = url;
    }

    /**
     * get current server addr
     *
     * @return Url of current server
     */
    public static String getCurrentServerUrl() {
        if (isHttpUrl(currentServerUrl)) {
            return currentServerUrl;
        } else if (serverUrls != null && serverUrls.length != 0 && isHttpUrl(serverUrls[0])) {
            return serverUrls[0];
        }

        return null;
    }

    /**
     * 获取由direct地址解析出的服务器列表
     */
    public static List<ServerEntry> getServerList() {
        // Returns the live list object; parseDirectServerList replaces it with a new list rather
        // than clearing it, so a caller holding the old list keeps the old entries.
        return serverList;
    }

    public static String[] getServerUrls() {
        return serverUrls;
    }

    /**
     * 存储当前服务器地址，仅接受http地址
     */
    public static void setCurrentServerUrl(String url) {
        // Non-http values, including null and "", are ignored and leave the previous current url
        // in place.
        if (isHttpUrl(url)) {
            currentServerUrl = url;
        }
    }

    /**
     * The direct list entries that carry the IP address of their host, for connecting by IP.
     */
    public static List<ServerEntry> getIpServers() {
        // Returns the same list object as getServerList.
        return serverList;
    }

    /**
     * Records the server that answered as the current one (http urls only).
     */
    public static void setAvailableServer(String url) {
        // Goes through the same http check, so a non-http url leaves the current server unchanged.
        setCurrentServerUrl(url);
    }

    /**
     * 解析direct地址字符串，每行为 "地址" 或 "名称;地址"，去除空行和重复项
     */
    public static void parseDirectServerList(String serverString) {
        // Duplicates are detected through ServerEntry's equals and hashCode, while the list keeps
        // first-seen order.
        Set<ServerEntry> seenEntries = new HashSet<ServerEntry>();
        List<ServerEntry> newList = new ArrayList<ServerEntry>();

        if (serverString != null && serverString.length() > 0) {
            // Splitting on "\n" and then trimming also removes the "\r" of CRLF line ends.
            for (String line : serverString.split("\n")) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }

                String[] fields = line.split(";");
                ServerEntry entry = new ServerEntry();

                if (fields.length == 1) {
                    entry.setUrl(fields[0]);
                } else if (fields.length == 2) {
                    entry.setName(fields[0]);
                    entry.setUrl(fields[1]);
                }

                if (TextHelper.isNullOrEmpty(entry.getUrl())) {
                    continue;
                }

                if (seenEntries.contains(entry)) {
                    continue;
                }

                newList.add(entry);
                seenEntries.add(entry);
            }
        }

        // The list is built in full before this assignment, so readers see either the old list or
        // the complete new one; null or empty input leaves an empty list.
        serverList = newList;
    }

    /**
     * When the config supplies no urls, the existing ones are not cleared here;
     * SdkSettings.loadServerUrls is asked to provide them instead.
     */
    public static void applyConfig(Config config) {
        parseDirectServerList(config.getDirectAddress());
        setCdnAddress(config.getCdnAddress());
        String[] serverUrls = config.getUrlServer();
        if (serverUrls == null || serverUrls.length == 0) {
            SdkSettings.getInstance().loadServerUrls();
        } else {
            setServerUrls(serverUrls);
        }
    }

    /**
     * An empty array is stored as null, and the first url becomes current without the http check
     * that setCurrentServerUrl applies; getCurrentServerUrl still skips it if it is not http.
     */
    public static void setServerUrls(String[] serverUrls) {
        String currentUrl = null;
        if (serverUrls == null || serverUrls.length == 0) {
            serverUrls = null;
        } else {
            currentUrl = serverUrls[0];
        }

        ServerRegistry.serverUrls = serverUrls;
        ServerRegistry.currentServerUrl = currentUrl;
    }
    
    /**
     * SERVER's provider is an object whose toString calls getCurrentServerUrl, so the base url is
     * read fresh on each use rather than fixed when the enum loads.
     */
    public enum ApiServerBase {
        SERVER(new Object() {
            @Override
            public String toString() {
                return getCurrentServerUrl();
            }
        });

        public Object baseUrlProvider;

        ApiServerBase(Object baseUrlProvider) {
            this.baseUrlProvider = baseUrlProvider;
        }

        /**
         * Follows getCurrentServerUrl, including null when no http url is known.
         */
        public String getBaseUrl() {
            return baseUrlProvider.toString();
        }
    }
}
