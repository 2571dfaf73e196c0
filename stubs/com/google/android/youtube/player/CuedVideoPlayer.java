// Part of the YouTube player stand-in: a player that keeps the cued video id and plays nothing.
package com.google.android.youtube.player;

final class CuedVideoPlayer implements YouTubePlayer {
    private String videoId;
    private boolean released;

    @Override
    public void cueVideo(String videoId) {
        if (released) throw new IllegalStateException("This YouTubePlayer has been released");
        this.videoId = videoId;
    }

    @Override
    public void release() {
        released = true;
    }

    String getVideoId() { return videoId; }
}
