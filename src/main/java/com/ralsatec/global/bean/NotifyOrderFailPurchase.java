/*
 * Each setter copies one value of the failed purchase as given, with no checks. purchaseState
 * keeps the store's numeric state as an int; every other field is a string that stays null until
 * its setter is called.
 */
package com.ralsatec.global.bean;

/**
 * A Google purchase whose server notify failed, kept with the fields needed to send it again.
 */
public class NotifyOrderFailPurchase {
    private String orderId;
    private String signature;
    private String originalJson;
    private int purchaseState;
    private String purchaseToken;
    private String obfuscatedAccountId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }
}
