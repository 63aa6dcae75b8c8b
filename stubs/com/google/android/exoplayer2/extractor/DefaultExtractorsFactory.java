// Stand-in for ExoPlayer 2.4's DefaultExtractorsFactory: nothing is decoded here, so it makes no extractors.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
