package com.anythink.expressad.foundation.media;

import android.media.MediaPlayer;

/**
 * <p>Holds a MediaPlayer, starts preparing it asynchronously and tracks whether it is prepared.</p>
 */
public final class MediaPlayerController {

    Object lock = new Object();

    private MediaPlayer mediaPlayer;

    private volatile MediaPlayer.OnPreparedListener preparedListener;

    private volatile boolean prepareRequested;

    private volatile boolean prepared = false;

    private String dataSource;

    /**
     * Attach the mediaplayer and begin to prepare it asynchronously
     *
     * @param player the mediaplayer attached
     * @param path   the data source kept with the player
     */
    public final void attachPlayer(MediaPlayer player, String path) {
        this.mediaPlayer = player;
        this.dataSource = path;
        // This is set before prepareAsync starts, so it means preparation was asked for, not that
        // it succeeded.
        prepareRequested = true;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                // Taking the lock means a setPreparedListener call either finishes before this
                // block or waits until it is done, so the callback never sees a half-swapped
                // listener.
                synchronized (lock) {
                    prepared = true;

                    if (preparedListener != null) {
                        preparedListener.onPrepared(mp);
                    }

                }
            }
        });
        // Any throwable from prepareAsync is passed on to the caller; prepared stays false and no
        // callback fires, while prepareRequested is already true.
        try {
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * @return <code>true</code> once a player has been attached and preparation was started
     */
    private boolean isPrepareRequested() {
        synchronized (lock) {
            return prepareRequested;
        }
    }

    /**
     * @return <code>true</code> once the attached mediaplayer has reported that it is prepared.
     * @see MediaPlayer#prepareAsync()
     */
    public final boolean isPrepared() {

        synchronized (lock) {
            return prepared;
        }
    }

    /**
     * A listener set after preparation has finished is not called.
     */
    public final void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        synchronized (lock) {
            this.preparedListener = preparedListener;
        }
    }

    private String getDataSource() {
        return dataSource;
    }

    public final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
