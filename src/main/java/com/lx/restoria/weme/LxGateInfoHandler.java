/*
 * Turns gate results (notices, service status and maintenance) into non-cancelable alert dialogs,
 * several of whose buttons end the game through LxDRestaurant.exitGame or Activity.finish.
 * handleNotice and handleServiceStatus choose a dialog, then block their own thread on a
 * CountDownLatch that the dialog's dismiss listener releases. They must therefore run off the UI
 * thread: called on it, runOnUiThread would show the dialog inline and await would then freeze the
 * thread that has to dismiss it. Every show method funnels into showAlertDialog, which shares the
 * static alertDialog and alertDismissListener so that dialogs asked for while one is up appear one
 * after another.
 */
package com.lx.restoria.weme;

import static com.valdaria.weme.gate.WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_FINISHED;
import static com.valdaria.weme.gate.WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_PREPARE;
import static com.valdaria.weme.gate.WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_SERVICE;
import static com.valdaria.weme.gate.WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_TEST;
import static com.valdaria.weme.gate.WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_UPGRADE_ESSENTIAL;
import static com.valdaria.weme.gate.WmGateTypes.WmGateServiceStatus.WM_GATE_SERVICE_UPGRADE_RECOMMEND;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lx.restoria.LxDRestaurant;
import com.lx.restoria.R;
import com.valdaria.weme.common.SdkManager;
import com.valdaria.weme.common.UiThreadManager;
import com.valdaria.weme.gate.WmGateTypes;
import com.valdaria.weme.gate.info.WmGateClient;
import com.valdaria.weme.gate.info.WmGateMaintenance;
import com.valdaria.weme.gate.info.WmGateNotice;

import java.util.concurrent.CountDownLatch;

public class LxGateInfoHandler {

    private static final String TAG = "LxGateInfoHandler";
    /**
     * Store name passed to LxGateUtils.PreferencesUtil; each once-only notice's id is the key of
     * its shown flag there.
     */
    private static final String PREF_NAME = "wemeSDK";

    /**
     * Guards alertDialog and alertDismissListener so the check of the current dialog and the
     * replacement of both fields happen together.
     */
    private static final Object showLock = new Object();

    /**
     * Last dialog built by showAlertDialog; it stays referenced after dismissal, and only its
     * isShowing decides whether a new dialog waits behind it.
     */
    private static Dialog alertDialog;

    // The dismiss listener of alertDialog, so a dialog asked for meanwhile can follow it.
    private static DialogInterface.OnDismissListener alertDismissListener;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private LxGateInfoHandler() {

    }

