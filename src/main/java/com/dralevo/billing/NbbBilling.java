/*
 * Wraps the Google Play Billing client in one process-wide object that connects, loads product
 * details, tracks purchases and runs purchase, consume and acknowledge requests. The connection
 * follows mainActivityLifecycleObserver, which builds a client on create and ends it on destroy.
 * Once setup succeeds, billingClientStateListener queries purchases and SKU details, and
 * billingFragmentViewLifecycleObserver repeats that on create and resume. Purchase queries chain
 * subscription and in-app requests, keep only purchased items with a valid signature, write a
 * per-SKU flag to preferences and hand the list to the repository. The repository's purchases
 * LiveData feeds a MediatorLiveData that re-marks which published SKU details are purchased, so
 * the SKU map and the purchase list stay in step.
 */
package com.dralevo.billing;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dralevo.billing.data.BillingConstants;
import com.dralevo.billing.data.NbbBillingRepository;
import com.dralevo.billing.data.NbbPurchase;
import com.dralevo.billing.data.NbbSku;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.core.Core;
import com.dralevo.log.NbbLog;
import com.dralevo.util.SingleLiveEvent;
import com.dralevo.util.preference.NbbBillingPref2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance per process, created lazily by getInstance; it keeps only the application context,
 * so it can outlive any Activity that registers its observers.
 */
public class NbbBilling implements DefaultLifecycleObserver {
    /**
     * Reassigned from Core.getBillingKey() inside getInstance's locked block and read by
     * verifyValidSignature for every purchased item.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY = "";

    private static final String TAG = "NbbBillingProvider";

    //This is a Singleton Class. Access it through the NbbBilling.getInstance() method.
    private static volatile NbbBilling _instance;
    /**
     * Monitor for the creation block in getInstance; no other code locks on it.
     */
    private static final Object lock = new Object();
    /**
     * Holds the application context taken in the constructor, not the Context passed in.
     */
    private final Context context;
    /**
     * Source of the purchases LiveData and the store that concatQueryPurchases writes verified
     * purchases to.
     */
    private final NbbBillingRepository nbbBillingRepository;
    private final BillingConstants billingConstants;
    /**
     * Per-SKU purchased flags: isPurchased reads them, and concatQueryPurchases rewrites them
     * after each completed purchase query.
     */
    private final NbbBillingPref2 nbbBillingPref;


    /**
     * The code interacts with the Google Play Store through the BillingClient.
     */
    private BillingClient billingClient;

    /**
     * Map keyed by SKU string in the order of NBB_SKU_LINKED_HASHMAP. The SKU query replaces it
     * with postValue, while the constructor's purchases source mutates the current map in place
     * and sets it again.
     */
    private final MediatorLiveData<LinkedHashMap<String, NbbSkuDetails>> nbbSkuDetailsCollectionMediatorLiveData = new MediatorLiveData<>();




    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built object.
     * Core.init and key loading sit inside the lock before the second check, so any thread that
     * blocked while the field was null repeats them. The Context only matters for the first
     * creation.
     */
    public static NbbBilling getInstance(Context context) {
        if (_instance == null) {
            synchronized (lock) {
                Core.init(context, false);
                BASE_64_ENCODED_PUBLIC_KEY = Core.getBillingKey();
                if (_instance == null) {
                    _instance = new NbbBilling(context);
                }
            }
        }
        return _instance;
    }

    /**
     * Taken from the repository in the constructor and added there as a source of the SKU-details
     * mediator.
     */
    private final LiveData<List<NbbPurchase>> nbbPurchasesLiveData;


    /**
     * Receives the verified purchases from each successful purchase flow in onPurchasesUpdated,
     * even when that list is empty.
     */
    private final SingleLiveEvent<List<NbbPurchase>> newPurchaseEventMutableLiveData = new SingleLiveEvent<>();

    /**
     * Data-Binding Getter
     */
    public LiveData<LinkedHashMap<String, NbbSkuDetails>> getNbbSkuDetailsCollection() {
        return nbbSkuDetailsCollectionMediatorLiveData;
    }

    public LiveData<List<NbbPurchase>> getNewPurchaseEvent() {
        return newPurchaseEventMutableLiveData;
    }

    /**
     * Answers from the stored preference flag, not from the client, so it works before a
     * connection exists and reflects the last completed purchase query.
     */
    public boolean isPurchased(String sku) {
        return nbbBillingPref.getIsPurchased(sku);
    }

