/*
 * Loads the catalog of purchasable SKUs once from an XML file into an insertion-ordered map keyed
 * by SKU string, shared through one lazily created instance. The constructor gives NbbXmlParser a
 * listener. Its element callback turns each qualifying item element into an NbbSku, and its
 * comment callback only logs. The three list getters walk that map and filter on each NbbSku's
 * attribute, so their results keep the file's order.
 */
package com.dralevo.billing.data;

import android.content.Context;

import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbXmlParser;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;

public class BillingConstants {

    private static final String BILLING_SKUS_XML_FILE_NAME = "nbb_billing_skus.xml";
    private static BillingConstants INSTANCE;

    /**
     * The context is used only on the first call, when the map is built; later calls return the
     * existing instance whatever context they pass.
     */
    public static BillingConstants getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BillingConstants(context);
        }
        return INSTANCE;
    }

    public static final String ONETIME_NOT_CONSUMABLE = "one_time_not_consumable";
    public static final String ONETIME_CONSUMABLE = "one_time_consumable";
    public static final String SUBS = "subs";

    /**
     * A second item with the same SKU text replaces the first one's NbbSku but keeps the first
     * one's position in iteration order.
     */
    public final LinkedHashMap<String, NbbSku> NBB_SKU_LINKED_HASHMAP;

    private BillingConstants(Context context) {
        NBB_SKU_LINKED_HASHMAP = new LinkedHashMap<>();
        NbbXmlParser.parseXml(context, BILLING_SKUS_XML_FILE_NAME,
                new NbbXmlParser.OnParseElementListener() {
                    @Override
                    public void onParseElement(Element element) {
                        // The element's full text content, used as is, becomes the SKU and the map
                        // key.
                        final String sku = element.getTextContent();
                        // Any other tag name, or an item lacking the attribute or active
                        // attribute, is skipped without a log.
                        if (element.getTagName().equalsIgnoreCase("item")
                                && element.hasAttribute("attribute")
                                && element.hasAttribute("active")) {
                            final String attribute = element.getAttribute("attribute");
                            String period = "";
                            if (attribute.equalsIgnoreCase(SUBS)) {
                                if (element.hasAttribute("period")) {
                                    period = element.getAttribute("period");
                                } else {
                                    period = "1m";//1m if not specified
                                }
                            }
                            final String active = element.getAttribute("active");
                            String recommended = "false";//false if not specified
                            if (element.hasAttribute("recommended")) {
                                recommended = element.getAttribute("recommended");
                            }
                            String limitedTimePromotion = "false";//false if not specified
                            if (element.hasAttribute("limited_time")) {
                                limitedTimePromotion = element.getAttribute("limited_time");
                            }

                            final NbbSku nbbSku =
                                    new NbbSku(attribute, period, active, sku, recommended, limitedTimePromotion);
                            // An item whose attribute matches none of the three constants is still
                            // stored, so it appears in getSkus but in neither filtered list.
                            NBB_SKU_LINKED_HASHMAP.put(sku, nbbSku);
                        }
                    }

                    @Override
                    public void onParseComment(Comment comment) {
                        NbbLog.i("Comment content: " + comment.getTextContent());
                    }
                });
    }

    /**
     * Example: items a (subs), b (one_time_consumable) and c (subs), in that file order, give [a,
     * c] here, [b] from getInAppSkus and [a, b, c] from getSkus.
     */
    public List<String> getSubsSkus() {
        List<String> skus = new LinkedList<>();
        for (NbbSku sku : NBB_SKU_LINKED_HASHMAP.values()) {
            if (sku.isSubs()) {
                skus.add(sku.sku);
            }
        }
        return skus;
    }

    public List<String> getInAppSkus() {
        List<String> skus = new LinkedList<>();
        for (NbbSku sku : NBB_SKU_LINKED_HASHMAP.values()) {
            if (sku.isInApp()) {
                skus.add(sku.sku);
            }
        }
        return skus;
    }

    public List<String> getSkus() {
        List<String> skus = new LinkedList<>();
        for (NbbSku sku : NBB_SKU_LINKED_HASHMAP.values()) {
            skus.add(sku.sku);
        }
        return skus;
    }

}
