package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Decodes a bitmap from a source.
 */
public interface BitmapDecoder {

    /**
     * Decodes the bitmap from the given source and returns it.
     *
     * @param src the source to decode
     * @return the decoded bitmap
     * @throws IOException when there are I/O errors
     */
    Bitmap decode(DecodeSource src) throws IOException;

}
