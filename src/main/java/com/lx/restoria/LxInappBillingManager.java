/*
 * Wraps the Play Billing client in a singleton that buys and consumes one-time in-app products and
 * reports outcomes to native code. A purchase runs purchase, getProductDetailList, doBillingFlow
 * and the billing UI. The result arrives in onPurchasesUpdated, which passes the receipt to native
 * code without consuming it. Consumption is a separate step: consumePurchase picks a Purchase from
 * successPurchase or consumeCheckList, and handlePurchase sends its token to consumeAsync,
 * answered in consumeListener. consumeProcess and consumeCheck query still-unconsumed purchases so
 * native code can restore them, refilling the fields that consumePurchase reads. initInappManager
 * must run before any other call, because they all use mBillingClient.
 */
package com.lx.restoria;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class LxInappBillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "LxInappBillingManager";
    /**
     * Created on the first getInstance call; later calls return the same object, so all the
     * purchase state below lives in one instance.
     */
    private static LxInappBillingManager mInstance = null;
    private BillingClient mBillingClient = null;
    /**
     * Purchase awaiting consumption. It is set by onPurchasesUpdated or consumeCheck, and cleared
     * by a successful consume or when consumeProcess finds unconsumed purchases. consumePurchase
     * uses it before searching consumeCheckList.
     */
    private Purchase successPurchase = null;
    /**
     * Product ID of the purchase in progress. It is set by purchase and consumeCheck, read by the
     * native callback in onPurchasesUpdated, and reset to empty after a successful consume.
     */
    private String mStrPurchaseID = "";
    /**
     * Receipt JSON and signature of the match found by consumeCheck; both stay empty when no
     * unconsumed purchase matches.
     */
    private String mStrReceipt = "";
    private String mStrSigniture = "";

    /**
     * Unconsumed purchases from the last successful, non-empty consumeProcess query.
     * consumePurchase searches it by first product ID, and consumeListener drops the consumed
     * entry by token.
     */
    private List<Purchase> consumeCheckList = new ArrayList<Purchase>();

    public static LxInappBillingManager getInstance() {
        if (mInstance == null)
            mInstance = new LxInappBillingManager();
        return mInstance;
    }

    public void initInappManager(Context context) {
        // 1. BillingClient 객체 만들기
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // Enabling pending purchases for one-time products lets purchases come back in PENDING
        // state, which handlePurchase reports as a failure instead of consuming. setListener(this)
        // routes billing-flow results to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases(pendingPurchasesParams).setListener(this).build();
        // 2. BillingColient.startConnection을 호출하여 구글 플레이 결제 서버와 연동하기.
        initInAppBillingService();
    }

    /**
     * The connection result is only logged and a disconnect is not retried here; reconnecting
     * happens when purchase finds the client not ready.
     */
    private void initInAppBillingService() {
        mBillingClient.startConnection(new BillingClientStateListener(){
            // 클라이언트 연동의 응답을 확인하기.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Google Play 결제 서버 연동 성공!
                    Log.d(TAG, "\uad6c\uae00 \uacb0\uc81c \uc11c\ubc84\uc5d0 \uc811\uc18d\uc744 \uc131\uacf5\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                } else {
                    Log.d(TAG, "\uad6c\uae00 \uacb0\uc81c \uc11c\ubc84 \uc811\uc18d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc624\ub958\ucf54\ub4dc: "+billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Google Play 결제 서버와 연동 끊김!
                Log.d(TAG, "\uad6c\uae00 \uacb0\uc81c \uc11c\ubc84\uc640 \uc811\uc18d\uc774 \ub04a\uc5b4\uc84c\uc2b5\ub2c8\ub2e4.");
            }
        });
    }

    /**
     * Only a PURCHASED purchase is consumed: its token goes to consumeAsync, and the outcome
     * arrives in consumeListener, not here. PENDING, UNSPECIFIED_STATE and any other state call
     * nativeOnPaymentFailed at once, so such a purchase stays unconsumed.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 구매를 성공적으로 마침.

            // 5. consumeAsync로 소모처리하기.
            // ConsumeAsync는 구매 토큰으로 상품을 소모처리함.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(consumeParams, consumeListener);

        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 결제는 되었으나, 아직 상품을 지급하기에 이름.
            // 예를 들어 가상계좌를 사용했다면, 가상계좌 번호 발급등의 프로세스가 진행되었고
            // 실제 결제가 완료되지 않은 상태임.

            Log.d(TAG, "\uc18c\ubaa8\ub418\uc9c0 \uc54a\uc740 \uc0c1\ud488\uc774 \uc788\uc2b5\ub2c8\ub2e4.");

            nativeOnPaymentFailed();

        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            // 결제가 되지 않음.
            // 일반적으로 이 곳에 들어오진 않는다고 함...

            Log.d(TAG, "\uc544\uc9c1 \uad6c\ub9e4\ub418\uc9c0 \uc54a\uc740 \uc0c1\ud488\uc785\ub2c8\ub2e4.");

            nativeOnPaymentFailed();
        }
        else {
            // 처리되지 않은 상수
            nativeOnPaymentFailed();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Success needs both an OK code and a non-null list. Only list.get(0) is kept, even if
        // several purchases come back, and it is not consumed here. Native code gets the product
        // ID recorded by purchase plus the receipt JSON and signature, and consumption waits for a
        // later consumePurchase call.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // 결제 성공
            Log.d(TAG, "onPurchasesUpdated \uacb0\uc81c\uc5d0 \uc131\uacf5\ud588\uc73c\uba70, \uc544\ub798\uc5d0 \uad6c\ub9e4\ud55c \uc0c1\ud488\ub4e4\uc774 \ub098\uc5f4\ub428");
            successPurchase = list.get(0);
            Log.d(TAG,  "\uacb0\uc81c \uc815\ubcf4 "+successPurchase.toString());

            // 결제가 된 후 불러오는 부분.
            LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, successPurchase.getOriginalJson());
                    Log.d(TAG, successPurchase.getSignature());
                    // The runnable reads successPurchase and mStrPurchaseID when it runs from
                    // m_glSurfaceView's queue, so it sees the values present at that moment rather
                    // than at queue time.
                    nativeOnPayment(mStrPurchaseID, successPurchase.getOriginalJson(), successPurchase.getSignature());
                }
            });
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // 사용자가 결제를 중간에 취소
            Log.d(TAG, "\uc0ac\uc6a9\uc790\uc5d0 \uc758\ud574 \uacb0\uc81c\ucde8\uc18c");
            // Handling Cancellations
            nativeOnPaymentFailed();
        }
        else {
            // 이 곳은 BILLING_ERROR, FEATURE_NOT_SUPPORTED, SERVICE_DISCONNECTED 등의 경우임.
            Log.d(TAG,"\uacb0\uc81c\uac00 \ucde8\uc18c \ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc885\ub8cc\ucf54\ub4dc: "+billingResult.getResponseCode());
            // Already-owned and every other error code lead to the same nativeOnPaymentFailed
            // call, made directly on the callback thread rather than queued, so only the log tells
            // them apart.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Handling Item Already Owned
                nativeOnPaymentFailed();
            } else {
                // Handling any other error codes
                nativeOnPaymentFailed();
            }
        }
    }

    // 3. 제품 정보 가지고 오기.
    public void getProductDetailList(String productId, Activity currentActivity) {
        // 제품의 상세 정보를 가지고 오는 함수. => 비동기
        // 함수 내부에서 결제를 시작하는 함수를 호출합니다.
        Log.d(TAG, "(\uc778\uc571) \uc0c1\ud488 \uc815\ubcf4\ub97c \uac00\uc9c0\uace0 \uc635\ub2c8\ub2e4.");

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The billing flow is started inside this async callback, so purchase returns before the
        // billing UI appears.
        mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                if (productDetailsList == null)
                {
                    // 상품 정보가 없음.
                    Log.d(TAG, "(\uc778\uc571) \uc0c1\ud488 \uc815\ubcf4\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");

                    // 오류 핸들링 함수
                    nativeOnPaymentFailed();
                }
                else
                {
                    // Each returned detail whose ID equals productId starts a billing flow. A
                    // non-null but empty list matches nothing, so neither a flow nor
                    // nativeOnPaymentFailed is triggered and native code gets no callback.
                    for(ProductDetails productDetail: productDetailsList)
                    {
                        if(productId.equals(productDetail.getProductId()))
                        {
                            doBillingFlow(productDetail,currentActivity);
                        }
                    }
                }
            }
            else
            {
                Log.d(TAG, "(\uc778\uc571) \uc0c1\ud488 \uc815\ubcf4\ub97c \uac00\uc9c0\uace0 \uc624\ub358 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n\uc624\ub958\ucf54\ub4dc: "+billingResult.getResponseCode());
                // 오류 핸들링 함수
                nativeOnPaymentFailed();
            }
        });
    }

    //여기서 해당 제품의 결제를 시작할 수 있도록 bilingFlow 호출
    private void doBillingFlow(ProductDetails productDetail, Activity currentActivity) {


        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetail)
                .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // The BillingResult returned here is not checked; the purchase outcome comes back through
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow(currentActivity, billingFlowParams);
    }

    public void purchase(String purchaseID, Activity currentActivity) {

        Log.d(TAG, "purchaseid : "+purchaseID);
        // Stored before the readiness check so onPurchasesUpdated can pass it to nativeOnPayment.
        mStrPurchaseID = purchaseID;

        // 여기서 제품의 정보를 가지고 오기 위한 Request 실행,
        // 성공하면, 결제하도록 실행. (3)
        // 준비되지 않았으면, 다시 연결.(2)
        if (mBillingClient.isReady()) {
            getProductDetailList(mStrPurchaseID, currentActivity);
        } else {
            // When the client is not connected, the connection is restarted and failure is
            // reported right away. This call does not wait for the reconnect, so buying needs
            // another purchase call.
            initInAppBillingService();

            // 오류 가 생기면 해당 핸들링 함수를 호출합니다.
            nativeOnPaymentFailed();
        }
    }

    /**
     * Picks a purchase to consume. successPurchase wins whenever it is set, without its product
     * being compared to purchaseID. Only when it is null is consumeCheckList searched by each
     * entry's first product ID. For example, with successPurchase null and the list holding
     * purchases for a and b, consumePurchase("b") consumes the second entry. If nothing matches,
     * no consume starts and no native callback fires.
     */
    public void consumePurchase(String purchaseID) {
        Purchase succPurchase = successPurchase;
        if (succPurchase == null) {
            Log.d(TAG, "consumeCheckList \uc0ac\uc774\uc988 : "+consumeCheckList.size());
            for (Purchase p : consumeCheckList) {
                List<String> products = p.getProducts();
                if (products.get(0).equals(purchaseID)) {
                    succPurchase = p;
                    break;
                }
            }
        }
        Log.d(TAG, "consumePurchase : "+mStrPurchaseID);

        if (succPurchase != null) {
            handlePurchase(succPurchase);
        }
    }

    /**
     * Queries owned INAPP purchases and, on OK, replaces consumeCheckList with the result. A
     * non-empty result also clears successPurchase and mStrPurchaseID so consumePurchase takes its
     * target from the list. Each PURCHASED entry then gets its own nativeOnPaymentConsumeCheck
     * with its first product ID, receipt and signature. An empty result leaves the list empty and
     * sends nothing; a non-OK result changes nothing.
     */
    public void consumeProcess() {
        mBillingClient.queryPurchasesAsync(
                // 소모할 상품의 purchaseToken으로 소모해야 함.
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        Log.d(TAG, "consumeProcess : \uacb0\uacfc : "+billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            Log.d(TAG, "consumeProcess : \uad6c\ub9e4 \ubaa9\ub85d \uc0ac\uc774\uc9881 : "+list.size());
                            consumeCheckList.clear();

                            if(!list.isEmpty()){ // 구글로부터 유저 정보를 불러오는 것에 성공 했을 때.
                                // list에는 아직 소모되지 않은 상품들에 대한 정보가 있음.

                                consumeCheckList = list; // 비소모 상품 체크를 위해서 list값을 대입한 vector임.
                                successPurchase = null;
                                mStrPurchaseID = "";

                                Log.d(TAG, "consumeProcess : \uad6c\ub9e4 \ubaa9\ub85d \uc0ac\uc774\uc9882 : "+consumeCheckList.size());

                                for (Purchase purchase : consumeCheckList) {
                                    // PENDING entries stay in consumeCheckList but produce no
                                    // callback.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) // 아직 컨슘되지 않았음.
                                    {
                                        Log.d(TAG, "consumeProcess : \ubbf8\uc18c\ube44 \uad6c\ub9e4 \uc0c1\ud0dc : "+purchase.getPurchaseState());
                                        Log.d(TAG, "consumeProcess : \ubbf8\uc18c\ube44 \uad6c\ub9e4 \uc601\uc218\uc99d : "+purchase.getOriginalJson());
                                        Log.d(TAG, "consumeProcess : \ubbf8\uc18c\ube44 \uad6c\ub9e4 \uc11c\uba85 : "+purchase.getSignature());
                                        LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeOnPaymentConsumeCheck(purchase.getProducts().get(0), purchase.getOriginalJson(), purchase.getSignature());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * On OK, resets the receipt, signature and ID fields, then takes the first PURCHASED entry
     * whose first product equals purchaseID and records it as successPurchase so consumePurchase
     * can consume it. A native callback is queued whether or not a match was found; a non-OK
     * result sends none.
     */
    public void consumeCheck(String purchaseID) {
        Log.d(TAG, "consumeCheck : \uc2dc\uc791");
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        Log.d(TAG, "consumeCheck : \uacb0\uacfc : "+billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            Log.d(TAG, "consumeCheck : \uad6c\ub9e4 \ubaa9\ub85d \uc0ac\uc774\uc988 : "+list.size());

                            mStrReceipt = "";
                            mStrSigniture = "";
                            mStrPurchaseID = "";

                            if(!list.isEmpty()){ // 구글로부터 유저 정보를 불러오는 것에 성공 했을 때.
                                // 요청한 상품 ID의 소모되지 않은 구매를 찾음.
                                for (Purchase purchase : list) {
                                    List<String> products = purchase.getProducts();
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchaseID.equals(products.get(0))) // 아직 컨슘되지 않았음.
                                    {
                                        Log.d(TAG, "consumeCheck : \ubbf8\uc18c\ube44 \uad6c\ub9e4 \uc0c1\ud0dc : "+purchase.getPurchaseState());
                                        Log.d(TAG, "consumeCheck : \ubbf8\uc18c\ube44 \uad6c\ub9e4 ID : "+purchaseID);
                                        Log.d(TAG, "consumeCheck : \ubbf8\uc18c\ube44 \uad6c\ub9e4 \uc601\uc218\uc99d : "+purchase.getOriginalJson());
                                        Log.d(TAG, "consumeCheck : \ubbf8\uc18c\ube44 \uad6c\ub9e4 \uc11c\uba85 : "+purchase.getSignature());
                                        mStrReceipt = purchase.getOriginalJson();
                                        mStrSigniture = purchase.getSignature();
                                        successPurchase = purchase; // 구매된 상품에 대한 정보 기록
                                        mStrPurchaseID = purchaseID;

                                        break;
                                    }
                                }

                            }

                            // With no match the callback gets three empty strings; for example,
                            // consumeCheck("x") when only "y" is owned reports ("", "", ""). The
                            // fields are read when the runnable runs.
                            LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, mStrReceipt);
                                    Log.d(TAG, mStrSigniture);
                                    nativeOnPaymentConsumeCheck(mStrPurchaseID, mStrReceipt, mStrSigniture);
                                }
                            });

                        }
                    }
                }
        );
    }

    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // On success, clears the pending purchase and removes the first consumeCheckList entry
            // with the same token, so a later consumePurchase no longer finds it; then
            // nativeOnPaymentConsume is queued. Failure calls nativeOnPaymentFailed directly and
            // leaves all state unchanged, so the consume can be retried.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                Log.d(TAG, "\uc0c1\ud488\uc744 \uc131\uacf5\uc801\uc73c\ub85c \uc18c\ubaa8\ud558\uc600\uc2b5\ub2c8\ub2e4. \uc18c\ubaa8\ub41c \uc0c1\ud488 => "+purchaseToken);

                successPurchase = null;
                mStrPurchaseID = "";

                // 앱에서는 벡터를 삭제해서 다음엔 복구된 상품이 없다는 것을 알려야함!
                // consumeListener 에서는 해당 영수증 (purchaseToken) 을 가지고 있는 목록을 벡터에서 제거해야함.
                for(int i=0; i<consumeCheckList.size(); i++){
                    if(consumeCheckList.get(i).getPurchaseToken().equals(purchaseToken)){
                        consumeCheckList.remove(i);

                        Log.d(TAG, "consumeCheckList \ub0a8\uc740 \uc0ac\uc774\uc988 : "+consumeCheckList.size());
                        break;
                    }
                }

                LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnPaymentConsume();
                    }
                });

            } else {
                // Handle any other error codes.
                Log.d(TAG, "\uc0c1\ud488 \uc18c\ubaa8\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. \uc624\ub958\ucf54\ub4dc (" + billingResult.getResponseCode() + "), \ub300\uc0c1 \uc0c1\ud488 \ucf54\ub4dc: "+purchaseToken);

                nativeOnPaymentFailed();
            }
        }
    };

    /**
     * Implemented in native code; receipt is the purchase's original JSON and signiture its
     * signature. nativeOnPayment reports a completed purchase, nativeOnPaymentConsumeCheck an
     * unconsumed one found by a query, nativeOnPaymentConsume a finished consume, and
     * nativeOnPaymentFailed failures without details.
     */
    private static native void nativeOnPayment(String productID, String receipt, String signiture);
    private static native void nativeOnPaymentFailed();
    private static native void nativeOnPaymentConsume();
    private static native void nativeOnPaymentConsumeCheck(String productID, String receipt, String signiture);

}
