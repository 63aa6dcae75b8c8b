// Stand-in for Cast's MediaTrack: one track of a cast item, as its Builder sets it.
package com.google.android.gms.cast;

public class MediaTrack {

    public static final int TYPE_VIDEO = 3;
    public static final int SUBTYPE_NONE = 0;

    /**
     * This stub has no getters, so the id, type and fields the Builder sets cannot be read back,
     * unlike the real MediaTrack.
     */
    private final long id;
    private final int type;
    private String name;
    private int subtype;
    private String contentId;
    private String language;

    MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public static class Builder {
        private final MediaTrack track;

        public Builder(long trackId, int trackType) {
            track = new MediaTrack(trackId, trackType);
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
