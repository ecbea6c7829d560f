// Stand-in for Google Play Billing (its 3.x client API): no store is reached. The account it stands for
// owns nothing and buys nothing by itself; only a test's own call gives it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode { int OK = 0; int ERROR = 6; }

    public interface SkuType { String SUBS = "subs"; }

    /** The one price in the stand-in's catalogue of subscriptions. */
    static final String PRICE = "$4.99";

    /** What the account owns: empty unless a test adds a purchase. */
    public static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private BillingFlowParams flow;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Here OK is reported at once on the calling thread; the real client binds to the Play
        // Store's billing service and answers later, possibly with an error.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.SUBS.equals(params.type)) {
            for (String sku : params.skus) details.add(new SkuDetails(sku, PRICE));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flow = params;
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Test hook in place of the store's purchase screen: buys what the last launched flow offered. */
    public void completePurchase(String purchaseToken) {
        if (flow == null) throw new IllegalStateException("no billing flow launched");
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                Collections.singletonList(new Purchase(flow.skuDetails.getSku(), purchaseToken)));
    }

    /** A purchase's token is acknowledged; an empty one is refused. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        boolean known = params.purchaseToken != null && !params.purchaseToken.isEmpty();
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(known ? BillingResponseCode.OK : BillingResponseCode.ERROR));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No checks here; the real 3.x build() throws unless a listener is set and
         * enablePendingPurchases was called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
