/*
 * Receives GCM broadcasts, wraps each data message in a WmPushMessage and posts it as a status-bar
 * notification. If the app is in the foreground, it posts a plain notification without sound or
 * vibration. Otherwise it picks a plain, HTML, big-text or big-picture layout from the message's
 * type. A big picture is downloaded on a pool thread before posting. Every path ends in
 * setNotificationInBackground, which adds sound, vibration and flags and picks the notification ID
 * from the message's requester.
 */
package com.valdaria.weme.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat.BigPictureStyle;
import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationCompat.Builder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.WmSystem;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.HttpManager.HttpResponseType;
import com.valdaria.weme.common.ResponseData;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.push.WmPushMessage.WmPushTypes;

/**
 * <p>
 * WeMe 예제 프로젝트 Push Broadcast Receiver입니다. 수신한 push message를 기반으로 push notification을 구성합니다.
 * </p>
 */
public class WmPushBroadcastReceiver extends BroadcastReceiver {
    
    /**
     * Passed to toResponseData when the big-picture bitmap response is turned into ResponseData.
     */
    protected static final String DOMAIN = "WmPush";
    
    protected static final String TAG = "WmPushBroadcastReceiver";

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( context );
        // GCM also delivers non-data message types through this same action; only the plain
        // message type below produces a notification.
        final String messageType = gcm.getMessageType( intent );

