/*
 * Store operations keyed by premium item: titles, granting, restoring and showing the store.
 */
package app.events;

public interface ProductCatalog {
    String title(PremiumItem item);
    void   grant(PremiumItem item);
    void   restorePurchases();
    boolean isAvailable();
    void    showStore();
}