    /**
     * True as soon as any configured subscription SKU is flagged purchased; false when none is
     * flagged or the list is empty.
     */
    public boolean isPremiumSubsPurchased() {
        for(String sku : BillingConstants.getInstance(context).getSubsSkus()) {
            if(isPurchased(sku)) return true;
        }
        return false;
    }

    /**
     * Considers only items that are both active and subscriptions. The first recommended one wins
     * at once; until then the lowest priceAmount is kept, with ties keeping the earlier item.
     * Example: A at 4.99, B at 2.99, none recommended gives B; if a recommended C follows, C
     * replaces B. Returns null when no active subscription exists.
     */
    public static NbbSkuDetails getRecommendedSkuDetailsFromSkuDetailsCollection(Collection<NbbSkuDetails> nbbSkuDetailsCollection) {
        NbbSkuDetails recommendedSkuDetails = null;
        for (NbbSkuDetails skuDetail : nbbSkuDetailsCollection) {
            if (!skuDetail.isActive() || !skuDetail.isSubs()) continue;

            if (skuDetail.isRecommended()) {
                recommendedSkuDetails = skuDetail;
                break;
            }

            //Pick the lowest price sub if not isRecommended

            if (recommendedSkuDetails == null) {
                recommendedSkuDetails = skuDetail;
                continue;
            }

            if (skuDetail.priceAmount < recommendedSkuDetails.priceAmount) {
                recommendedSkuDetails = skuDetail;
            }
        }
        return recommendedSkuDetails;
    }

    /**
     * Mutates the NbbSkuDetails objects in place and does nothing if either argument is null.
     */
    private void updateNbbSkuDetailsCollectionWithPurchases(LinkedHashMap<String, NbbSkuDetails> nbbSkuDetailsCollection, List<NbbPurchase> nbbPurchases) {
        if (nbbSkuDetailsCollection == null || nbbPurchases == null) return;

        //Reset existing purchase status
        for (NbbSkuDetails nbbSkuDetails : nbbSkuDetailsCollection.values()) {
            // Clearing every flag first lets SKUs that dropped out of the purchase list fall back
            // to not purchased.
            nbbSkuDetails.isPurchased = false;
        }

        //Find and update purchase status
        //This shows isPurchased = true even if the SkuDetails are not active or billing is not supported.
        for (NbbPurchase nbbPurchase : nbbPurchases) {
            // Purchases whose SKU has no entry in the map are skipped.
            NbbSkuDetails nbbSkuDetails = nbbSkuDetailsCollection.get(nbbPurchase.sku);
            if (nbbSkuDetails != null) {
                nbbSkuDetails.isPurchased = true;
                nbbSkuDetails.purchaseToken = nbbPurchase.purchaseToken;
            }
        }
    }

    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Only a successful setup refreshes data; any other result leaves state as it is until
            // a later executeServiceRequest starts a new connection.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //Refresh purchases and SKU details once connected.
                queryPurchasesAsync();
                queryNbbSkuDetailsAsync();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Nothing is reset on disconnect; isBillingClientReady turns false through the
            // client's connection state.
            NbbLog.i(TAG, "onBillingServiceDisconnected");

