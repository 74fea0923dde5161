/*
 * Receives store outcomes (granted rewards, restores, successful transactions and error messages)
 * and reports whether a purchase is underway.
 */
package app.events;

import com.renneno.tap.tap.goose.premium.json.JIapTransaction;

public interface ShopListener {
    boolean isPurchasing();
    void onRewardGranted(int amount, String item, boolean consumable);
    void onRestore();
    void onPurchaseSuccess(JIapTransaction txn);
    void onPurchaseError(String msg);
}
