/*
 * Produces upload bytes either straight from a file or from a re-encoded image. scalePath decodes
 * the file, shrinks it with scaleBitmap, compresses it with toBytes(Bitmap) and writes the result
 * into WallState.cacheDir. The returned path can then be read with toBytes(String).
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The bytes the upload sends: a file's own bytes, or a scaled-down copy of an image.
 */
public class ImageUtils {

    /** The file's bytes exactly as stored, so they match the MD5 and size sent beforehand. */
    public static byte[] toBytes(String path) throws IOException {
        return FileUtils.readFileBytes(new File(path));
    }

    /** The bitmap as a JPEG. */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90 of 100. The image is re-encoded even when scaleBitmap returned the source
        // unchanged, so the copy's bytes differ from the original file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Writes a copy of the image at path, no side longer than maxPx, as a JPEG into the cache
     * directory and returns the copy's path.
     */
    public static String scalePath(String path, int maxPx) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            throw new IOException("Not an image: " + path);
        }
        // The name holds maxPx and the source's file name, so scaling the same image to the same
        // size again overwrites the earlier copy.
        File scaled = new File(WallState.cacheDir, "scaled_" + maxPx + "_" + new File(path).getName() + ".jpg");
        OutputStream out = new FileOutputStream(scaled);
        try {
            out.write(toBytes(scaleBitmap(source, maxPx)));
        } finally {
            // Closed in finally so a failed write does not leave the stream open; a partly written
            // file stays in place.
            out.close();
        }
        return scaled.getAbsolutePath();
    }

    /**
     * Keeps the proportions; a bitmap already small enough comes back as it is, and a null source
     * (no frame could be taken) gives null.
     */
    public static Bitmap scaleBitmap(Bitmap source, int maxPx) {
        if (source == null) {
            return null;
        }
        int longest = Math.max(source.getWidth(), source.getHeight());
        // A longest side equal to maxPx counts as small enough, and such a bitmap is returned as
        // the same object, not a copy.
        if (longest <= maxPx) {
            return source;
        }
        // Integer arithmetic: 4000x3000 with maxPx 1000 gives 1000x750, while a 4000x2 strip gives
        // height 0, which Math.max raises to 1.
        int width = Math.max(1, source.getWidth() * maxPx / longest);
        int height = Math.max(1, source.getHeight() * maxPx / longest);
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
