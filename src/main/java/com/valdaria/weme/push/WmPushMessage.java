package com.valdaria.weme.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public final class WmPushMessage {

    private static final String TAG = "WmPushMessage";

    private final Context context;
    private final Intent intent;
    private final Bundle bundle;

    private final String WM_PUSH_MESSAGE_HTML_TITLE    = "htmlTitle"; // HTML 제목
    private final String WM_PUSH_MESSAGE_HTML_TEXT    = "htmlText"; // HTML 텍스트, 만일 이것이 없으면 기본 텍스트를 사용한다
    private final String WM_PUSH_MESSAGE_BIG_TEXT    = "bigText";  // 큰 텍스트
    private final String WM_PUSH_MESSAGE_IMAGEURL    = "bigImageUrl";  // 큰 이미지에 대한 Url
    private final String WM_PUSH_MESSAGE_BI_URI    = "biUrl"; // BI 스크립트 콜 URI
    private final String WM_PUSH_MESSAGE_TYPE = "type"; // Push Notification Message Type
    private final String WM_PUSH_MESSAGE_SUMMARY_TEXT = "summaryText";  // NotificationCompat Builder에서 setSummaryText() 메서드 오버라이딩 시 사용
    private final String WM_PUSH_REQUESTER = "requester"; // Push 메시지 생성의 Requester


    WmPushMessage( final Context c, final Intent i ) {
        context = c;
        intent = i;
        bundle = i.getExtras();
    }

    /**
     * 이 메시지를 만드는데 사용된 Intent
     */
    public Intent getPushIntent() {
        return intent;
    }

    /**
     * 이 메시지의 Bundle
     */
    public Bundle getPushBundle() {
        return bundle;
    }

    /**
     * PushNotification의 Requester를 구한다. Requester는 PushNotification을 구분하기 위한 구분코드이다.
     */
    public int getRequester() {
        final String requesterString = bundle.getString( WM_PUSH_REQUESTER );
        return Integer.parseInt( requesterString == null ? "-1" : requesterString );
    }

    /**
     * 해당 앱을 실행시킬 PendingIntent
     */
    public PendingIntent getAppPendingIntent() {
        final String link = getLinkUrl();
        Intent launchIntent;
        if (!TextUtils.isEmpty( link )) {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( link ));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            final PackageManager packageManager = context.getPackageManager();
            launchIntent = packageManager.getLaunchIntentForPackage( context.getPackageName() );
        }

        // bundle 데이터를 intent에 추가함
        launchIntent.putExtras( bundle );

        final int requestCode = getRequestCode();
        // an earlier push with the same request code gets this message's extras
        return PendingIntent.getActivity( context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * notification의 제목을 구한다.
     */
    public String getContentTitle() {
        final String title = bundle.getString( "contentTitle" );
        return title == null ? "" : title;
    }

    /**
     * notification의 텍스트를 구한다.
     */
    public String getContentText() {
        final String text = bundle.getString( "contentText" );
        return text == null ? "" : text;
    }

    /**
     * notification의 티커 문자열을 구한다.
     */
    public String getTicker() {
        final String ticker = bundle.getString( "ticker" );
        return ticker == null ? "" : ticker;
    }

    /**
     * notification의 사운드 uri를 구한다.
     * 
     * 만일 메시지에 sound filename이 없다면, 기본적으로 res\raw\wmpush 파일을 가져온다.
     */
    public Uri getSoundUri() {
        String fileName = bundle.getString("sound");
        if (fileName == null)
            fileName = "wmpush"; // default

        Uri soundUri = null;
        try {
            int resId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
            if (resId == 0) {
                throw new Resources.NotFoundException(fileName);
            }
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        } catch (Exception e) {
            Log.e("WmPushMessage", "sound file is not found: res/raw/" + fileName );
        }

        return soundUri;
    }

    /**
     * notification의 진동패턴 (ms) 을 구한다.
     */
    public long[] getVibratePattern() {

        final String vibratePatternString = bundle.getString( "vibrate" );

        final String[] parts = ( vibratePatternString == null ? "" : vibratePatternString ).split( "," );
        final boolean isContainVibratePattern = parts.length > 1;

        final long[] vibratePattern;
        if( isContainVibratePattern ) {

            vibratePattern = new long[parts.length];
            for( int i = 0; i < parts.length; i++ )
                vibratePattern[i] = Long.parseLong( parts[i] );

        } else {

            vibratePattern = new long[0];

        }

        return vibratePattern;
    }

    /**
     * notification 아이콘 resouce id를 구한다. 
     * 
     * 만일 메시지에 small_icon filename이 없다면, 기본적으로 res\drawable\small_icon 파일을 가져온다.
     */
    public int getIconId() {
        String fileName = bundle.getString("smallIcon");

        if (fileName == null)
            fileName = "small_icon"; // default

        int iconId = 0;
        iconId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        if (iconId == 0) {
            Log.e(TAG, "Notification icon file: " + fileName + " is not exist.");
        }
        return iconId;
    }

    /**
     * notification 클릭 intent sender requestCode
     */
    public int getRequestCode() {
        final String requestCodeString = bundle.getString( "requestCode" );
        int requestCode = 0;
        try {
            requestCode = Integer.parseInt( requestCodeString );
        } catch (Exception e) {
            Log.e(TAG, "invalid requestCode: " + requestCodeString, e);
        }
        return requestCode;
    }

    /**
     * 큰 텍스트 변수
     */
    public String getBigText() {
        return bundle.getString( WM_PUSH_MESSAGE_BIG_TEXT );
    }

    /**
     * HTML 텍스트 변수
     */
    public String getHTMLText() {
        return bundle.getString( WM_PUSH_MESSAGE_HTML_TEXT );
    }

    /**
     * 큰 이미지 url을 구한다.
     */
    public String getBigImageUrl() {
        return bundle.getString( WM_PUSH_MESSAGE_IMAGEURL );
    }

    /**
     * Summary Text를 구한다. String이 Null이면 {@link #getContentText()} 에서 설정한 contentText를 가져옴
     */
    public String getSummaryText() {
        final String returnString = bundle.getString( WM_PUSH_MESSAGE_SUMMARY_TEXT );
        return returnString == null ? new String( getContentText() ) : returnString;
    }

    /**
     * HTML 제목 변수
     */
    public String getHTMLTitle() {
        return bundle.getString( WM_PUSH_MESSAGE_HTML_TITLE );
    }

    /**
     * Push Type String 구하기
     */
    public WmPushTypes getPushType() {
        final String pushTypeString = bundle.getString( WM_PUSH_MESSAGE_TYPE );
        return convertStringToWmPushTypes( pushTypeString );
    }

    /**
     * url을 실행시키는 경우의 link url을 구한다.
     */
    public String getLinkUrl() {
        return bundle.getString( "link" );
    }

    /**
     * BI 인자값  URI를 구한다.
     */
    public String getBIUri() {
        return bundle.getString( WM_PUSH_MESSAGE_BI_URI );
    }

    private static WmPushTypes convertStringToWmPushTypes( String pushTypeString ) {

        if( "bigtext".equalsIgnoreCase( pushTypeString ) )
            return WmPushTypes.WM_PUSH_TYPE_BIGTEXT;
        else if( "bigimage".equalsIgnoreCase( pushTypeString ) )
            return WmPushTypes.WM_PUSH_TYPE_BIGIMAGE;
        else if( "htmltext".equalsIgnoreCase( pushTypeString ) )
            return WmPushTypes.WM_PUSH_TYPE_HTML;
        else
            return WmPushTypes.WM_PUSH_TYPE_COMMON;

    }

    @Override
    public String toString() {
        return "WmPushMessage [bundle=" + bundle + "]";
    }


    /**
     * WeMe에서 지원하는 Push Message의 타입
     */
    public static enum WmPushTypes { WM_PUSH_TYPE_COMMON, WM_PUSH_TYPE_BIGTEXT, WM_PUSH_TYPE_BIGIMAGE, WM_PUSH_TYPE_HTML, };

}
