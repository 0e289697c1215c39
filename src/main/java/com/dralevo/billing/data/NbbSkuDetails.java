/*
 * Combines a catalog NbbSku with the store's SkuDetails for the same SKU, ignoring case when
 * matching. The constructor copies the store's texts, converts micros to a decimal amount and
 * looks up the currency symbol. It then builds a higher reference price and finally splits the
 * formatted price into symbol and number.
 */
package com.dralevo.billing.data;

import com.android.billingclient.api.SkuDetails;

import java.util.Currency;
import java.util.Locale;

public class NbbSkuDetails extends NbbSku {

    public final SkuDetails skuDetails;

    public final String title;
    public final String price;
    public final String description;
    public double priceAmount;
    public String currencyCode;
    public String currencySymbol;

    public String price_symbol;
    public String price_number;

    public boolean isPurchased = false;
    public String purchaseToken = "";

    public String deprecatedPreviousPrice;

    /**
     * Creates an NbbSkuDetails from an NbbSku and its SkuDetails.
     *
     * @param sourceNbbSku  the source NbbSku
     * @param skuDetails the SkuDetails
     */
    public NbbSkuDetails(final NbbSku sourceNbbSku, final SkuDetails skuDetails) {
        super(sourceNbbSku);
        if (!skuDetails.getSku().equalsIgnoreCase(sku)) {
            throw new IllegalStateException("NbbSkuDetails has different sku with superclass NbbSku!");
        }
        this.skuDetails = skuDetails;

        title = skuDetails.getTitle();
        price = skuDetails.getPrice();
        description = skuDetails.getDescription();

        // Example: 1990000 micros gives 1.99.
        priceAmount = skuDetails.getPriceAmountMicros()/(1E6);
        currencyCode = skuDetails.getPriceCurrencyCode();
        Currency currency = Currency.getInstance(currencyCode);

        currencySymbol = currency.getSymbol();
        // Fifty percent above the real amount, with two decimals in the device locale. For
        // example, USD and 2.00 give "USD 3.00" where the decimal mark is a dot.
        deprecatedPreviousPrice = currencyCode + " " + String.format(Locale.getDefault(),"%.2f",priceAmount*1.5);
        this.splitPriceIntoTwoParts();
    }

    /**
     * Strips only a leading symbol or code, case-insensitively, trying the symbol first. With
     * symbol $, "$1.99" gives "$" and "1.99". "1,99 €" matches neither, so price_symbol stays
     * empty and the whole text stays in price_number.
     */
    private void splitPriceIntoTwoParts() {
        price_symbol = "";
        price_number = price;
        if (currencySymbol != null && currencySymbol.length() != 0 &&
                price.toLowerCase().indexOf(currencySymbol.toLowerCase()) == 0) {
            price_symbol = currencySymbol;
            price_number = price.substring(price_symbol.length());
        } else if (currencyCode != null && currencyCode.length() != 0 &&
                price.toLowerCase().indexOf(currencyCode.toLowerCase()) == 0) {
            price_symbol = currencyCode;
            price_number = price.substring(price_symbol.length());
        }
    }

}
