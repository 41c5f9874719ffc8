/*
 * Declares the purchase calls the page can reach. isSubscribed is the only one that answers,
 * through a SubscriptionCallback that reports whether the subscription is active.
 */
package com.syrorex.webapp.javascript;

/**
 * The optional in-app purchase module (com.syrorex.webapp.javascript.InAppModuleHelper), loaded by name.
 */
public interface InAppModuleInterface {
    void buy(String productId, String type);

    void isSubscribed(String productId, SubscriptionCallback callback);

    void subscribe(String productId);

    void restorePurchases(String productId);

    void consumePurchase(String token);

    interface SubscriptionCallback {
        void onResult(boolean isActive);
    }
}
