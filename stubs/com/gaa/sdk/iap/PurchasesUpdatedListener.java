// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), which is not served: the members the SDK
// calls only.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases);
}
