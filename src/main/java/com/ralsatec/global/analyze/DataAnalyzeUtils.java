/*
 * Turns login and pay steps into analytics events. Every method hands an event name and its
 * key/value pairs to EventTracker.track, which writes them as one log line. The event name is
 * either fixed or given by the caller. Pay events name the order with a string built by order: the
 * SDK order number and the goods id, joined by a slash. That string can come from an OrderResult
 * or a PayOrder, so both order sources give the same shape. The only state is the session counter
 * that all callers share.
 */
package com.ralsatec.global.analyze;

import android.content.Context;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.PayOrder;

import org.json.JSONObject;

/**
 * Named analytics events of the login and pay flows, recorded through EventTracker.
 */
public class DataAnalyzeUtils {
    /**
     * It is private and read only inside the synchronized mCSessionPlus, so threads never see a
     * half-updated count; it starts at 0 in each process.
     */
    private static int sessionCount;

    /**
     * Counts the login/pay sessions started by the game; reset starts the count again.
     */
    public static synchronized void mCSessionPlus(Context context, boolean reset) {
        // A reset records 0. Otherwise the count goes up before it is recorded, so the first call
        // after a reset records 1 and the second records 2.
        sessionCount = reset ? 0 : sessionCount + 1;
        EventTracker.track(context, "g_c_session", "count", sessionCount);
    }

    public static void callHgActivityType(Context context, String type) {
        EventTracker.track(context, "g_c_hg_activity", "type", type);
    }

    public static void track(Context context, String event) {
        EventTracker.track(context, event);
    }

    /**
     * The JSONObject is one value under the key params. The formatter appends it through its
     * toString, so the whole object ends up in the line as JSON text.
     */
    public static void track(Context context, String event, JSONObject params) {
        EventTracker.track(context, event, "params", params);
    }

    public static void switchAccount(Context context) {
        EventTracker.track(context, "g_l_switch_account");
    }

    /**
     * This is the generic form: the caller picks the event name. type, status and msg are recorded
     * in that order even when null, and a null prints as null.
     */
    public static void buriedPoint(Context context, String event, String type, String status, String msg) {
        EventTracker.track(context, event, "type", type, "status", status, "msg", msg);
    }

    public static void loginUserAccount(Context context, String isLogin, String loginType, String isAuto,
                                        String status, String msg) {
        EventTracker.track(context, "g_l_login_account", "is_login", isLogin, "login_type", loginType,
                "is_auto", isAuto, "status", status, "msg", msg);
    }

    public static void popUserDealStart(Context context) {
        EventTracker.track(context, "g_l_user_deal_start");
    }

    public static void popUserDealEnd(Context context) {
        EventTracker.track(context, "g_l_user_deal_end");
    }

    /**
     * The event name comes from the caller, so this one method serves several cancel dialog
     * events.
     */
    public static void payCancelDialogInfo(Context context, String event, String helpType, String helpInfo) {
        EventTracker.track(context, event, "help_type", helpType, "help_info", helpInfo);
    }

    public static void payCancelDialogRetainSwitch(Context context, String helpType, String helpInfo,
                                                   String hasInfo, String isShow) {
        EventTracker.track(context, "g_p_cancel_retain", "help_type", helpType, "help_info", helpInfo,
                "has_info", hasInfo, "is_show", isShow);
    }

    public static void payError(Context context, String event, String msg) {
        EventTracker.track(context, event, "msg", msg);
    }

    public static void callThirdPay(Context context, String payName) {
        EventTracker.track(context, "g_p_call_third_pay", "pay_name", payName);
    }

    public static void showPayListWindow(Context context, OrderResult orderResult, OrderInfo orderInfo) {
        // Only the order string is passed, which is an odd count, so the formatter records it
        // under the key value. For order HG1 and goods g1 the line reads g_p_show_pay_list
        // value=HG1/g1.
        EventTracker.track(context, "g_p_show_pay_list", order(orderResult, orderInfo));
    }

    public static void getPayList(Context context, OrderResult orderResult, OrderInfo orderInfo) {
        // This is logged the same way as showPayListWindow, as value=order.
        EventTracker.track(context, "g_p_get_pay_list", order(orderResult, orderInfo));
    }

