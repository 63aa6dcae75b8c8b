package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base disk cache.
 *
 */
public abstract class BaseDiskCache implements DiskCache {
	public static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	/**
	 * 100 is the highest quality; PNG is lossless and ignores this value.
	 */
	protected static final int DEFAULT_COMPRESS_QUALITY = 100;

	public final File cacheDir;
	public final File reserveCacheDir;
	public final FileNameGenerator fileNameGenerator;

	public int bufferSize = DEFAULT_BUFFER_SIZE;

	public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
	public int compressQuality = DEFAULT_COMPRESS_QUALITY;

	/**
	 * @param cacheDir         Directory for file caching.
	 * @param reserveCacheDir  null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
	 * @param fileNameGenerator Name generator for cached files
	 */
	public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
		if (cacheDir == null) {
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException("fileNameGenerator argument must be not null");
		}

		this.cacheDir = cacheDir;
		this.reserveCacheDir = reserveCacheDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		File imageFile = buildFile(imageUri);
		// Writes go to a .tmp sibling that is renamed only on success, so the final file never
		// holds a partial image.
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
		boolean savedSuccessfully = false;
		try {
			savedSuccessfully = bitmap.compress(compressFormat, compressQuality, os);
		} finally {
			// Closed before the rename so all buffered bytes reach the file.
			StreamUtils.closeQuietly(os);
			// A failed rename counts as a failed save, and the temp file is then deleted.
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		// Recycled on every normal return, saved or not, so callers must not use the bitmap
		// afterwards.
		bitmap.recycle();
		return savedSuccessfully;
	}

	@Override
	public boolean saveStream(String imageUri, InputStream stream, StreamUtils.ProgressCallback progressCallback)
			throws IOException {
		File imageFile = buildFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		boolean loaded = false;
		// The outer finally also removes the temp file when opening the stream or copying throws.
		try {
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
			try {
				loaded = StreamUtils.copyWithProgress(stream, os, progressCallback, bufferSize);
			} finally {
				StreamUtils.closeQuietly(os);
			}
		} finally {
			// A false copy result or failed rename both leave loaded false and delete the temp
			// file.
			if (loaded && !tmpFile.renameTo(imageFile)) {
				loaded = false;
			}
			if (!loaded) {
				tmpFile.delete();
			}
		}
		return loaded;
	}

	/**
	 * Returns file object (not null) for incoming parameters. Falls back to the reserve directory when the
	 * cache directory can't be created.
	 */
	public File buildFile(String imageUri) {
		String fileName = fileNameGenerator.generate(imageUri);
		File dir = cacheDir;
		// The reserve directory is used only when the primary neither exists nor can be created;
		// if both fail, the primary path is returned anyway and writes to it fail.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
				dir = reserveCacheDir;
			}
		}
		return new File(dir, fileName);
	}

	@Override
	public File get(String imageUri) {
		// Does not check that the file exists, and may create the cache directory.
		return buildFile(imageUri);
	}
}
