package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Applies the configured post-processor to an already loaded bitmap, then hands the result on for
 * display labelled as coming from the memory cache.
 */
public final class PostProcessRunnable implements Runnable {

	public final LoadEngine loadTask;
	public final Bitmap bitmap;
	public final LoadingInfo loadingInfo;
	public final Handler handler;

	public PostProcessRunnable(LoadEngine loadTask, Bitmap bitmap, LoadingInfo loadingInfo, Handler handler) {
		this.loadTask = loadTask;
		this.bitmap = bitmap;
		this.loadingInfo = loadingInfo;
		this.handler = handler;
	}

	@Override
	public void run() {
		Logger.debug("PostProcess image before displaying [%s]", loadingInfo.imageKey);
		// No null check here, so the options must carry a post-processor.
		Bitmap processedBitmap = loadingInfo.options.getPostProcessor().process(bitmap);
		DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(processedBitmap, loadingInfo, loadTask, LoadedFrom.MEMORY_CACHE);
		// The sync flag and handler are passed through, leaving the choice of thread to runTask.
		ImageEngine.runTask(displayBitmapTask, loadingInfo.options.isSyncLoading(), handler, loadTask);
	}
}
