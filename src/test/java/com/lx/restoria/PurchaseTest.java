/*
 * Sends payment requests the way the engine does, through sendJNIPayment with a product id and a
 * request code, and checks the engine calls that come back. The products the manager knows come
 * from the billing.products property, which is set before launch and cleared after each test. The
 * first test runs on the manager's unpaid client. The others install PayingStore, which posts its
 * connection, flow, consume and query replies to the main looper, so AppHost.settle lets them
 * arrive before the calls are read. Codes 10007, 10008 and 10009 lead to nativeOnPayment,
 * nativeOnPaymentConsume and nativeOnPaymentConsumeCheck when they succeed.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import host.AppHost;
import host.AppHostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** In-app purchases, on the unpaid store stand-in and on a paying store of the test's own. */
@RunWith(AppHostRunner.class)
public class PurchaseTest {
    @Before
    public void launch() throws Exception {
        System.setProperty("billing.products", "gem_100,gem_500");
        AppHost.launch();
    }

    @After
    public void clearSettings() {
        System.clearProperty("billing.products");
    }

    /**
     * Returns the whole list of engine calls so far, not just those caused by this request, so the
     * tests check sizes or the last entry.
     */
    private static List<String> send(String productId, int code) throws InterruptedException {
        LxCocos2dxGLSurfaceView.sendJNIPayment(productId, code);
        AppHost.settle();
        return AppHost.engineCalls();
    }

    @Test
    public void theStandInStoreTakesNoPayment() throws Exception {
        assertEquals(Arrays.asList("nativeOnPaymentFailed()"), send("gem_100", 10007));
        // an unknown product gets no details, so no flow and no answer
        assertEquals(1, send("no_such_gem", 10007).size());
        // nothing to consume, nothing unconsumed
        assertEquals(1, send("gem_100", 10008).size());
        // With nothing owned, the check reports three empty strings, and consumeProcess afterwards
        // adds no call, so the list stays the same.
        List<String> calls = send("gem_100", 10009);
        assertEquals("nativeOnPaymentConsumeCheck(\"\", \"\", \"\")", calls.get(calls.size() - 1));
        LxDRestaurant.consumeProcess();
        AppHost.settle();
        assertEquals(calls, AppHost.engineCalls());
    }

    @Test
    public void aPaidPurchaseIsReportedThenConsumed() throws Exception {
        PayingStore store = PayingStore.install();
        String receipt = "{\"productId\":\"gem_500\",\"purchaseToken\":\"t-1\",\"purchaseState\":1}";
        store.pay = new Purchase(receipt, "sig-1");

        List<String> calls = send("gem_500", 10007);
        // The first call carries the product id, the receipt JSON as given, and its signature.
        assertEquals("nativeOnPayment(\"gem_500\", \"" + receipt + "\", \"sig-1\")", calls.get(0));

        calls = send("gem_500", 10008);
        assertEquals("nativeOnPaymentConsume()", calls.get(calls.size() - 1));
        // The consumed token is the one inside the paid receipt.
        assertEquals(Arrays.asList("t-1"), store.consumed);
    }

    @Test
    public void unconsumedPurchasesAreRestoredAndCheckedById() throws Exception {
        PayingStore store = PayingStore.install();
        store.owned.add(new Purchase("{\"productId\":\"gem_100\",\"purchaseToken\":\"t-2\",\"purchaseState\":1}", "sig-2"));
        store.owned.add(new Purchase("{\"productId\":\"gem_500\",\"purchaseToken\":\"t-3\",\"purchaseState\":2}", "sig-3"));

        // Of the two owned purchases, only gem_100 is reported; gem_500 is the one the next step
        // treats as pending.
        LxDRestaurant.consumeProcess();
        AppHost.settle();
        assertEquals(1, AppHost.engineCalls().size());
        assertTrue(AppHost.engineCalls().get(0).startsWith("nativeOnPaymentConsumeCheck(\"gem_100\", "));

        // a pending purchase is not consumed
        List<String> calls = send("gem_500", 10008);
        assertEquals("nativeOnPaymentFailed()", calls.get(calls.size() - 1));
        // gem_100 is owned and consumable, so the engine hears nativeOnPaymentConsume.
        calls = send("gem_100", 10008);
        assertEquals("nativeOnPaymentConsume()", calls.get(calls.size() - 1));

        // A check for the pending gem_500 finds nothing to report either, and answers with three
        // empty strings.
        calls = send("gem_500", 10009);
        assertEquals("nativeOnPaymentConsumeCheck(\"\", \"\", \"\")", calls.get(calls.size() - 1));
    }

    @Test
    public void aCancelledFlowFails() throws Exception {
        // A flow result other than OK hands null purchases to onPurchasesUpdated, and the engine
        // hears a failure.
        PayingStore.install().flowResult = BillingClient.BillingResponseCode.USER_CANCELED;
        assertEquals(Arrays.asList("nativeOnPaymentFailed()"), send("gem_100", 10007));
    }

    /** A store that pays: test code only, put in place of the manager's unpaid client. */
    static class PayingStore extends BillingClient {
        /**
         * One shared OK result used for every reply.
         */
        private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
        /**
         * Replies are posted here instead of being made inside each call, so listeners run only
         * when the main looper is idled.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        /**
         * Returned by queryPurchasesAsync as a fresh copy on each reply; consuming never removes
         * anything from it.
         */
        final List<Purchase> owned = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        /**
         * The purchase a successful flow hands back; it stays null if a test leaves it unset.
         */
        Purchase pay;
        int flowResult = BillingResponseCode.OK;

        /**
         * Replaces the manager singleton's mBillingClient by reflection. Each test calls this
         * after AppHost.launch, so the requests that follow reach this store.
         */
        static PayingStore install() {
            PayingStore store = new PayingStore();
            ReflectionHelpers.setField(LxInappBillingManager.getInstance(), "mBillingClient", store);
            return store;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Setup always succeeds, and the result is reported on a later turn of the main
            // looper.
            main.post(() -> listener.onBillingSetupFinished(OK));
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            // Product details come from a fresh unpaid client, so lookups behave as in the first
            // test, where an unknown id gets no details.
            BillingClient unpaid = BillingClient.newBuilder(null).build();
            unpaid.queryProductDetailsAsync(params, listener);
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // The flow returns OK at once and reports its outcome later through the manager's
            // onPurchasesUpdated, carrying pay only when flowResult is OK.
            main.post(() -> LxInappBillingManager.getInstance().onPurchasesUpdated(new BillingResult(flowResult, ""),
                    flowResult == BillingResponseCode.OK ? Collections.singletonList(pay) : null));
            return OK;
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // The token is recorded when consumption is requested, before the reply is posted.
            consumed.add(params.getPurchaseToken());
            main.post(() -> listener.onConsumeResponse(OK, params.getPurchaseToken()));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            main.post(() -> listener.onQueryPurchasesResponse(OK, new ArrayList<>(owned)));
        }
    }
}
