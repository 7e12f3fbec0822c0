/*
 * Callback contract for player events: playback completion, errors, idle, start and preparation;
 * ad start, error and completion; seek start and end with positions; plus a stream restart
 * request.
 */
package com.zalvomex.exo2player;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface PlayerListener {

    void onPlayerComplete();

    void onPlayerError(ExoPlaybackException error);

    void onPlayerIdle();

    void onPlayerStarted();

    void onPlayerPrepared();

    void onPlayerAdStarted();

    void onPlayerAdError(String error);

    void onPlayerAdCompleted();

    void onSeekStarted(long position);

    void onSeekCompleted(long position);

    void restartStream();
}
