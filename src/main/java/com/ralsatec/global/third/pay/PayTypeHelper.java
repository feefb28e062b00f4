/*
 * Maps each payment channel type to what the SDK needs around a charge: whether a channel may be
 * shown, the order request parameters, its icon, the server endpoint and the response class to
 * parse. Types without their own case are resolved through their parent, so MY_CARD sub-types
 * share that channel's endpoint, result class and extra 'type' parameter. Every method is static
 * and keeps no state. getRequestParams also reads the access token from the global login result,
 * so it needs a completed login.
 */
package com.ralsatec.global.third.pay;

import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.constants.ServerRegistry;
import com.ralsatec.global.domain.BaseResponse;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.PayOrder;
import com.ralsatec.global.global.Global;

import java.util.HashMap;

public class PayTypeHelper {

    /**
     * Returns false when a non-web channel has no type or an invalid one, and logs which of the
     * two it was; web channels skip that check. When outerType is 1, the result is the channel's
     * showOnWifi flag; for any other value it is true.
     */
    public static boolean isValid(int outerType, PayChannel channel) {
        PayType payType = channel.getType();
        if (!channel.webPayType && (payType == null || !payType.isValid())) {
            String message = "";
            if (payType == null) {
                message = "payType==null";
            } else if (payType.isValid()){
                return false;
            } else {
                message = "payType.isValid()==false";
            }
            Log.i("hgsdk", message);
            return false;
        }
        if (outerType == 1) {
            return channel.showOnWifi;
        }
        return true;
    }
    /**
     * Builds the order request from the order fields, then adds channel extras. WEB_PAY adds
     * payId, and adds paySubType only when it is non-empty. Any type whose parent is MY_CARD adds
     * its own type code as 'type'. The channel type must be non-null, since a switch on a null
     * enum throws NullPointerException.
     */
    public static HashMap<String, Object> getRequestParams(PayChannel channel, OrderInfo orderInfo) {
        PayType payType = channel.getType();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
        params.put("customMsg", orderInfo.getCustomMsg());
        params.put("cpOrder", orderInfo.getCpOrder());
        params.put("roleId", orderInfo.getRoleId());
        params.put("serverId", orderInfo.getServerId());
        params.put("roleName", orderInfo.getRoleName());
        params.put("serverName", orderInfo.getServerName());
        params.put("goodsId", orderInfo.getGoodsId());
        params.put("callbackUrl", orderInfo.getCallbackUrl());
        switch (payType) {
            case WEB_PAY:
                params.put("payId", channel.payId);
                if (!TextUtils.isEmpty(channel.paySubType)) {
                    params.put("paySubType", channel.paySubType);
                }
                break;
        }

        PayType parent = payType.getParent();
        if (parent != null) {
            switch (parent) {
                case MY_CARD:
                    params.put("type", payType.getType());
                    break;
            }
        }
        return params;
    }
    /**
     * Returns 0 for a null or invalid type and a dedicated drawable for each listed type. Every
     * other valid type, such as WEB_PAY or SAMSUNG_PAY, gets the generic 'more' icon.
     */
    public static int getPayTypeIcon(PayType payType) {
        int icon = 0;
        if (payType == null || !payType.isValid()) {
            return icon;
        }
        switch (payType) {
            case GOOGLE_PLAY:
                icon = R.drawable.hg_sdk_icon_pay_google;
                break;
            case HMS:
                icon = R.drawable.hg_sdk_icon_pay_hms;
                break;
            case VIVO:
                icon = R.drawable.hg_sdk_icon_pay_vivo;
                break;
            case OPPO:
                icon = R.drawable.hg_sdk_icon_pay_oppo;
                break;
            case MY_CARD:
                icon = R.drawable.hg_sdk_icon_pay_mycard;
                break;
            case ONE_STORE:
                icon = R.drawable.hg_sdk_icon_pay_onestore;
                break;
            case BAZAAR:
                icon = R.drawable.hg_sdk_icon_pay_bazaar;
                break;
            case MTS_PAY:
                icon = R.drawable.hg_sdk_icon_pay_mts;
                break;
            case TAPTAP_PAY:
                icon = R.drawable.hg_sdk_icon_pay_taptap;
                break;
            case RUSTORE_PAY:
                icon = R.drawable.hg_sdk_icon_pay_rustore;
                break;
            default:
                icon = R.drawable.hg_sdk_icon_pay_more;
                break;
        }
        return icon;
    }
    /**
     * Replaces the five listed ISO codes with a local display name or symbol and returns any other
     * code unchanged, so 'EUR' stays 'EUR'. A null argument throws at the first equals call.
     */
    public static String getCurrencyName(String currency) {
        if (currency.equals("KRW")) {
            currency = "원";
        } else if (currency.equals("TWD")) {
            currency = "臺幣";
        } else if (currency.equals("THB")) {
            currency = "บาท";
        } else if (currency.equals("HKD")) {
            currency = "港幣";
        } else if (currency.equals("USD")) {
            currency = "$";
        }
        return currency;
    }
    /**
     * Listed types map directly, and MORE and WEB_PAY share PAY_MORE. Any other type is looked up
     * by its parent, or by itself when it has none. So MY_CARD and its sub-types give
     * PAY_ORDER_MYCARD, and everything else returns null.
     */
    public static ServerRegistry.ApiEndpoint getChargeAction(PayType payType) {
        switch (payType) {
            case GOOGLE_PLAY:
                return ServerRegistry.ApiEndpoint.PAY_ORDER;
            case HMS:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_HMS;
            case VIVO:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_VIVO;
            case OPPO:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_OPPO;
            case ONE_STORE:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_ONE_STORE;
            case BAZAAR:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_BAZAAR;
            case MTS_PAY:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_MTS;
            case TAPTAP_PAY:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_TAPTAP;
            case RUSTORE_PAY:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_RUSTORE;
            case SAMSUNG_PAY:
                return ServerRegistry.ApiEndpoint.PAY_ORDER_SAMSUNG;
            case MORE:
            case WEB_PAY:
                return ServerRegistry.ApiEndpoint.PAY_MORE;
            default:
                PayType parent = payType.getParent();
                if (parent == null) {
                    parent = payType;
                }
                switch (parent) {
                    case MY_CARD:
                        return ServerRegistry.ApiEndpoint.PAY_ORDER_MYCARD;
                }
        }
        return null;
    }
    /**
     * Mirrors the branches of getChargeAction. Types with a direct endpoint parse as OrderResult,
     * and MY_CARD and its sub-types parse as PayOrder. Any remaining type falls back to
     * BaseResponse rather than null.
     */
    public static Class<? extends BaseResponse> getChargeResultClass(PayType payType) {
        switch (payType) {
            case GOOGLE_PLAY:
            case HMS:
            case VIVO:
            case OPPO:
            case ONE_STORE:
            case BAZAAR:
            case MTS_PAY:
            case TAPTAP_PAY:
            case RUSTORE_PAY:
            case MORE:
            case WEB_PAY:
            case SAMSUNG_PAY:{
                return OrderResult.class;
            }
            default:{
                PayType parent = payType.getParent();
                if (parent == null) {
                    parent = payType;
                }
                switch (parent) {
                    case MY_CARD:
                        return PayOrder.class;
                }
            }
        }
        return BaseResponse.class;
    }
}
