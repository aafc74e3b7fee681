package com.lx.restoria.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lx.restoria.LxDRestaurant;
import com.lx.restoria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the game needs, asked one at a time. LxDRestaurant.onRequestPermissionsResult
 * moves PERMISSION_INDEX on after each grant and, on a denial, asks again or calls
 * showRequestAgainDialog.
 */
public class LxPermissionUtil {
    public static final int PERMISSION_REQUEST_CODE = 90000;

    /** Set when the player leaves for the settings screen, so onResume checks once more. */
    public static boolean m_bResumeCheckPermission = false;
    /** Index in m_listPermissions of the permission being asked. */
    public static int PERMISSION_INDEX = 0;
    public static List<String> m_listPermissions = new ArrayList<String>();

    public static void setPermissions() {
        m_listPermissions.clear();
        PERMISSION_INDEX = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            m_listPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            m_listPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            m_listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Skips the permissions already granted and asks for the next one. With none left, native
     * code is told on the GL thread and the index starts over.
     */
    public static void permissionsCheck() {
        Activity activity = LxDRestaurant.ms_LxDRestaurant;
        while (PERMISSION_INDEX < m_listPermissions.size()
                && ContextCompat.checkSelfPermission(activity, m_listPermissions.get(PERMISSION_INDEX)) == PackageManager.PERMISSION_GRANTED) {
            PERMISSION_INDEX += 1;
        }
        if (PERMISSION_INDEX >= m_listPermissions.size()) {
            PERMISSION_INDEX = 0;
            LxDRestaurant.m_glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    LxDRestaurant.nativePermissionsCheckResult();
                }
            });
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[] { m_listPermissions.get(PERMISSION_INDEX) }, PERMISSION_REQUEST_CODE);
    }

    /**
     * For a permission denied with "don't ask again": explains why it is needed and offers the
     * app's settings screen. Either way the check runs again on the next resume.
     */
    public static void showRequestAgainDialog() {
        final Activity activity = LxDRestaurant.ms_LxDRestaurant;
        String message = activity.getString(R.string.PERMISSION_REQ_POPUP_REQUIRED) + "\n"
                + activity.getString(getDescription(m_listPermissions.get(PERMISSION_INDEX)));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.PERMISSION_REQ_POPUP_TITLE);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.request_permissions_config, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                m_bResumeCheckPermission = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                m_bResumeCheckPermission = true;
            }
        });
        builder.show();
    }

    private static int getDescription(String permission) {
        if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            return R.string.PERMISSION_REQ_POPUP_NOTIFICATIONS;
        } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            return R.string.PERMISSION_REQ_POPUP_IMAGE;
        }
        return R.string.PERMISSION_REQ_POPUP_ACCCESS_STORAGE;
    }
}
