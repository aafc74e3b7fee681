/*
 * Checks the intro video activity LxVideoPlay from both entry points: the engine's splash call and
 * the activity's playVideo. Every media source gets a 2000 ms length through Robolectric's
 * MediaPlayer shadow, so idling the main looper past that point ends playback. The tests read the
 * activity's own player by reflection to check its volume and state, and expect the activity to
 * finish at the end or on an error.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import host.AppHost;
import host.AppHostRunner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The intro video, played by LxVideoPlay until it ends or fails. */
@RunWith(AppHostRunner.class)
public class IntroVideoTest {
    /**
     * 2000 ms long with no preparation delay; the error test schedules its failure on this same
     * object.
     */
    private final ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(2000, 0);

    @Before
    public void launch() throws Exception {
        AppHost.launch();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> video);
    }

    /** Android starts the requested activity; the video plays. */
    private LxVideoPlay started() {
        // Both entry points ask Android to start the activity, so the test builds it from the
        // recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LxVideoPlay.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LxVideoPlay.class, intent).setup().get();
    }

    private static ShadowMediaPlayer player(LxVideoPlay activity) {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "m_mediaPlayer"));
    }

    @Test
    public void splashPlaysMutedAndClosesAtTheEnd() {
        LxCocos2dxGLSurfaceView.playKakaoSplash(true);
        LxVideoPlay activity = started();
        assertTrue(player(activity).isReallyPlaying());
        assertEquals(0f, player(activity).getLeftVolume(), 0f);
        assertFalse(activity.isFinishing());

        // Three seconds passes the 2000 ms end, so completion closes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playVideoHasSoundAndAFailureCloses() {
        // bMute is set explicitly here, so the full volume checked below does not depend on an
        // earlier call.
        LxVideoPlay.bMute = false;
        // The error at 500 ms comes before the 2000 ms end, so the one second of idling below
        // closes the activity through the error path rather than through completion.
        video.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        LxDRestaurant.ms_LxDRestaurant.playVideo();
        LxVideoPlay activity = started();
        assertEquals(1f, player(activity).getLeftVolume(), 0f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