    /**
     * Shows a notice and blocks the calling thread until it is dismissed. ONCE notices are skipped
     * when their id is already flagged; the flag is written only in the dismiss listener, so a
     * notice whose dialog was never dismissed shows again next time. REPEAT notices show on every
     * call. Any other type is only logged and the method returns at once. A null notice throws at
     * getNoticeId before anything is shown.
     */
    public static void handleNotice(final Activity activity, final WmGateNotice notice) {
        Log.d(TAG, "handleNotice: " + notice);

        final String noticeId = notice.getNoticeId();
        final WmGateNotice.WmGateNoticeType type = notice.getType();
        if (type == WmGateNotice.WmGateNoticeType.WM_GATE_NOTICE_TYPE_ONCE) {
            if (LxGateUtils.PreferencesUtil.getBoolean(activity, PREF_NAME, noticeId, false)) {
                Log.i(TAG, "Already Show: " + noticeId);

                return;
            } else {
                // The latch's only release is countDown in the dismiss listener. The flag is
                // stored before counting down, so it is already written when handleNotice returns.
                final CountDownLatch signal = new CountDownLatch(1);
                showNoticeAlert(activity, notice, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        LxGateUtils.PreferencesUtil.setBoolean(activity, PREF_NAME, noticeId, true);

                        signal.countDown();
                    }
                });

                try {
                    signal.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the dialog stays up and its flag is still
                    // written when it is later dismissed.
                    Log.e(TAG, e.toString(), e);
                }
            }
        } else if (type == WmGateNotice.WmGateNoticeType.WM_GATE_NOTICE_TYPE_REPEAT) {
            // Same wait as the ONCE branch, but nothing is stored, so the notice comes back on the
            // next call.
            final CountDownLatch signal = new CountDownLatch(1);
            showNoticeAlert(activity, notice, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    signal.countDown();
                }
            });

            try {
                signal.await();
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString(), e);
            }
        } else {
            Log.e(TAG, "Unknown notice type: " + notice);
        }
    }

    /**
     * SERVICE returns at once and TEST only posts a toast, so neither waits; every other status
     * shows a dialog and blocks the caller until that dialog is dismissed.
     */
    public static void handleServiceStatus(final Activity activity, WmGateTypes.WmGateServiceStatus status, final WmGateClient gateClient) {
        Log.d(TAG, "handleServiceStatus: " + status);

        boolean isNormalService = (status == WM_GATE_SERVICE_SERVICE);

        boolean isDebugMode = (status == WM_GATE_SERVICE_TEST);

        if (isNormalService) {
            return;
        } else if (isDebugMode) {
            // The toast lists server zone, game code, game version, domain, market and SDK
            // version, one per line, using LxDRestaurant.getContext rather than the activity.
            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String info = "";
                    info += "ServerZone: " + LxWemeManager.SERVER_ZONE + "\n";
                    info += "GameCode: " + gateClient.getGameCode() + "\n";
                    info += "GameVersion: " + gateClient.getVersion() + "\n";
                    info += "Domain: " + gateClient.getGameDomain() + "\n";
                    info += "MarketCode: " + gateClient.getMarket() + "\n";
                    info += "Version: " + SdkManager.getSdkVersion();

                    Toast.makeText(LxDRestaurant.getContext(), info, Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            // One latch serves whichever dialog the branches below pick; its listener is passed
            // down to showAlertDialog, which attaches it even if the dialog has to wait behind
            // another one.
            final CountDownLatch signal = new CountDownLatch(1);

            DialogInterface.OnDismissListener dialogDismissedListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    signal.countDown();
                }
            };
            // The flags on the shared LxWemeManager instance are set before the dialog is built:
            // ESSENTIAL sets only m_bIsUpdateVersion, while RECOMMEND also sets m_bIsNextUpdate.
            if (status == WM_GATE_SERVICE_UPGRADE_ESSENTIAL) {
                LxWemeManager.ms_wemeManager.m_bIsUpdateVersion = true;
                showUpgradeEssentialAlert(activity, gateClient.getMarketUrl(), dialogDismissedListener);
            } else if (status == WM_GATE_SERVICE_UPGRADE_RECOMMEND) {
                LxWemeManager.ms_wemeManager.m_bIsUpdateVersion = true;
                LxWemeManager.ms_wemeManager.m_bIsNextUpdate = true;
                showUpgradeRecommendAlert(activity, gateClient.getVersion(), gateClient.getMarketUrl(), dialogDismissedListener);
            } else if (status == WM_GATE_SERVICE_FINISHED) {
                showServiceFinishedAlert(activity, dialogDismissedListener);
            } else if (status == WM_GATE_SERVICE_PREPARE) {
                showServiceInpreAlert(activity, dialogDismissedListener);
            } else {
                // Any status not matched above gets a dialog whose OK only dismisses, so the
                // caller resumes.
                showUnknownStatusAlert(activity, status, dialogDismissedListener);
            }

            // An interrupt ends the wait early and the method returns while the dialog is still
            // shown.
            try {
                signal.await();
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    public static void showNoticeAlert(final Activity activity, final WmGateNotice notice) {
        showNoticeAlert(activity, notice, null);
    }

    /**
     * The title reads as a notice heading and the message is the notice contents. A null notice
     * returns without showing anything and without calling onDismissListener. Clicking a button
     * also dismisses an AlertDialog, so either button leads to the dismiss listener.
     */
    public static void showNoticeAlert(final Activity activity, final WmGateNotice notice, DialogInterface.OnDismissListener onDismissListener) {
        Log.d(TAG, "showNoticeAlert: " + notice);
        if (notice == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);

        builder.setTitle("공지사항");
        builder.setMessage(notice.getContents());
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // The details button appears only for a non-empty link; it hands the link to
        // LxGateUtils.AppUtil.launchApp and closes the notice, releasing a waiting caller just as
        // OK does.
        final String detailLink = notice.getDetailLink();
        if (!TextUtils.isEmpty(detailLink)) {
            builder.setNegativeButton("자세히보기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Log.d(TAG, "detail link: " + detailLink);

                    LxGateUtils.AppUtil.launchApp(activity, detailLink);

                    dialogInterface.dismiss();
                }
            });
        }

        showAlertDialog(activity, builder, onDismissListener);
    }

    /**
     * Passes no dismiss listener, so nothing waits on this dialog; the log line runs after the
     * request is handed to showAlertDialog.
     */
    public static void showUpgradeEssentialAlert(final Activity activity, final String marketUrl) {
        showUpgradeEssentialAlert(activity, marketUrl, null);
        Log.d(TAG, "showUpgradeEssentialAlert marketUrl : " + marketUrl);
    }

    /**
     * Mandatory update: the single button opens marketUrl when it is non-empty and then ends the
     * game either way, so this dialog offers no way to keep playing.
     */
    public static void showUpgradeEssentialAlert(final Activity activity, final String marketUrl, DialogInterface.OnDismissListener onDismissListener) {
        Log.d(TAG, "showUpgradeEssentialAlert: " + marketUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        // A centered TextView replaces setMessage; the leading newlines push the text down inside
        // the view.
        TextView text = new TextView(activity);
        text.setText("\n\n\n 안정적인 서비스 이용을 위해\n최신버전으로 업데이트가 필요합니다.");
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        builder.setView(text);

        builder.setPositiveButton("업데이트 하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(marketUrl)) {
                    LxGateUtils.AppUtil.launchApp(activity, marketUrl);
                }

                // LxDRestaurant gets its own exitGame; any other activity is only finished.
                if (activity instanceof LxDRestaurant) {
                    LxDRestaurant LxDMainActivity = (LxDRestaurant) activity;
                    LxDMainActivity.exitGame();
                } else {
                    activity.finish();
                }
            }
        });

        showAlertDialog(activity, builder, onDismissListener);
    }

    public static void showUpgradeRecommendAlert(final Activity activity, String version, final String marketUrl) {
        showUpgradeRecommendAlert(activity, version, marketUrl, null);
    }

    /**
     * Optional update: the positive button means "later" and the negative one "update". Later
     * closes the dialog and calls LxWemeManager.onUpdateNext; update opens marketUrl when
     * non-empty and then ends the game.
     */
    public static void showUpgradeRecommendAlert(final Activity activity, String version, final String marketUrl, DialogInterface.OnDismissListener onDismissListener) {
        Log.d(TAG, "showUpgradeRecommendAlert: " + marketUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);

        TextView text = new TextView(activity);
        text.setText("\n\n\n 안정적인 서비스 이용을 위해\n최신버전으로 업데이트가 필요합니다.");
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        builder.setView(text);

        builder.setPositiveButton("나중에", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // When this dialog comes from handleServiceStatus, m_bIsNextUpdate is already set
                // before onUpdateNext runs.
                dialog.dismiss();
                LxWemeManager.ms_wemeManager.onUpdateNext();
            }
        });
        builder.setNegativeButton("업데이트 하기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(marketUrl)) {
                    LxGateUtils.AppUtil.launchApp(activity, marketUrl);
                }

                if (activity instanceof LxDRestaurant) {
                    LxDRestaurant LxDMainActivity = (LxDRestaurant) activity;
                    LxDMainActivity.exitGame();
                } else {
                    activity.finish();
                }
            }
        });

        showAlertDialog(activity, builder, onDismissListener);
    }

    public static void showServiceInpreAlert(final Activity activity) {
        showServiceInpreAlert(activity, null);
    }

    /**
     * Service-in-preparation dialog; its only button ends the game, and the click's automatic
     * dismissal still releases a waiting caller.
     */
    public static void showServiceInpreAlert(final Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

        Log.d(TAG, "showServiceInpreAlert");

        builder.setCancelable(false);

        TextView text = new TextView(activity);
        text.setText("\n\n\n서비스 준비 중입니다.");
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        builder.setView(text);

        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (activity instanceof LxDRestaurant) {
                    LxDRestaurant LxDMainActivity = (LxDRestaurant) activity;
                    LxDMainActivity.exitGame();
                } else {
                    activity.finish();
                }
            }
        });

        showAlertDialog(activity, builder, onDismissListener);
    }

    public static void showServiceFinishedAlert(final Activity activity) {
        showServiceFinishedAlert(activity, null);
    }

    /**
     * Service-ended dialog, built like the preparation one with a farewell text; its only button
     * ends the game.
     */
    public static void showServiceFinishedAlert(final Activity activity, DialogInterface.OnDismissListener onDismissListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

        Log.d(TAG, "showServiceFinishedAlert");

        builder.setCancelable(false);

        TextView text = new TextView(activity);
        text.setText("\n\n\n서비스가 종료되었습니다.\n그 동안 이용해주셔서 감사합니다.");
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        builder.setView(text);

        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (activity instanceof LxDRestaurant) {
                    LxDRestaurant LxDMainActivity = (LxDRestaurant) activity;
                    LxDMainActivity.exitGame();
                } else {
                    activity.finish();
                }
            }
        });

        showAlertDialog(activity, builder, onDismissListener);
    }

    public static void showUnknownStatusAlert(final Activity activity, WmGateTypes.WmGateServiceStatus status) {
        showUnknownStatusAlert(activity, status, null);
    }

    /**
     * Shows the status's toString so the raw value is visible; OK just closes the dialog and the
     * game keeps running.
     */
    public static void showUnknownStatusAlert(final Activity activity, WmGateTypes.WmGateServiceStatus status, DialogInterface.OnDismissListener onDismissListener) {
        Log.i(TAG, "Show Unknown Service Alert: " + status);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

        builder.setCancelable(false);

        TextView text = new TextView(activity);
        text.setText("Unknown Status: " + status);
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        builder.setView(text);

        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        showAlertDialog(activity, builder, onDismissListener);
    }

    /**
     * Only this overload sets m_bIsMaintenance, and it does so before the other overload's null
     * check, so the flag is set even when maintenance is null and no dialog appears.
     */
    public static void showMaintenanceAlert(final Activity activity, WmGateMaintenance maintenance) {

        LxWemeManager.ms_wemeManager.m_bIsMaintenance = true;

        showMaintenanceAlert(activity, maintenance, null);
    }

    /**
     * The message joins the reason, begin date and end date by string concatenation, so a null
     * field prints as "null". The only button ends the game. A null maintenance returns without
     * calling onDismissListener.
     */
    public static void showMaintenanceAlert(final Activity activity, WmGateMaintenance maintenance, DialogInterface.OnDismissListener onDismissListener) {
        Log.d(TAG, "showMaintenanceAlert: " + maintenance);

        if (maintenance == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);

        builder.setTitle("점검 공지");
        String msg = maintenance.getReason() + "\n\n시작 시간 " + maintenance.getBeginDate() + "\n종료 시간 " + maintenance.getEndDate();
        builder.setMessage(msg);
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (activity instanceof LxDRestaurant) {
                    LxDRestaurant LxDMainActivity = (LxDRestaurant) activity;
                    LxDMainActivity.exitGame();
                } else {
                    activity.finish();
                }
            }
        });

        showAlertDialog(activity, builder, onDismissListener);
    }

    /**
     * Builds and shows on the UI thread. If a dialog from this class is already showing, the new
     * one is shown once that one is dismissed, so its dismiss listener still runs.
     */
    private static void showAlertDialog(final Activity activity, final AlertDialog.Builder builder, final DialogInterface.OnDismissListener dismissListener) {
        // runOnUiThread runs the block inline when already on the UI thread and posts it
        // otherwise, so dialog state changes only on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (showLock) {
                    // Queueing wraps the current listener so it still runs first, then retries
                    // this request. Example: A is showing, then B and C arrive. B's wrapper calls
                    // A's listener and then shows B; C's wrapper calls B's wrapper and then
                    // retries C. When A is dismissed, B is created and shown, so C's retry finds B
                    // showing and waits behind it, giving the order A, B, C.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        Log.i(TAG, "Alert Dialog is already showing");
                        final DialogInterface.OnDismissListener shownListener = alertDismissListener;
                        alertDismissListener = new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (shownListener != null) {
                                    shownListener.onDismiss(dialogInterface);
                                }
                                showAlertDialog(activity, builder, dismissListener);
                            }
                        };
                        alertDialog.setOnDismissListener(alertDismissListener);
                        return;
                    }

                    // The dialog is created only now, at show time, so a queued builder becomes a
                    // dialog only after the one before it is gone.
                    alertDialog = builder.create();
                    alertDismissListener = dismissListener;

                    // With no listener the new dialog gets none and alertDismissListener is null,
                    // so a later queued request wraps nothing.
                    if (dismissListener != null) {
                        alertDialog.setOnDismissListener(dismissListener);
                    }
                    alertDialog.show();
                    Log.d(TAG, "Alert Dialog is showing");
                }
            }
        });
    }
}
