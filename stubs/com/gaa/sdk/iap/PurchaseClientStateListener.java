// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: the members the SDK
// calls only.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);
    void onServiceDisconnected();
}