    public static void returnPayList(Context context, OrderResult orderResult, OrderInfo orderInfo, String data,
                                     String status, String msg) {
        // Here the order has its own key, next to the raw data of the list answer and the status
        // and msg of the request.
        EventTracker.track(context, "g_p_return_pay_list", "order", order(orderResult, orderInfo),
                "data", data, "status", status, "msg", msg);
    }

    public static void selectPayMethod(Context context, OrderResult orderResult, OrderInfo orderInfo, String payName) {
        EventTracker.track(context, "g_p_select_pay_method", "order", order(orderResult, orderInfo),
                "pay_name", payName);
    }

    public static void getOrderInfo(Context context, OrderResult orderResult, OrderInfo orderInfo, String payName) {
        EventTracker.track(context, "g_p_get_order", "order", order(orderResult, orderInfo), "pay_name", payName);
    }

    /**
     * The OrderResult and PayOrder overloads differ only in which object gives the order number;
     * both go through payEvent with the same event name.
     */
    public static void generateOrderToPay(Context context, OrderResult orderResult, OrderInfo orderInfo,
                                          String payName, String status, String msg) {
        payEvent(context, "g_p_order_to_pay", order(orderResult, orderInfo), payName, status, msg);
    }

    public static void generateOrderToPay(Context context, PayOrder payOrder, OrderInfo orderInfo,
                                          String payName, String status, String msg) {
        payEvent(context, "g_p_order_to_pay", order(payOrder, orderInfo), payName, status, msg);
    }

    public static void generateOrderResult(Context context, OrderResult orderResult, OrderInfo orderInfo,
                                           String payName, String status, String msg) {
        payEvent(context, "g_p_order_result", order(orderResult, orderInfo), payName, status, msg);
    }

    public static void generateOrderResult(Context context, PayOrder payOrder, OrderInfo orderInfo,
                                           String payName, String status, String msg) {
        payEvent(context, "g_p_order_result", order(payOrder, orderInfo), payName, status, msg);
    }

    public static void thirdPayResult(Context context, OrderResult orderResult, OrderInfo orderInfo,
                                      String channel, String status, String msg) {
        // The channel fills the pay_name slot of payEvent, so third-party results line up with the
        // other pay events.
        payEvent(context, "g_p_third_pay_result", order(orderResult, orderInfo), channel, status, msg);
    }

    public static void getTicketFromSDK(Context context, String orderId, String originalJson,
                                        OrderResult orderResult, OrderInfo orderInfo, String channel) {
        // The purchase's original JSON is logged under ticket, next to the order id given by the
        // SDK and the channel.
        EventTracker.track(context, "g_p_ticket_from_sdk", "order", order(orderResult, orderInfo),
                "order_id", orderId, "ticket", originalJson, "channel", channel);
    }

    public static void getTicketFromServer(Context context, OrderResult orderResult, OrderInfo orderInfo,
                                           String orderId, String originalJson, String channel,
                                           String status, String msg) {
        EventTracker.track(context, "g_p_ticket_from_server", "order", order(orderResult, orderInfo),
                "order_id", orderId, "ticket", originalJson, "channel", channel, "status", status, "msg", msg);
    }

    public static void sendTicketToServer(Context context, OrderResult orderResult, OrderInfo orderInfo,
                                          String orderId, String originalJson, String channel) {
        EventTracker.track(context, "g_p_ticket_to_server", "order", order(orderResult, orderInfo),
                "order_id", orderId, "ticket", originalJson, "channel", channel);
    }

    /**
     * This is the shared shape of the order-to-pay, order-result and third-party-result events:
     * order, pay_name, status, msg.
     */
    private static void payEvent(Context context, String event, String order, String payName, String status,
                                 String msg) {
        EventTracker.track(context, event, "order", order, "pay_name", payName, "status", status, "msg", msg);
    }

    /**
     * A missing OrderResult or OrderInfo becomes an empty part, but the slash always stays. With
     * both null the value is just /, and with only the goods g1 it is /g1.
     */
    private static String order(OrderResult orderResult, OrderInfo orderInfo) {
        return (orderResult == null ? "" : orderResult.getHgOrderNum()) + "/" + goods(orderInfo);
    }

    private static String order(PayOrder payOrder, OrderInfo orderInfo) {
        return (payOrder == null ? "" : payOrder.getHgOrderNum()) + "/" + goods(orderInfo);
    }

    private static String goods(OrderInfo orderInfo) {
        return orderInfo == null ? "" : orderInfo.getGoodsId();
    }
}
