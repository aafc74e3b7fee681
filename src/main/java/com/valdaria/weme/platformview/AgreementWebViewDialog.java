/*
 * Shows the terms agreement page from the gate policy list in the inherited WebView and treats
 * navigation to a fixed return URL as acceptance. The constructor builds the request URL, attaches
 * a container that intercepts navigation, and shows the dialog; onCreate then loads that URL. When
 * the page redirects to the return URL, the agreement flag is set, push preferences are taken from
 * the query string, and success is reported.
 */
package com.valdaria.weme.platformview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valdaria.weme.WmCore;
import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmPlatformView;
import com.valdaria.weme.gate.info.WmGatePolicyList;
import com.valdaria.weme.service.PushService;
import com.valdaria.weme.web.WebViewContainer;

public class AgreementWebViewDialog extends AgreementDialog {


    private static final String TAG = "AgreementWebViewDialog";
    private String reqeustUrl;
    
    public AgreementWebViewDialog(Activity activity, boolean isCancelable, WmPlatformView.WmAgreementCallback callback) {
        super(activity, isCancelable, callback);
        WmLog.d(TAG, "AgreementWebViewDialog");
        setOwnerActivity(activity);
        
        String url = getTermsAndConditionsViewUrl();
        // With no policy list or an empty agreement URL the dialog is never shown, and the
        // not-supported error names the configured server zone.
        if (TextUtils.isEmpty(url)) {
        	super.handleError(WmError.WmErrorCode.WM_ERR_NOT_SUPPORTED,
					  "not supported serverzone : " + WmCore
							  .getInstance().getConfiguration().getServerZone().getName());
        } else {
	        // Passing RETURN_URL as returnurl tells the page where to navigate once the user
	        // agrees, which the container below intercepts.
	        url = url + "?returnurl=" + RETURN_URL;
	        reqeustUrl = url;
            new PlatformWebViewContainer(activity, webView);
            show();
    	}
        
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	WmLog.d(TAG, "onCreate");
    	requestWebView();
    }
    
    private void requestWebView() {
    	webView.loadUrl(reqeustUrl);
    }
    
    private static final String RETURN_URL = "http://www.return.example/agreement/";

	private static String getTermsAndConditionsViewUrl() {
		 WmGatePolicyList policyList = WmCore.getInstance().getGateInfo().getPolicyList();
		 if(policyList == null) {
			 return "";
		 }
		 return policyList.getAgreeUrl();
	}	
	
    
    
    private class PlatformWebViewContainer extends WebViewContainer {

        public PlatformWebViewContainer(Activity activity, WebView webView) {
            super(activity, webView);
        }
        

        @Override
        protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
            WmLog.d(TAG, "shouldOverrideUrlLoading: " + url);
            // Prefix match means any path or query under the return URL counts; returning true
            // keeps the WebView from loading it.
            if (url.startsWith(RETURN_URL)) {
				WmPlatformView.setAgreement(true);
				setSharedPreferencesAllowPushSettings(url);
                AgreementWebViewDialog.super.handleSuccess();
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
        
        private void setSharedPreferencesAllowPushSettings(String url) {
			Uri uri = Uri.parse(url);
			
			//푸시설정 야간 알림설정 여부 (Y/N)
			String atNightYn = uri.getQueryParameter("atNightYn");
			// Each setting defaults to allowed and is turned off only by a case-insensitive "N";
			// for "...?atNightYn=N&advertisementYn=y" night pushes are off and advertisement
			// pushes stay on.
			boolean isAllowPushAtNight = true;
			if("N".equalsIgnoreCase(atNightYn)) {
				isAllowPushAtNight = false;
			}
			
			//푸시설정 광고 알림 여부 (Y/N)
			String advertisementYn = uri.getQueryParameter("advertisementYn");
			boolean isAllowPushAdverticement = true;
			if("N".equalsIgnoreCase(advertisementYn)) {
				isAllowPushAdverticement = false;
			}
			
			WmLog.d(TAG, "[setSharedPreferencesAllowPushSettings] "
					+ "allowPushAtNight : " + isAllowPushAtNight + " allowPushAdvertisement : " + isAllowPushAdverticement);
			// 푸시 설정값 sharedpref 설정 및 푸시 설정 변경했음을 설정
			PushService.setSharedPreferencesAllowPushSettings(true, isAllowPushAtNight, isAllowPushAdverticement);
			
			// 푸시 설정값 서버전송을 성공했는지 초기화
			PushService.setSucceedInSettingAllowPushToServer(false);
        }
        
        
    }
    

}
