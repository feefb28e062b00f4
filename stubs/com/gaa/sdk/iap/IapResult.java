// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: the members the SDK
// calls only.
package com.gaa.sdk.iap;

public class IapResult {
    private final int responseCode;
    private final String message;

    IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == PurchaseClient.ResponseCode.RESULT_OK;
    }
}
