/*
 * Plain holder for one catalog entry read from the SKU XML, with every field kept as a string. The
 * boolean getters interpret those strings. Flags are true only for the text true in any letter
 * case, and the kind checks compare attribute, ignoring case, with the BillingConstants values.
 */
package com.dralevo.billing.data;

public class NbbSku {
    public String attribute;
    public String period;
    public String active;
    public String sku;
    public String recommended;
    public String limited_time;

    /**
     * Copies field references only; NbbSkuDetails starts from an existing entry this way.
     */
    public NbbSku(final NbbSku source) {
        this.attribute = source.attribute;
        this.period = source.period;
        this.active = source.active;
        this.sku = source.sku;
        this.recommended = source.recommended;
        this.limited_time = source.limited_time;
    }

    public NbbSku(final String attribute, final String period, final String active,
                  final String sku, final String recommended, final String limitedTimePromotion) {
        this.attribute = attribute;
        this.period = period;
        this.active = active;
        this.sku = sku;
        this.recommended = recommended;
        this.limited_time = limitedTimePromotion;
    }

    public boolean isActive() {
        // Example: "TRUE" gives true, while "yes" or "1" gives false.
        return active.equalsIgnoreCase("true");
    }

    public boolean isRecommended() {
        return recommended.equalsIgnoreCase("true");
    }

    public boolean isLimitedTimePromotion() {
        return limited_time.equalsIgnoreCase("true");
    }

    public boolean isSubs() {
        return attribute.equalsIgnoreCase(BillingConstants.SUBS);
    }

    /**
     * Consumable and non-consumable one-time items both count as in-app; subs and unknown
     * attributes do not.
     */
    public boolean isInApp() {
        return attribute.equalsIgnoreCase(BillingConstants.ONETIME_NOT_CONSUMABLE) ||
                attribute.equalsIgnoreCase(BillingConstants.ONETIME_CONSUMABLE);
    }

    public boolean isOnetimeConsumable() {
        return attribute.equalsIgnoreCase(BillingConstants.ONETIME_CONSUMABLE);
    }

    public boolean isOnetimeNotConsumable() {
        return attribute.equalsIgnoreCase(BillingConstants.ONETIME_NOT_CONSUMABLE);
    }
}
