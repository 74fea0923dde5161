/*
 * Names the two premium items that the product catalog methods take.
 */
package app.events;

public enum PremiumItem { LIVES_250, NO_ADS }
