/*
 * Stream helpers: a buffered copy that asks an optional callback after each chunk whether to go
 * on, a drain that reads a stream to its end and closes it, and a close that swallows errors.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provide stream workflow utilities
 *
 */
public final class StreamUtils {

	private static final int BUFFER_SIZE = 32 * 1024; // 32 Kb

	/**
	 * Copy one stream to another
	 */
	public static boolean copyWithProgress(InputStream is, OutputStream os, ProgressCallback listener,
								int bufferSize) throws IOException {
		int current = 0;
		// available() only estimates the bytes readable without blocking, so total is an estimate
		// and progress can pass it.
		int total = is.available();
		if (total <= 0) {
			total = 512000; // 500 Kb fallback when the size is unknown
		}
		byte[] bytes = new byte[bufferSize];
		// The callback is asked once with progress 0 before any read; the caller keeps ownership
		// of both streams, which are not closed here.
		if (isCopyCancelled(listener, 0, total)) {
			return false;
		}
		int count;

		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);
			current += count;
			if (isCopyCancelled(listener, current, total)) {
				return false;
			}
		}
		os.flush();
		return true;
	}



	public static boolean isCopyCancelled(ProgressCallback listener, int current, int total) {
		if (listener != null && !listener.shouldContinue(current, total)) {
			// A stop request is honoured only below 75 percent: with total 512000, stopping at
			// 300000 bytes (58) ends the copy, while at 400000 bytes (78) it is ignored.
			if (current * 100 / total < 75) {
				return true;
			}
		}
		return false;
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception ee) {
			// Ignore
		}
	}

	/**
	 * Reads and closes input stream
	 *
	 * @param is Input stream
	 */
	public static void drain(InputStream is) {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
				// drain
			}
		} catch (IOException ignored) {
		} finally {
			closeQuietly(is);
		}
	}

	/**
	 * A listener for copying stream
	 */
	public static interface ProgressCallback {


		public boolean shouldContinue(int progress, int total);
	}
}
