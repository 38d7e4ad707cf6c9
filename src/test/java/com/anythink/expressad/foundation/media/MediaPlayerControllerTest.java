/*
 * Robolectric tests that pin down how the controller reports a MediaPlayer's preparation:
 * preparation completes only once the shadow main looper has run past the emulated delay, only the
 * listener set most recently before completion is called, and an exception from an invalid prepare
 * call reaches the caller and leaves the controller unprepared.
 */
package com.anythink.expressad.foundation.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.media.MediaPlayer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {

    /**
     * JUnit creates a new test instance for each test method, so every test starts with a fresh
     * controller.
     */
    private final MediaPlayerController controller = new MediaPlayerController();

    private MediaPlayer playerWithSource() throws Exception {
        // MediaInfo takes a 1000 ms duration and a 10 ms preparation delay, which is why each test
        // idles the main looper for 10 ms to let preparation finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 10));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip.mp4");
        return player;
    }

    @Test
    public void reportsPreparedOnlyAfterThePlayerIsPrepared() throws Exception {
        MediaPlayer player = playerWithSource();
        controller.attachPlayer(player, "clip.mp4");
        assertFalse(controller.isPrepared());
        ShadowLooper.idleMainLooper(10, MILLISECONDS);
        assertTrue(controller.isPrepared());
        assertSame(player, controller.getMediaPlayer());
    }

    @Test
    public void callsOnlyTheNewestListenerSetBeforePreparation() throws Exception {
        List<String> calls = new ArrayList<>();
        MediaPlayer player = playerWithSource();
        controller.setPreparedListener(mp -> calls.add("old"));
        controller.attachPlayer(player, "clip.mp4");
        controller.setPreparedListener(mp -> calls.add(mp == player ? "new" : "other"));
        ShadowLooper.idleMainLooper(10, MILLISECONDS);
        // This listener is set after preparation has already fired, so the second idle must not
        // add "late".
        controller.setPreparedListener(mp -> calls.add("late"));
        ShadowLooper.idleMainLooper(10, MILLISECONDS);
        assertEquals(List.of("new"), calls);
    }

    @Test
    public void passesOnAPrepareAsyncFailureAndStaysUnprepared() {
        MediaPlayer player = new MediaPlayer();
        // EMULATE makes the shadow behave like a real player, so an invalid call on a player with
        // no data source throws IllegalStateException.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertThrows(IllegalStateException.class, () -> controller.attachPlayer(player, null));
        ShadowLooper.idleMainLooper(10, MILLISECONDS);
        assertFalse(controller.isPrepared());
    }
}
