// Stand-in for the YouTube Android Player API: a view that plays no video. initialize reports
// success with a player that keeps the cued video and its position for real: the position runs
// with the clock while playing, and every video is taken to last ten minutes.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private static final int DURATION_MILLIS = 10 * 60 * 1000;

    private final Player player = new Player();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Answers later on the main thread, as the service does.
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationSuccess(this, player, false));
    }

    private static class Player implements YouTubePlayer {
        private String videoId;
        private int position;
        private long playingSince = -1;
        private PlaybackEventListener listener;

        @Override
        public void release() {
            pause();
            videoId = null;
        }

        @Override
        public void cueVideo(String videoId) {
            stop();
            this.videoId = videoId;
            position = 0;
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            cueVideo(videoId);
            position = Math.max(0, Math.min(timeMillis, DURATION_MILLIS));
            play();
        }

        @Override
        public void play() {
            if (videoId == null || isPlaying()) return;
            playingSince = SystemClock.uptimeMillis();
            if (listener != null) listener.onPlaying();
        }

        @Override
        public void pause() {
            if (!isPlaying()) return;
            position = getCurrentTimeMillis();
            playingSince = -1;
            if (listener != null) listener.onPaused();
        }

        private void stop() {
            if (!isPlaying()) return;
            playingSince = -1;
            if (listener != null) listener.onStopped();
        }

        @Override
        public boolean isPlaying() {
            return playingSince >= 0;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!isPlaying()) return position;
            return (int) Math.min(DURATION_MILLIS, position + SystemClock.uptimeMillis() - playingSince);
        }

        @Override
        public int getDurationMillis() {
            return videoId == null ? 0 : DURATION_MILLIS;
        }

        @Override
        public void seekToMillis(int timeMillis) {
            position = Math.max(0, Math.min(timeMillis, getDurationMillis()));
            if (isPlaying()) playingSince = SystemClock.uptimeMillis();
            if (listener != null) listener.onSeekTo(position);
        }

        @Override
        public void seekRelativeMillis(int milliSeconds) {
            seekToMillis(getCurrentTimeMillis() + milliSeconds);
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            this.listener = listener;
        }
    }
}
