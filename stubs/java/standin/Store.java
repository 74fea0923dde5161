package standin;

import app.events.PremiumItem;
import app.events.ProductCatalog;
import app.events.ShopListener;
import com.renneno.tap.tap.goose.premium.json.JIapTransaction;

/**
 * Stand-in for the app store's billing service: it sells nothing. Prices are unknown ("-"), the store
 * reports itself unavailable, a purchase ends unpaid, and nothing is ever restored.
 */
public class Store implements ProductCatalog, ShopListener {

    @Override
    public String title(PremiumItem item) {
        return "-";
    }

    @Override
    public void grant(PremiumItem item) {
        onPurchaseError("store not available");
    }

    @Override
    public void restorePurchases() {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void showStore() {
    }

    @Override
    public boolean isPurchasing() {
        return false;
    }

    @Override
    public void onRewardGranted(int amount, String item, boolean consumable) {
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onPurchaseSuccess(JIapTransaction txn) {
    }

    @Override
    public void onPurchaseError(String msg) {
    }
}