        if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) ) {

            // WmPushMessage keeps the intent's extras Bundle, and every getter used later reads
            // from it.
            final WmPushMessage message = new WmPushMessage( context, intent );
            Log.d( TAG, "Push Message: " + message );

            // handle push message
            handlePushMessage( context, message );

        } else {
            // Other message types are only logged.
            Log.v( TAG, "MessageType= " + messageType );
        }

        // OK now receive onResult
        setResultCode( Activity.RESULT_OK );
    }

    /**
     * Subclasses can override this to handle messages differently or skip the notification.
     */
    protected void handlePushMessage( Context context, WmPushMessage message ) {

        setPushNotification( context, message );
    }


    /** push notification을 제어합니다  */
    protected void setPushNotification( final Context context, final WmPushMessage message ){

        Log.v( TAG, "setPushNotification: " + message );

        // getRequester gives -1 when the message has no requester, which later selects a
        // time-based notification ID.
        final int requester = message.getRequester();
        final PendingIntent pendingIntent = message.getAppPendingIntent();
        final String tickerText = message.getTicker();
        final String title = message.getContentTitle();
        final String contentText = message.getContentText();
        final int smallIcon = message.getIconId();
        final Uri soundUri = message.getSoundUri();
        final long[] vibratePattern = message.getVibratePattern();
        // The same timestamp is shared by every layout that reaches setWhen below.
        final long when = System.currentTimeMillis();

        // 앱이 Foreground 상태라면 소리 및 진동 없이 notification을 띄움.
        if (WmSystem.isAppForeground(context)) {

            // Only icon, title, text and tap intent are set; passing false makes the sound URI and
            // vibration pattern be ignored.
            setNotificationInBackground( context,
                    requester,
                    new Builder( context ).setSmallIcon( smallIcon ).setContentTitle( title ).setContentText( contentText ).setContentIntent( pendingIntent ),
                    null, vibratePattern, Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE, false );

            return;
        }

        // The builder is filled in step by step below and may be finished later on a pool thread
        // for big pictures.
        final Builder builder = new Builder( context );
        
        builder.setContentIntent( pendingIntent );
        builder.setTicker( tickerText );
        builder.setSmallIcon( smallIcon );
        builder.setWhen( when );
        
        // 아래 부분은 사용자가 입력한 데이터에 따라 Push Notification display 활성화 커스터마이징 부분으로 참고해서 사용하시면됩니다.
        final WmPushTypes pushType = message.getPushType();
        // For HTML messages the HTML field wins when it is non-empty; otherwise the plain title or
        // text is parsed as HTML, and the empty defaults from WmPushMessage give an empty title or
        // text.
        if( WmPushTypes.WM_PUSH_TYPE_HTML == pushType ) {

            final String htmlTitle = message.getHTMLTitle();
            if ( TextUtils.isEmpty( htmlTitle ) ) {
                builder.setContentTitle( Html.fromHtml( title ) );
            } else {
                builder.setContentTitle( Html.fromHtml( htmlTitle ) );
            }

            final String htmlText = message.getHTMLText();
            if( TextUtils.isEmpty( htmlText ) ) {
                builder.setContentText( Html.fromHtml( contentText ) );
            } else {
                builder.setContentText( Html.fromHtml( htmlText ) );
            }

        } else {

            // The plain path sets title and text only when they are non-empty and leaves them
            // unset otherwise.
            if( !TextUtils.isEmpty( title ) ) {
                builder.setContentTitle( title );
            }

            if( !TextUtils.isEmpty( contentText ) ) {
                builder.setContentText( contentText );
            }

            // A big-text type with empty bigText falls back to a normal notification.
            if( WmPushTypes.WM_PUSH_TYPE_BIGTEXT == pushType ) {

                final String bigText = message.getBigText();
                if( !TextUtils.isEmpty( bigText ) ) {

                    final BigTextStyle style = new BigTextStyle().bigText( bigText );
                    builder.setStyle( style );

                }

            } else if( WmPushTypes.WM_PUSH_TYPE_BIGIMAGE == pushType ) {

                final String imageUrl = message.getBigImageUrl();
                final String summaryText = message.getSummaryText();

                Log.v( TAG, "setPushNotification image Url : " + imageUrl );

                // With an empty URL nothing is downloaded and the code falls through to the normal
                // post at the end of the method.
                if( !TextUtils.isEmpty( imageUrl ) ){

                    // The download must run off the receiver's thread; the builder is captured and
                    // finished inside the task.
                    ThreadPoolManager.run( new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The request asks for a BITMAP response, so a successful non-null
                                // response can be cast to Bitmap.
                                final ResponseData response = HttpManager.requestGET( context, imageUrl, null, HttpResponseType.BITMAP ).toResponseData( DOMAIN );

                                // On failure or a null body the style is simply not set and the
                                // notification is still posted.
                                if ( response.getResult().isSuccess() && ( response.getResponse() != null ) ){

                                    final Bitmap bitmap = (Bitmap) response.getResponse();
                                    final BigPictureStyle style = new BigPictureStyle().bigPicture( bitmap ).setSummaryText( summaryText );

                                    builder.setStyle( style );
                                }

                            } catch ( Exception e ) {
                                WmLog.e( TAG, e.toString(), e );
                            }
                            // shown without the picture when it could not be had
                            setNotificationInBackground( context, requester, builder, soundUri, vibratePattern, Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE, true );

                        }
                    } );

                    // Returning stops the post at the end of the method from running too, so the
                    // pool task posts the notification exactly once.
                    return;
                }
            }
        }
        
        // Used by the plain, HTML and big-text layouts and by a big-image message without a URL.
        setNotificationInBackground( context, requester, builder, soundUri, vibratePattern, Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE, true );
    }

    /***********************************************************************
     * Builder로 Notification을 만들어 상태바에 설정한다
     ***********************************************************************/
    private void setNotificationInBackground( final Context context,
                                              final int requester,
                                              final Builder builder,
                                              final Uri soundUri,
                                              final long[] vibratePattern,
                                              final int flags,
                                              final boolean useSoundAndVibrate ) {
        // Sound, vibration and flags are set on the built Notification object, not on the builder.
        final Notification notification = builder.build();

        // false only on the foreground path, which leaves the notification silent.
        if(useSoundAndVibrate) {

            // 기기 기본 사운드를 사용하거나 Push Notification에서 받아온 데이터의 사운드 URI를 이용한다
            if( soundUri != null ) {

                notification.sound = soundUri;

            } else {

                // getSoundUri returns null when the named raw resource is missing, so the device
                // default sound plays instead.
                notification.defaults |= Notification.DEFAULT_SOUND;

            }

            // 진동을 설정한다
            if( vibratePattern.length >= 1 ) {

                // getVibratePattern returns either an empty array or one with at least two
                // entries, so a single value never reaches here.
                notification.vibrate = vibratePattern;

            }

        }

        // This assignment replaces any flags the builder set, leaving only auto-cancel and
        // alert-once.
        notification.flags = flags;

        // 상태바에 노티를 띄운다
        final int notificationId = requester < 0 ? (int) System.currentTimeMillis() : requester;
        // A requester of 0 or more is a fixed ID, so a later push with the same requester replaces
        // the earlier one. A negative requester uses the current time cast to int, so such pushes
        // usually get separate notifications.
        showNotificationOnStatus( context, notificationId, notification );
    }

    /***********************************************************************
     * 상태바에 Notification을 보여준다.
     ***********************************************************************/
    private void showNotificationOnStatus( final Context context,
                                           final int requestCode,
                                           final Notification notification ) {

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // Posting with an ID that is already shown updates that notification instead of adding a
        // new one.
        notificationManager.notify( requestCode, notification );

    }

}