            //Reconnection is started by executeServiceRequest() on the next request.
        }
    };

    /**
     * Refreshes purchases and SKU details when the owner is created or resumed.
     */
    public LifecycleObserver billingFragmentViewLifecycleObserver = new DefaultLifecycleObserver() {

        @Override
        public void onCreate(LifecycleOwner owner) {
            queryRefresh();
        }

        @Override
        public void onResume(LifecycleOwner owner) {
            queryRefresh();
        }

        // Checks readiness first, so before the connection is up this does nothing and, unlike
        // executeServiceRequest, starts no connection.
        private void queryRefresh() {
            if (isBillingClientReady()) {
                queryPurchasesAsync();
                queryNbbSkuDetailsAsync();
            }
        }

    };

    /**
     * Handle when the Activity is created or Destroyed
     */
    public LifecycleObserver mainActivityLifecycleObserver = new DefaultLifecycleObserver() {

        @Override
        public void onCreate(LifecycleOwner owner) {
            NbbLog.i(TAG, "mainActivityLifecycleObserver: MainActivity ON_CREATE");
            // Each ON_CREATE builds a new client on the application context and replaces the
            // field, so later calls use this client.
            BillingClient.Builder builder = BillingClient.newBuilder(context.getApplicationContext());
            builder.setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    //To be called when the purchase flow finishes.
                    //This will be called even if the user does not complete the purchase flow -- e.g. closed the window or backed out.
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    NbbLog.i(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));

                    // Stays null unless the result is OK with a non-null list.
                    List<Purchase> filteredBuyPurchases = null;

                    // Only OK changes state; the listed error codes are just logged, and any other
                    // code falls through with no action.
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            if (purchases == null) {
                                NbbLog.i(TAG, "onPurchasesUpdated: null purchase list");
                            } else {
                                // Keeps only items in PURCHASED state with a valid signature, so
                                // pending purchases are neither acknowledged nor reported.
                                filteredBuyPurchases = verifyPurchase(purchases);

                                for(Purchase purchase:filteredBuyPurchases) {
                                    String purchaseToken = purchase.getPurchaseToken();
                                    // Each verified token is acknowledged directly on the client;
                                    // the outcome is only logged.
                                    acknowledgePurchase(purchaseToken);
                                }

                                // Refreshes preferences and the repository with the new purchase.
                                // The query is asynchronous, so the event below is posted before
                                // it completes.
                                queryPurchasesAsync();
                                newPurchaseEventMutableLiveData.postValue(NbbPurchase.fromList(filteredBuyPurchases));
                            }
                            break;

                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            NbbLog.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                            break;

                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                            NbbLog.i(TAG, "onPurchasesUpdated: The user already owns this item");
                            break;

                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                            NbbLog.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                                    "does not recognize the configuration. If you are just getting started, " +
                                    "make sure you have configured the application correctly in the " +
                                    "Google Play Console. The SKU product ID must match and the APK you " +
                                    "are using must be signed with release keys."
                            );
                            break;
                    }

                }
            });
            // The Play Billing Library requires pending purchases to be enabled before build().
            builder.enablePendingPurchases();
            billingClient = builder.build();
            // Skips starting a connection when the client already reports CONNECTED; otherwise the
            // setup result arrives in billingClientStateListener.
            if (isBillingClientReady()) return;
            NbbLog.i(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(billingClientStateListener);
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            NbbLog.i(TAG, "mainActivityLifecycleObserver: MainActivity ON_DESTROY");
            // Ends the connection only when ready; the next ON_CREATE builds a fresh client, since
            // an ended one cannot reconnect.
            if (billingClient.isReady()) {
                NbbLog.i(TAG, "BillingClient can only be used once -- closing connection");
                // BillingClient can only be used once.
                // After calling endConnection(), we must create a new BillingClient.
                billingClient.endConnection();

            }
        }
    };

    public void queryNbbSkuDetailsAsync() {
        // Returns without starting a connection when not ready.
        if (!isBillingClientReady()) return;
        final List<String> inAppSkus = billingConstants.getInAppSkus();//Get ALL In-App Avaliable SKUs
        List<String> subsSkus;
        //Get ALL Subscription Avaliable SKUs
        if (areSubscriptionsSupported()) {
            subsSkus = billingConstants.getSubsSkus();
        } else {
            // Subscription SKUs are left out entirely when the device does not support
            // subscriptions.
            subsSkus = new ArrayList<>();
        }
        // Shared accumulator across the chained callbacks; they run one after another, so no
        // locking is used.
        final List<SkuDetails> skuDetailsResult = new LinkedList<>();
        // With only one kind of SKU, a single query publishes the result. Otherwise subscriptions
        // run first and their callback starts the in-app query, whose null continuation publishes.
        // Two empty lists also take this chained branch.
        if (subsSkus.size() > 0 && inAppSkus.size() == 0) {
            concatQuerySkuDetails(subsSkus, BillingClient.SkuType.SUBS, skuDetailsResult, null);
        } else if (subsSkus.size() == 0 && inAppSkus.size() > 0) {
            concatQuerySkuDetails(inAppSkus, BillingClient.SkuType.INAPP, skuDetailsResult, null);
        } else {
            concatQuerySkuDetails(subsSkus, BillingClient.SkuType.SUBS, skuDetailsResult, new Runnable() {
                @Override
                public void run() {
                    concatQuerySkuDetails(inAppSkus, BillingClient.SkuType.INAPP, skuDetailsResult, null);
                }
            });
        }
    }

    /**
     * @param skusList            SKUs to query
     * @param billingType      BillingClient.SkuType.INAPP or BillingClient.SkuType.SUBS
     * @param skuDetailsResult List<SkuDetails> where the Results is put into
     * @param executeWhenFinished Runnable to be executed when this SkuDetails query is complete; if null, the collected results are published
     */
    private void concatQuerySkuDetails(final List<String> skusList,
                                       final String billingType,
                                       final List<SkuDetails> skuDetailsResult,
                                       final Runnable executeWhenFinished
    ) {
        // The query runs only if the client is connected at this moment; otherwise a connection is
        // started and this request, with its chained continuation, does not run.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skusList).setType(billingType).build();
                billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:
                                if (skuDetailsList == null) {
                                    NbbLog.i(TAG, "onSkuDetailsResponse: found null SkuDetails.");
                                } else {
                                    // All-or-nothing per type: details are kept only if Play
                                    // returns as many as are configured for that type. Example:
                                    // three configured subscriptions and two returned means none
                                    // are added, so all three are absent from the published map.
                                    int expectedSkuDetailsCount;
                                    if (billingType.equalsIgnoreCase(BillingClient.SkuType.SUBS)) {
                                        expectedSkuDetailsCount = billingConstants.getSubsSkus().size();
                                    } else { //BillingClient.SkuType.INAPP
                                        expectedSkuDetailsCount = billingConstants.getInAppSkus().size();
                                    }
                                    if (skuDetailsList.size() != expectedSkuDetailsCount) {
                                        //CAUTION: SKUs is not added
                                        NbbLog.i(TAG, "onSkuDetailsResponse: Expected != Found");
                                    } else {
                                        skuDetailsResult.addAll(skuDetailsList);
                                    }
                                }
                                break;
                            default:
                                NbbLog.i(TAG, "onSkuDetailsResponse Error: " + responseCode + " " + debugMessage);
                                break;
                        }
                        // The continuation runs even after an error response, so a failed
                        // subscription query still leads to the in-app query.
                        if (executeWhenFinished != null) {
                            executeWhenFinished.run();
                        } else {
                            //Process the result.
                            LinkedHashMap<String, NbbSkuDetails> nbbSkuDetailsCollection = new LinkedHashMap<>();
                            //Re-order the list according to the order defined in NBB_SKU_LINKED_HASHMAP (See BillingConstants).
                            for(NbbSku nbbSku : billingConstants.NBB_SKU_LINKED_HASHMAP.values()) {
                                for (SkuDetails skuDetails : skuDetailsResult) {
                                    String sku = skuDetails.getSku();
                                    if (nbbSku.sku.equalsIgnoreCase(sku)) {
                                        nbbSkuDetailsCollection.put(nbbSku.sku, new NbbSkuDetails(nbbSku, skuDetails));
                                        break;
                                    }
                                }
                            }
                            // Applies the purchases known right now, so the published map carries
                            // purchase flags immediately; later purchase changes arrive through
                            // the mediator source.
                            List<NbbPurchase> nbbPurchases = nbbPurchasesLiveData.getValue();
                            updateNbbSkuDetailsCollectionWithPurchases(nbbSkuDetailsCollection, nbbPurchases);
                            // postValue delivers the new map on the main thread, replacing the
                            // previous map object.
                            nbbSkuDetailsCollectionMediatorLiveData.postValue(nbbSkuDetailsCollection);
                        }
                    }
                });
            }
        });
    }

    private void queryPurchasesAsync() {
        // Runs only while connected. When subscriptions are supported, their results are gathered
        // first and the in-app query finishes the chain; otherwise only in-app purchases are
        // queried.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final List<Purchase> purchasesResult = new LinkedList<>();
                if (areSubscriptionsSupported()) {
                    concatQueryPurchases(BillingClient.SkuType.SUBS, purchasesResult, new Runnable() {
                        @Override
                        public void run() {
                            concatQueryPurchases(BillingClient.SkuType.INAPP, purchasesResult, null);
                        }
                    });
                } else {
                    concatQueryPurchases(BillingClient.SkuType.INAPP, purchasesResult, null);
                }
            }
        });
    }

    /**
     * @param billingType         BillingClient.SkuType.INAPP or BillingClient.SkuType.SUBS
     * @param purchasesResult     List<Purchase> where the Results is put into
     * @param executeWhenFinished Runnable to be executed when this purchase query is complete; if null, the collected results are verified and stored
     */
    private void concatQueryPurchases(final String billingType,
                                      final List<Purchase> purchasesResult,
                                      final Runnable executeWhenFinished
    ) {
        // Calls the client directly, so it relies on callers having gone through
        // executeServiceRequest.
        billingClient.queryPurchasesAsync(billingType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A failed type adds nothing but the chain still finishes. The final pass then
                    // treats the gathered list as complete, so SKUs of the failed type are flagged
                    // not purchased.
                    purchasesResult.addAll(purchases);
                }
                if (executeWhenFinished != null) {
                    executeWhenFinished.run();
                } else {
                    //Process the result.
                    List<Purchase> filteredBuyPurchases = verifyPurchase(purchasesResult);
                    List<NbbPurchase> nbbPurchases = NbbPurchase.fromList(filteredBuyPurchases);
                    // Starts from every configured SKU and removes purchased ones, leaving those
                    // to clear. Example: SKUs a, b, c with a verified purchase of b sets b true
                    // and a and c false.
                    List<String> skus = billingConstants.getSkus();
                    for(NbbPurchase purchase: nbbPurchases) {
                        nbbBillingPref.setPurchased(purchase.sku, true);
                        skus.remove(purchase.sku);
                    }
                    for(String sku: skus) {
                        nbbBillingPref.setPurchased(sku, false);
                    }
                    // Stores the verified purchases, whether or not any were found.
                    nbbBillingRepository.updatePurchasesInDb(nbbPurchases);
                }
            }
        });
    }

    /**
     * Plain purchase with no subscription being replaced.
     */
    public void initiatePurchaseFlow(final Activity activity, final NbbSkuDetails nbbSkuDetails) {
        initiatePurchaseFlow(activity, nbbSkuDetails, false, null);
    }

    /**
     * @param activity               activity
     * @param nbbSkuDetails          SKU to purchase
     * @param subsUpgradeDowngrade   if replacing an existing subscription with this one.
     * @param oldSkuPurchaseToken Purchase token of the SKU being replaced with this purchase. For subscription upgrades or downgrades.
     */
    public void initiatePurchaseFlow(final Activity activity,
                                     final NbbSkuDetails nbbSkuDetails,
                                     final boolean subsUpgradeDowngrade,
                                     final String oldSkuPurchaseToken
    ) {
        // Read before the request is queued, so nbbSkuDetails must not be null.
        final SkuDetails skuDetails = nbbSkuDetails.skuDetails;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                NbbLog.i(TAG, "Launching in-app purchase flow. " +
                        "Replace old SKU? " + subsUpgradeDowngrade);
                BillingFlowParams billingFlowParams;
                // A plain purchase sets only the SKU details. A replacement also passes the old
                // purchase token with IMMEDIATE_WITH_TIME_PRORATION, so the new subscription
                // starts at once and the unused time of the old one is credited.
                if (!subsUpgradeDowngrade) {
                    billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                } else {
                    BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldSkuPurchaseToken(oldSkuPurchaseToken)
                                    .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                                    .build();
                    billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setSubscriptionUpdateParams(subscriptionUpdateParams)
                            .build();
                }
                // The returned BillingResult is not checked; the outcome arrives later in
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * @param purchaseTokentoBeConsumed A token that uniquely identifies a purchase for a given product and user pair.
     * @return SingleLiveEvent<String>
     */
    public LiveData<String> consumeAsync(final String purchaseTokentoBeConsumed) {
        // A new LiveData per call. It receives the token on success, or the text error_code
        // followed by the response code otherwise, for example error_code 6, so observers tell the
        // cases apart by that prefix.
        final MutableLiveData<String> consumedSkuTokenMutableLiveData = new SingleLiveEvent<>();
        final ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseTokentoBeConsumed)
                        .build();

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, final String purchaseToken) {
                        // A successful consume refreshes purchases so the consumed SKU's flag and
                        // stored purchases are updated.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryPurchasesAsync();
                        }
                        int responseCode = billingResult.getResponseCode();
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:
                                NbbLog.i(TAG, "Consumption finished. Purchase token: " + purchaseToken);
                                consumedSkuTokenMutableLiveData.postValue(purchaseToken);
                                break;
                            default:
                                consumedSkuTokenMutableLiveData.postValue("error_code " + billingResult.getResponseCode());
                                break;
                        }
                    }
                };

                billingClient.consumeAsync(consumeParams, consumeResponseListener);
            }
        });

        // Returned before any result exists; if the client was not connected, nothing is ever
        // posted to it.
        return consumedSkuTokenMutableLiveData;
    }


    /**
     * @return isBillingClientReady boolean - Checks connection to billing service is ready.
     * Call isBillingClientReady before calling any methods that query subscriptions/products.
     */
    public boolean isBillingClientReady() {
        // False until mainActivityLifecycleObserver has built a client, and whenever that client's
        // state is anything but CONNECTED.
        return (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED);
    }

    /**
     * Verifies the signature of each purchased item locally, so that content not signed
     * with the app's key is not processed as a legitimate purchase.
     *
     * @param allPurchases List<Purchase>?
     * @return A list of only verified purchases: List<Purchase>
     */
    private List<Purchase> verifyPurchase(List<Purchase> allPurchases) {
        List<Purchase> verifiedPurchases = new ArrayList<>();
        // The input must not be null; an empty list gives an empty result.
        for (Purchase purchase : allPurchases) {
            // Items in any state other than PURCHASED or PENDING are dropped without a log line.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    NbbLog.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                    continue;
                }
                // else purchase is valid
                NbbLog.i(TAG, "Got a verified purchase: " + purchase);
                verifiedPurchases.add(purchase);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                //Pending purchases are only logged; they are not returned as verified.
                NbbLog.i(TAG, "Received a pending purchase of SKU: ${purchase.sku}");
            }
        }
        return verifiedPurchases;
    }


    /**
     * @return Boolean indicating that the user can use subscriptions using the Play Billing Library.
     */
    public boolean areSubscriptionsSupported() {
        // False before the client is built; a non-OK response is logged and also gives false.
        if(billingClient == null) return false;
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            NbbLog.i(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.toString());
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }


    /**
     * Verifies a purchase signature locally against BASE_64_ENCODED_PUBLIC_KEY.
     *
     * @param signedData Purchase.getOriginalJson()
     * @param signature  Purchase.getSignature()
     * @return Boolean indicating if the purchase is verified.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // When the key contains the checked text, verification throws instead of returning, so the
        // exception propagates out of verifyPurchase and the query or purchase callback. Otherwise
        // Security.verifyPurchase decides, and an IOException counts as unverified.
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: " +
                    "BASE_64_ENCODED_PUBLIC_KEY");
        } else {
            try {
                return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
            } catch (IOException e) {
                NbbLog.i(TAG, "Got an exception trying to validate a purchase: " + e);
                return false;
            }
        }
    }


    /**
     * Acknowledges a purchase through the BillingClient, for purchase tokens from SUBS and INAPPs.
     * The result is only logged.
     *
     * @param purchaseToken String
     */
    public void acknowledgePurchase(String purchaseToken) {
        NbbLog.i(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // Goes straight to the client rather than through executeServiceRequest, so the client
        // must already be built.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                NbbLog.i(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " "
                        + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Before making a purchase-related request to the billing library, the application
     * needs to ensure that the BillingClient connection is ready.
     * If it is ready, the request is made immediately. If it's not ready,
     * the request is dropped and a connection is started instead.
     *
     * @param billingOperationRunnable Runnable
     */
    private void executeServiceRequest(Runnable billingOperationRunnable) {
        // When ready, the request runs synchronously on the caller's thread.
        if (isBillingClientReady()) {
            billingOperationRunnable.run();
        } else {
            // Connect to the service
            billingClient.startConnection(billingClientStateListener);
        }
    }

    /**
     * Fields are set in dependency order: the repository must exist before its purchases LiveData
     * can become a mediator source.
     */
    private NbbBilling(Context context) {
        this.context = context.getApplicationContext();
        this.billingConstants = BillingConstants.getInstance(context);
        this.nbbBillingRepository = NbbBillingRepository.getInstance(context);
        this.nbbPurchasesLiveData = nbbBillingRepository.nbbPurchasesLiveData;
        // Skips a null purchase list, and skips until a SKU query has published a map; purchases
        // present at that time are applied in concatQuerySkuDetails instead. Otherwise the current
        // map is re-flagged in place and set again so observers see the change.
        nbbSkuDetailsCollectionMediatorLiveData.addSource(nbbPurchasesLiveData, list -> {
            if (list == null) {
                return;
            }
            LinkedHashMap<String, NbbSkuDetails> nbbSkuDetailsCollection = nbbSkuDetailsCollectionMediatorLiveData.getValue();
            if (nbbSkuDetailsCollection == null) {
                return;
            }
            updateNbbSkuDetailsCollectionWithPurchases(nbbSkuDetailsCollection, list);
            nbbSkuDetailsCollectionMediatorLiveData.setValue(nbbSkuDetailsCollection);
        });
        // Preference store read by isPurchased and isPremiumSubsPurchased and written after each
        // completed purchase query.
        nbbBillingPref = NbbBillingPref2.getInstance(context);
    }

}
