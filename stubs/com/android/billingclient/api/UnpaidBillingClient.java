/*
 * Stand-in for Google Play Billing's store connection (a billing service, not rebuilt): a store
 * that answers unpaid. The connection sets up, the products of the setting billing.products
 * (comma-separated ids) have details, there are no purchases, and a billing flow ends without
 * payment (BILLING_UNAVAILABLE). Answers come on the main thread, as the library gives them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class UnpaidBillingClient extends BillingClient {
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private static final BillingResult NO_PAYMENT =
            new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "this store takes no payment");

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    UnpaidBillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainThread.post(() -> listener.onBillingSetupFinished(OK));
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<String> known = Arrays.asList(System.getProperty("billing.products", "").split(","));
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (known.contains(product.getProductId())) {
                details.add(new ProductDetails(product.getProductId()));
            }
        }
        mainThread.post(() -> listener.onProductDetailsResponse(OK, details));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainThread.post(() -> purchasesUpdatedListener.onPurchasesUpdated(NO_PAYMENT, null));
        return NO_PAYMENT;
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainThread.post(() -> listener.onConsumeResponse(
                new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase"), params.getPurchaseToken()));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        mainThread.post(() -> listener.onQueryPurchasesResponse(OK, Collections.emptyList()));
    }
}
