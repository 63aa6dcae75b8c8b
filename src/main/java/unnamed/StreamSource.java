/*
 * Holds an InputStream and a ParcelFileDescriptor, set once in the constructor and exposed through
 * getters. The constructor does not check either for null.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * Holds an {@link java.io.InputStream} and a {@link android.os.ParcelFileDescriptor}.
 */
public class StreamSource {
    public final InputStream stream;
    public final ParcelFileDescriptor fileDescriptor;

    public StreamSource(InputStream stream, ParcelFileDescriptor fileDescriptor) {
        this.stream = stream;
        this.fileDescriptor = fileDescriptor;
    }

    public ParcelFileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public InputStream getStream() {
        return stream;
    }
}
