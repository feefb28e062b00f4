// Stand-in for the AppBazar (MTS) SDK (ru.appbazar.sdk), which is not served: the members the SDK
// calls only.
package ru.appbazar.sdk.model;

/**
 * The answer to a request about one order.
 */
public class SdkRequestResult {
    private final String orderId;
    private final boolean success;
    private final String message;

    public SdkRequestResult(String orderId, boolean success, String message) {
        this.orderId = orderId;
        this.success = success;
        this.message = message;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
