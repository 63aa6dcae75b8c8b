// Stand-in for Cast's MediaInfo: the media a cast receiver is asked to load, as its Builder sets it.
package com.google.android.gms.cast;

import java.util.List;

public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    /**
     * This stub has no getters for the stream type, content type or media tracks, which the real
     * MediaInfo offers.
     */
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks;
    private long streamDuration = -1L;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    /** Stand-in only: for tests to read what was cast. */
    public String getContentId() {
        return contentId;
    }

    /** -1 when the sender does not know it. */
    public long getStreamDuration() {
        return streamDuration;
    }

    /** Stand-in only: for tests to read what was cast. */
    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            info.mediaTracks = mediaTracks;
            return this;
        }

        public Builder setStreamDuration(long streamDuration) {
            info.streamDuration = streamDuration;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
