/*
 * Exercises billing parts without a store: NbbBilling's client and purchase broadcast, the SKU
 * catalogue BillingConstants reads from an assets XML, NbbSkuDetails price fields and
 * recommended-subscription choice, NbbPurchase conversion, Security signature checks and the
 * purchase table in NbbBillingDataSource. setUp nulls the static singletons by reflection, closing
 * the previous PurchaseDatabase first, so each test builds fresh instances. Purchases are signed
 * with a new RSA key through sign(), and waitFor polls LiveData values that the database delivers
 * after background work.
 */
package com.dralevo.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.billing.data.NbbBillingDataSource;
import com.dralevo.billing.data.NbbBillingRepository;
import com.dralevo.billing.data.NbbPurchase;
import com.dralevo.billing.data.NbbSku;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.billing.data.PurchaseDatabase;
import com.dralevo.util.RemoteConfigAndXmlTest;
import com.dralevo.util.preference.NbbBillingPref2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class NbbBillingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // reset returns the old instance, so the open database can be closed before its reference
        // is dropped.
        PurchaseDatabase db = (PurchaseDatabase) reset(PurchaseDatabase.class, "INSTANCE");
        if (db != null) db.close();
        for (Class<?> c : new Class<?>[]{NbbBillingDataSource.class, NbbBillingRepository.class, BillingConstants.class})
            reset(c, "INSTANCE");
        reset(NbbBilling.class, "_instance");
        reset(NbbBillingPref2.class, "_instance");
    }

    @Test
    public void unpaidWithoutPlayStore_clientFollowsMainActivityLifecycle() throws Exception {
        NbbBilling billing = NbbBilling.getInstance(app);
        // Without an assets catalogue the subscription list holds one SKU.
        assertEquals(Arrays.asList("premium_monthly"), BillingConstants.getInstance(app).getSubsSkus());

        // The one-element array lets the lambda refer to the registry before it exists, since a
        // local captured by a lambda must be effectively final.
        LifecycleRegistry[] registry = new LifecycleRegistry[1];
        LifecycleOwner owner = () -> registry[0];
        registry[0] = new LifecycleRegistry(owner);
        // The observer is added before the state moves, so it receives the CREATED event and
        // starts the client.
        registry[0].addObserver(billing.mainActivityLifecycleObserver);
        registry[0].setCurrentState(Lifecycle.State.CREATED);
        idle();
        // No store service is bound in Robolectric, so the client never reports ready.
        assertFalse(billing.isBillingClientReady());

        // The Play Store's purchase broadcast reaches the client's listener: even a well signed
        // purchase does not verify without the app's key, so the event carries no purchase.
        AtomicReference<List<NbbPurchase>> event = new AtomicReference<>();
        // observeForever needs no lifecycle owner, so the event is captured directly.
        billing.getNewPurchaseEvent().observeForever(event::set);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"productId\":\"premium_monthly\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";
        // The broadcast carries a response code of 0, the purchase JSON and a valid signature from
        // a key the app does not hold.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", sign(keys, json)));
        idle();
        // The event fires with an empty list because verification fails.
        assertEquals(0, event.get().size());
        assertFalse(billing.isPurchased("premium_monthly"));

        // Moving to DESTROYED ends the client; it remains not ready.
        registry[0].setCurrentState(Lifecycle.State.DESTROYED);
        assertFalse(billing.isBillingClientReady());
    }

    @Test
    public void catalogueRules_andPremiumFromStoredFlags() throws Exception {
        // The catalogue shows the parse rules: an item without an active attribute and a non-item
        // element are skipped, an inactive item is kept, and a second item with the same name
        // replaces the first one's fields while keeping its position.
        Context context = RemoteConfigAndXmlTest.withAssets("nbb_billing_skus.xml", "<skus><!-- note -->"
                + "<item attribute=\"one_time_consumable\" active=\"true\" period=\"6m\">coins</item>"
                + "<item attribute=\"subs\" active=\"true\">monthly</item>"
                + "<item attribute=\"subs\" active=\"false\" period=\"1y\" recommended=\"true\" limited_time=\"true\">yearly</item>"
                + "<item attribute=\"subs\">no_active</item>"
                + "<sku attribute=\"subs\" active=\"true\">not_item</sku>"
                + "<item attribute=\"one_time_not_consumable\" active=\"true\">coins</item></skus>");
        BillingConstants constants = BillingConstants.getInstance(context);
        assertEquals(Arrays.asList("coins", "monthly", "yearly"), constants.getSkus());
        assertEquals(Arrays.asList("monthly", "yearly"), constants.getSubsSkus());
        assertEquals(Arrays.asList("coins"), constants.getInAppSkus());

        NbbSku coins = constants.NBB_SKU_LINKED_HASHMAP.get("coins");
        NbbSku monthly = constants.NBB_SKU_LINKED_HASHMAP.get("monthly");
        NbbSku yearly = constants.NBB_SKU_LINKED_HASHMAP.get("yearly");
        assertTrue(coins.isOnetimeNotConsumable());
        // The coins entry takes the later item's fields, so its earlier 6m period is gone and the
        // period is empty, while monthly gets 1m without a period attribute.
        assertEquals("", coins.period);
        assertEquals("1m", monthly.period);
        assertTrue(monthly.isActive() && !monthly.isRecommended() && !monthly.isLimitedTimePromotion());
        assertEquals("1y", yearly.period);
        assertTrue(!yearly.isActive() && yearly.isRecommended() && yearly.isLimitedTimePromotion());

        NbbBilling billing = NbbBilling.getInstance(app);
        NbbBillingPref2 pref = NbbBillingPref2.getInstance(app);
        pref.setPurchased("coins", true);
        // isPurchased reads the stored flag for the SKU.
        assertTrue(billing.isPurchased("coins"));
        // Only subscription SKUs count as premium, so the in-app purchase does not; the inactive
        // yearly subscription below does.
        assertFalse(billing.isPremiumSubsPurchased());
        pref.setPurchased("yearly", true);
        assertTrue(billing.isPremiumSubsPurchased());
    }

    @Test
    public void skuDetailsAndRecommendedSubscription() throws Exception {
        NbbSkuDetails cheap = details("subs", "true", "false", "a", 1990000);
        // 1990000 micros divide to 1.99, and the "$1.99" price string splits into the symbol "$"
        // and the number "1.99".
        assertEquals(1.99, cheap.priceAmount, 1e-9);
        assertEquals("$", cheap.price_symbol);
        assertEquals("1.99", cheap.price_number);
        NbbSkuDetails euro = new NbbSkuDetails(cheap, skuDetails("a", "EUR 2.00", 2000000, "EUR"));
        assertEquals("EUR", euro.price_symbol);
        // The leading letters become the symbol and the rest, space included, the number.
        assertEquals(" 2.00", euro.price_number);
        assertEquals("EUR 3.00", euro.deprecatedPreviousPrice);
        try {
            // Details for another SKU are rejected with IllegalStateException.
            new NbbSkuDetails(cheap, skuDetails("b", "$1", 1, "USD"));
            fail();
        } catch (IllegalStateException expected) {
        }

        NbbSkuDetails dear = details("subs", "true", "false", "c", 3990000);
        NbbSkuDetails sameAsCheap = details("subs", "true", "false", "d", 1990000);
        NbbSkuDetails inactive = details("subs", "false", "true", "e", 990000);
        NbbSkuDetails inApp = details("one_time_consumable", "true", "true", "f", 490000);
        NbbSkuDetails recommended = details("subs", "true", "true", "g", 9990000);
        // Inactive and in-app entries are skipped; with no recommended one the cheapest
        // subscription wins, and of two equal prices the earlier one is kept.
        assertSame(cheap, NbbBilling.getRecommendedSkuDetailsFromSkuDetailsCollection(
                Arrays.asList(inactive, inApp, dear, cheap, sameAsCheap)));
        // A recommended subscription wins over a cheaper one; of two recommended ones at the same
        // price the first is returned.
        assertSame(recommended, NbbBilling.getRecommendedSkuDetailsFromSkuDetailsCollection(
                Arrays.asList(cheap, recommended, details("subs", "true", "true", "h", 9990000))));
        // Null when no active subscription remains.
        assertNull(NbbBilling.getRecommendedSkuDetailsFromSkuDetailsCollection(Arrays.asList(inactive, inApp)));
    }

    @Test
    public void purchasesFromList_andSignatureCheck() throws Exception {
        assertEquals(0, NbbPurchase.fromList(null).size());
        // Each Purchase becomes one NbbPurchase; the one with two product ids takes the first as
        // its SKU.
        List<NbbPurchase> purchases = NbbPurchase.fromList(Arrays.asList(
                new Purchase("{\"productIds\":[\"a\",\"b\"],\"purchaseToken\":\"t1\"}", "s"),
                new Purchase("{\"productId\":\"c\",\"purchaseToken\":\"t2\"}", "s")));
        assertEquals("a", purchases.get(0).sku);
        assertEquals("t1", purchases.get(0).purchaseToken);
        assertEquals("c", purchases.get(1).sku);

        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The X.509-encoded public key in Base64 without line breaks is the form verifyPurchase
        // accepts.
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"premium_monthly\",\"purchaseToken\":\"t1\"}";
        String signature = sign(keys, data);
        assertTrue(Security.verifyPurchase(key, data, signature));
        // A changed payload, an empty key or signature, and text that is not a key each fail
        // verification.
        assertFalse(Security.verifyPurchase(key, data.replace("t1", "t2"), signature));
        assertFalse(Security.verifyPurchase("", data, signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
        assertFalse(Security.verifyPurchase("not a key", data, signature));
    }

    @Test
    public void purchaseTableIsReplacedAndObserved() throws Exception {
        NbbBillingDataSource source = NbbBillingDataSource.getInstance(app);
        AtomicReference<List<NbbPurchase>> seen = new AtomicReference<>();
        // observeForever keeps the LiveData active with no lifecycle owner, so every new table
        // content is captured.
        source.nbbPurchases.observeForever(seen::set);

        source.updatePurchasesInDb(Arrays.asList(purchase("a", "t1"), purchase("b", "t2")));
        waitFor(seen, list -> list.size() == 2);
        assertEquals("a", seen.get().get(0).sku);
        assertEquals("t2", seen.get().get(1).purchaseToken);

        // The second update replaces the table rather than adding to it, so only one row remains.
        source.updatePurchasesInDb(Arrays.asList(purchase("c", "t3")));
        waitFor(seen, list -> list.size() == 1 && list.get(0).sku.equals("c"));
    }

    private static Object reset(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The old value is returned before the field is nulled, so callers can release it.
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(AtomicReference<List<NbbPurchase>> ref, Predicate<List<NbbPurchase>> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // A null reference means no value has arrived yet; the loop idles and sleeps 10 ms until
        // the predicate holds or 20 seconds pass.
        while (ref.get() == null || !done.test(ref.get())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // SHA1withRSA over UTF-8 bytes, in Base64 without line breaks, is the form the positive
        // verifyPurchase check accepts.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    private static SkuDetails skuDetails(String sku, String price, long micros, String currency) throws Exception {
        // Builds the store's JSON for a subscription; the price string and the micros are passed
        // separately, so a test can make them disagree.
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"" + currency
                + "\",\"title\":\"T\",\"description\":\"D\"}");
    }

    private static NbbSkuDetails details(String attribute, String active, String recommended, String sku,
                                         long micros) throws Exception {
        // The SKU is built with period 1m and no limited-time flag; the price string comes from
        // the micros, so 1990000 gives "$1.99".
        return new NbbSkuDetails(new NbbSku(attribute, "1m", active, sku, recommended, "false"),
                skuDetails(sku, "$" + micros / 1e6, micros, "USD"));
    }

    private static NbbPurchase purchase(String sku, String token) {
        NbbPurchase p = new NbbPurchase();
        // Fields are set directly, so only SKU and token are filled.
        p.sku = sku;
        p.purchaseToken = token;
        return p;
    }
}
