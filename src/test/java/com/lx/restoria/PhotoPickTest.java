/*
 * Drives the photo pick the engine starts with PHOTO_PICK. The activity opens the gallery with
 * ACTION_PICK for images, then passes the picked file to a crop activity. The engine then hears
 * nativeOnPickPhoto with the final size, or nativeOnPickPhotoCanceled. The pick helper answers the
 * gallery with a red PNG of the given size written to the cache dir, and returns the crop request
 * that follows. The scaled results show the longer side brought down to 320 with the aspect ratio
 * kept.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import eu.janmuller.android.simplecropimage.CropImage;

import host.AppHost;
import host.AppHostRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Message 11009 picks a photo from the gallery, crops it and hands it to the engine. */
@RunWith(AppHostRunner.class)
public class PhotoPickTest {
    private LxDRestaurant activity;

    @Before
    public void launch() throws Exception {
        activity = AppHost.launch().get();
    }

    /** Plays the gallery: the engine's pick request is answered with a w x h image, or cancelled. */
    private ShadowActivity.IntentForResult pick(int width, int height, int resultCode) throws Exception {
        LxCocos2dxGLSurfaceView.sendJNIMessage(LxCocos2dxGLSurfaceView.PHOTO_PICK);
        AppHost.idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        // A real PNG file is written so the activity has something to decode, and its file uri is
        // passed back as the gallery result data.
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, resultCode, new Intent().setData(Uri.fromFile(picked)));
        // After a cancelled gallery no crop is started, so this returns null there, and the cancel
        // test ignores it.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aPickedPhotoIsCroppedToASquareOf320() throws Exception {
        ShadowActivity.IntentForResult crop = pick(640, 480, Activity.RESULT_OK);
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());

        // the crop activity runs and answers as Android would hand its result back
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // The crop activity's own result code and intent are fed back, so the size checked below
        // is the one CropImage produced.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());

        // A 640 x 480 pick ends as 320 x 320.
        assertEquals(Arrays.asList("nativeOnPickPhoto(320x320)"), AppHost.engineCalls());
    }

    @Test
    public void aLargerCropIsScaledToALongerSideOf320() throws Exception {
        ShadowActivity.IntentForResult crop = pick(1000, 333, Activity.RESULT_OK);
        // a crop app that keeps the full size: the game scales it down itself
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("image-path", crop.intent.getStringExtra("image-path")));
        // 1000 x 333 scaled by 320 / 1000 gives 320 x 106.56, and the fraction is dropped to 106.
        assertEquals(Arrays.asList("nativeOnPickPhoto(320x106)"), AppHost.engineCalls());
    }

    @Test
    public void cancelsAndAnUnreadablePickReportACancel() throws Exception {
        // Three paths lead to a cancel: a cancelled gallery, a cancelled crop, and a gallery
        // answer pointing at a file that does not exist.
        pick(10, 10, Activity.RESULT_CANCELED);
        ShadowActivity.IntentForResult crop = pick(10, 10, Activity.RESULT_OK);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

        LxCocos2dxGLSurfaceView.sendJNIMessage(LxCocos2dxGLSurfaceView.PHOTO_PICK);
        AppHost.idle();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such/photo.png")));

        assertEquals(Arrays.asList("nativeOnPickPhotoCanceled()", "nativeOnPickPhotoCanceled()", "nativeOnPickPhotoCanceled()"),
                AppHost.engineCalls());
    }
}
