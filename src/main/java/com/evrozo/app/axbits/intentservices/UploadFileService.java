/*
 * Uploads a file to the server in numbered parts, sending a small thumbnail version first and then
 * the full content. onHandleIntent reads the path, attachment id and ResultReceiver from the
 * intent and creates the thread pool. It then calls uploadFile, which picks one of the three
 * thumbnail methods by hasAction and MIME type. Each method splits its bytes into chunks and hands
 * each chunk to the pool as a Runnable that retries its request until the server answers with the
 * success action. Progress counts live in two shared atomic counters, and WallState.isActive is
 * checked again and again to detect a cancel.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.ApiActions;
import unnamed.AppPrefs;
import unnamed.ByteUtils;
import unnamed.FileUtils;
import unnamed.Hasher;
import unnamed.ImageUtils;
import unnamed.JsonDownloader;
import unnamed.RequestEncoder;
import unnamed.ResponseKeys;
import unnamed.ServerConfig;
import unnamed.WallState;

/**
 * Each intent runs on the single IntentService worker thread, so the blocking waits and sleeps
 * below stall only that thread, and intents are handled one after another while the parts of one
 * intent go to the pool.
 */
public class UploadFileService extends IntentService {
    /**
     * The name passed to super names the IntentService worker thread.
     */
    public UploadFileService() {
        super(UploadFileService.class.getName());
    }

    /**
     * Counts parts of the main file that the server has acknowledged. Pool threads increment it,
     * which is why it is atomic. uploadFile resets it to 0 and waits until it equals the part
     * total.
     */
    public final AtomicLong uploadedParts = new AtomicLong();
    /**
     * Counts acknowledged thumbnail parts. Each thumbnail method resets it to 0 before sending, so
     * it only holds a count for the thumbnail currently in flight.
     */
    public final AtomicLong sentParts = new AtomicLong();
    /**
     * Stays null until onHandleIntent creates the pool. Every upload method calls execute on it,
     * so calling them before that point fails.
     */
    public ExecutorService executor = null;

    /**
     * Returns the live counter object rather than a snapshot, so callers see later increments made
     * by pool threads.
     */
    public static AtomicLong getSentParts(UploadFileService service) {
        return service.sentParts;
    }

    /**
     * Returns the live main-file counter, with the same sharing as getSentParts.
     */
    public static AtomicLong getUploadedParts(UploadFileService service) {
        return service.uploadedParts;
    }

    /**
     * Takes the extension from the path and maps it through the platform MimeTypeMap. For example,
     * "/sdcard/a.jpg" gives "jpg" and then "image/jpeg". The result is null when the map knows no
     * type for the extension, and callers test for null before using startsWith.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Uploads the thumbnail first and waits for it, then streams the main content in parts and
     * waits until every part is acknowledged. Finally it sends a completion request and posts the
     * result through resultReceiver. It returns the completion response, or null when the code
     * failed before that response arrived.
     */
    public JSONObject uploadFile(final String filePath, final String attachmentId, final ResultReceiver resultReceiver,
                                 boolean hasAction) {
        InputStream fileStream = null;
        JSONObject jsonObject = null;

        try {
            String mimeType = getMimeType(filePath);
            String fileSize;
            byte[] buffer;

            // The branch decides both which thumbnail is uploaded and how the main bytes are read.
            // hasAction wins over the MIME type. Non-video files without a known type fall to the
            // last branch and are treated like images.
            if (hasAction) {
                uploadScaledPhoto(filePath, attachmentId);
                buffer = ImageUtils.toBytes(filePath);
            } else if (mimeType != null && mimeType.startsWith("image/")) {
                uploadScaledImage(filePath, attachmentId);
                buffer = ImageUtils.toBytes(filePath);
            } else if ((mimeType != null && mimeType.startsWith("video/")) || filePath.toLowerCase().endsWith(".mp4")
                    || filePath.toLowerCase().endsWith(".3gp")) {
                uploadVideoThumbnail(filePath, attachmentId);
                // For video the main content is the raw file bytes, whereas every other branch
                // takes its bytes from ImageUtils.toBytes.
                buffer = FileUtils.readFileBytes(new File(filePath));
            } else {
                uploadScaledImage(filePath, attachmentId);
                buffer = ImageUtils.toBytes(filePath);
            }

            // The whole file is held in memory. The stream below only serves to cut the buffer
            // into chunk-sized reads.
            fileSize = String.valueOf(buffer.length);
            fileStream = new ByteArrayInputStream(buffer);

            // Files that would give fewer than 30 large chunks are sent in small chunks
            int totalParts = (int) (Long.parseLong(fileSize) / 30840);
            int chunkSize;

            if (totalParts < 30) {
                chunkSize = 1028;
                totalParts = (int) (Long.parseLong(fileSize) / chunkSize);
            } else {
                chunkSize = 30840;
            }

            // Integer division drops the partial last chunk, so a remainder adds one part. In the
            // example above, 100,000 − 97 × 1,028 = 284 bytes, giving 98 parts in total. The final
            // wait compares against this total, so it must match the number of reads below.
            if (Long.parseLong(fileSize) % chunkSize > 0) {
                totalParts = totalParts + 1;
            }

            // The buffer is refilled on every read, so any data a Runnable needs must be copied
            // out before the next read.
            byte[] output = new byte[chunkSize];
            int partNumber = 0;
            int next;
            // Reset before any part is queued, because the counter survives from earlier intents
            // on the same service instance.
            uploadedParts.set(0);

            // This outer Bundle carries only the final completion message. Each retry attempt in
            // the Runnables builds its own Bundle.
            final Bundle data = new Bundle();

            do {
                // read returns up to chunkSize bytes, fewer for the last chunk, and -1 once the
                // buffer is used up. An empty file therefore queues no parts, its total is 0, the
                // wait below ends at once, and the completion is sent with code 666.
                next = fileStream.read(output);

                if (next > 0) {
                    partNumber = partNumber + 1;

                    // Arrays.copyOf trims the chunk to the bytes actually read and detaches it
                    // from the shared buffer. The Runnable encodes it later on another thread,
                    // after output may already hold the next chunk.
                    final String blob = ByteUtils
                            .decodeBytesDefault(Hasher
                                    .encode(Arrays.copyOf(output, next)));

                    // Checked before each part is queued, so a cancel stops new parts from being
                    // submitted. Parts already queued check again themselves.
                    if (WallState.isActive(attachmentId)) {
                        // The anonymous Runnable can only capture effectively final locals, so the
                        // loop variables are copied per part.
                        final int finalChunkSize = next;
                        final int finalPartNumber = partNumber;
                        final int finalTotalParts = totalParts;

                        Runnable r = new Runnable() {

                            @Override
                            public void run() {
                                // Reused across retries of the same part. put replaces the earlier
                                // value for each key, so every attempt sends identical fields.
                                JSONObject requestBody = new JSONObject();
                                boolean stop = false;

                                do {
                                    // A fresh Bundle for each attempt hides the outer data, so a
                                    // retry's progress or error message never shares a Bundle with
                                    // another part or with the completion message.
                                    Bundle data = new Bundle();
                                    if (stop) {
                                        break;
                                    }

                                    // Re-checked on every attempt, so a part stuck retrying
                                    // notices a cancel within one 5-second wait.
                                    if (WallState.isActive(attachmentId)) {
                                        try {
                                            requestBody.put("ATTACHMENT_ID", attachmentId);
                                            requestBody.put("DATA", blob);
                                            requestBody.put("SIZE", String.valueOf(finalChunkSize));
                                            requestBody.put("PART_NO", String.valueOf(finalPartNumber));
                                            requestBody.put("FLAG", "NORMAL");

                                            // Spaces and line breaks are removed from the encoded
                                            // request before it is appended to the upload URL as a
                                            // single string.
                                            final String requestUrl = RequestEncoder
                                                    .encode(requestBody).replaceAll(" ", "")
                                                    .replaceAll("\n", "");
                                            // Any exception from the fetch or from reading ACTION
                                            // jumps to the catch below, which reports an error and
                                            // retries the whole attempt.
                                            JSONObject response = JsonDownloader.fetchJson(ServerConfig
                                                    .getUploadFileUrl() + requestUrl);

                                            String action = response.getString(ResponseKeys.ACTION);

                                            // A reply whose ACTION is anything other than the
                                            // success action makes the same request go out again,
                                            // one second apart, with no limit. Only an exception
                                            // leaves this loop early.
                                            while (!action.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                                                response = JsonDownloader.fetchJson(ServerConfig
                                                        .getUploadFileUrl() + requestUrl);

                                                action = response.getString(ResponseKeys.ACTION);
                                                Thread.sleep(1000);
                                            }

                                            response.getJSONObject(ResponseKeys.RESULT);

                                            // Incremented only after a success reply, so the
                                            // counter counts acknowledged parts, not submitted
                                            // ones.
                                            uploadedParts.incrementAndGet();

                                            JSONObject progressDialog = new JSONObject();

                                            // Example: with 98 parts, 49 acknowledgements give 49
                                            // / 98 × 100 = 50.0. Parts finish out of order, but
                                            // the counter only grows, so the reported value never
                                            // falls.
                                            double percentage = (uploadedParts.get() * 1.0)
                                                    / (finalTotalParts * 1.0) * 100;

                                            // Progress is held at 99 until the completion step
                                            // posts 101.0. The last part's acknowledgement
                                            // therefore never reads as a finished upload.
                                            if (percentage >= 100) {
                                                percentage = 99;
                                            }

                                            progressDialog.put("ATTACHMENT_ID",
                                                    attachmentId);
                                            progressDialog.put("TAG_PERCENTAGE",
                                                    percentage);

                                            data.putSerializable("result",
                                                    progressDialog.toString());
                                            // Progress and error messages both use code 1100 and
                                            // put their JSON string under "result". The receiver
                                            // tells them apart by the TAG_PERCENTAGE or ERROR key.
                                            resultReceiver.send(1100, data);

                                            // Setting stop ends the do-while, so this part is done
                                            // and its pool thread is freed.
                                            stop = true;
                                        } catch (Exception e) {
                                            try {
                                                JSONObject error = new JSONObject();
                                                error.put("ERROR", true);
                                                data.putSerializable("result", error.toString());
                                                resultReceiver.send(1100, data);

                                                try {
                                                    Thread.sleep(5000);
                                                } catch (InterruptedException e1) {
                                                    e1.printStackTrace();
                                                }
                                            } catch (Exception ex) {
                                                JSONObject error = new JSONObject();
                                                try {
                                                    error.put("ERROR", true);
                                                } catch (JSONException ex1) {
                                                    ex1.printStackTrace();
                                                }
                                                data.putSerializable("result", error.toString());
                                                resultReceiver.send(1100, data);
                                                ex.printStackTrace();

                                                try {
                                                    Thread.sleep(5000);
                                                } catch (InterruptedException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        // The pool stops accepting new tasks, but parts already
                                        // running or queued still run and each leaves through this
                                        // branch.
                                        executor.shutdown();
                                        break;
                                    }
                                } while (stop == false);
                            }
                        };

                        // Up to 20 parts run at once. The loop returns at once to read the next
                        // chunk, so all parts are queued well before they finish.
                        executor.execute(r);
                    } else {
                        // On cancel, shutting down the pool and setting next to -2 ends the read
                        // loop without submitting further chunks.
                        executor.shutdown();
                        next = -2;
                    }
                }
            } while (next > 0);

            // Blocks the worker thread until every part is acknowledged, or until the attachment
            // stops being active. That covers a cancel during upload, since parts on that path
            // never increment the counter.
            while (uploadedParts.get() != totalParts) {
                if (!WallState.isActive(attachmentId)) {
                    break;
                }

                Thread.sleep(1000);
            }

            // Cancel path: the server is told with a request that has FLAG NORMAL but no DATA or
            // PART_NO. It is repeated until it goes through, 50 seconds apart.
            if (!WallState.isActive(attachmentId)) {
                final JSONObject cancel = new JSONObject();
                cancel.put("FLAG", "NORMAL");
                cancel.put("ATTACHMENT_ID", attachmentId);

                final String url = RequestEncoder
                        .encode(cancel);

                boolean abort = false;

                do {
                    try {
                        JsonDownloader.fetchJson(ServerConfig
                                .getUploadFileUrl() + url);
                        abort = true;
                    } catch (Exception e) {
                        Thread.sleep(50000);
                        e.printStackTrace();
                    }
                } while (abort == false);

                // Thrown on purpose so control lands in the outer catch. There, no 666 is sent
                // because the attachment is no longer active, and the stream is closed in finally.
                throw new Exception("Cancelled");
            } else {
                // The completion message uses 666 when no main part was acknowledged, as for an
                // empty file, and 1100 otherwise.
                int rc = 666;

                if (uploadedParts.get() != 0) {
                    rc = 1100;
                }

                // The completion request carries the file extension under COMPLETED, plus ACTION
                // true for intents that had the ACTION extra.
                final JSONObject completeUploadPost = new JSONObject();
                completeUploadPost.put("ATTACHMENT_ID", attachmentId);

                if (hasAction) {
                    completeUploadPost.put("ACTION", true);
                }

                completeUploadPost.put("COMPLETED",
                        FileUtils.getFileExtension(filePath));

                final String postData = RequestEncoder
                        .encode(completeUploadPost);
                // Its response is what uploadFile returns and what onHandleIntent inspects. If
                // this fetch throws, jsonObject stays null and the outer catch sends 666.
                jsonObject = JsonDownloader.fetchJson(ServerConfig
                        .getUploadFileUrl() + postData);
                String downloadUrl = null;
                String thumbnailUrl = null;
                String action = jsonObject.getString(ResponseKeys.ACTION);

                // Both URLs are filled only when the reply's ACTION is the success action.
                // Otherwise they stay null in the message below.
                if (action.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                    JSONObject result = jsonObject.getJSONObject(ResponseKeys.RESULT);

                    thumbnailUrl = result.getString("DOWNLOAD_URL");
                    downloadUrl = result.getString("DOWNLOAD_URL");
                }

                JSONObject updateUploadedFile = new JSONObject();
                // 101.0 lies above any progress value, since progress is capped at 99, so the
                // receiver can tell completion apart from progress.
                updateUploadedFile.put("TAG_PERCENTAGE", 101.0);
                updateUploadedFile.put("DOWNLOAD_URL", downloadUrl);
                updateUploadedFile.put("THUMB_URL", thumbnailUrl);
                updateUploadedFile.put("ATTACHMENT_ID", attachmentId);
                data.putSerializable("result", updateUploadedFile.toString());

                resultReceiver.send(rc, data);
            }
        } catch (Exception e) {
            // Any failure ends here, including a thumbnail method or file read that throws, a
            // failed completion request, and the deliberate "Cancelled".
            try {
                jsonObject.put("STATUS", false);
            } catch (Exception e1) {
                // jsonObject is still null when no completion response was received
            }
            // A failure tells the screen; a cancel does not, the screen has already moved on.
            if (WallState.isActive(attachmentId)) {
                resultReceiver.send(666, new Bundle());
            }

            e.printStackTrace();
        } finally {
            // Closing runs on every path out of the try, whether it succeeded, failed or was
            // cancelled.
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // May be null, or may be the completion response with STATUS false when a later step
        // failed.
        return jsonObject;
    }

    /**
     * Uploads the ImageUtils.scalePath(filePath, 128) version of the image in THUMB_KEY parts. It
     * blocks until every queued part is acknowledged or the attachment stops being active, and
     * reports no progress to the receiver.
     */
    public void uploadScaledImage(final String filePath, final String attachmentId) throws Exception {
        final String resize = ImageUtils.scalePath(filePath, 128);
        final byte[] buffer = ImageUtils.toBytes(resize);
        final String fileSize = String.valueOf(buffer.length);
        final InputStream fileStream = new ByteArrayInputStream(buffer);

        // Same sizing as the main upload. Example: 20,000 bytes / 30,840 = 0, so 1,028-byte chunks
        // are used. 20,000 / 1,028 = 19 remainder 468, giving 20 parts.
        int chunkSize = 30840;
        int totalParts = (int) (Long.parseLong(fileSize) / 30840);

        if (totalParts < 30) {
            chunkSize = 1028;
            totalParts = (int) (Long.parseLong(fileSize) / 1028);
        }

        if (Long.parseLong(fileSize) % chunkSize > 0) {
            totalParts = totalParts + 1;
        }

        byte[] output = new byte[chunkSize];
        int partNumber = 0;
        int next;
        // Shared with the other thumbnail methods. Only one of them runs per uploadFile call, so
        // resetting here is enough.
        sentParts.set(0);

        do {
            next = fileStream.read(output);

            if (next > 0) {
                partNumber = partNumber + 1;

                // The copy detaches the chunk from the reused buffer, as in uploadFile.
                final String blob = ByteUtils
                        .decodeBytesDefault(Hasher
                                .encode(Arrays.copyOf(output, next)));

                final int finalChunkSize = next;
                final int finalPartNumber = partNumber;
                final int finalTotalParts = totalParts;

                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        JSONObject requestBody = new JSONObject();
                        boolean stop = false;

                        try {
                            do {
                                // Checked on every attempt, so a part that is retrying switches to
                                // the cancel path.
                                if (WallState.isActive(attachmentId)) {
                                    try {
                                        requestBody
                                                .put("ATTACHMENT_ID", attachmentId);
                                        requestBody.put("DATA", blob);
                                        requestBody.put("SIZE",
                                                String.valueOf(finalChunkSize));
                                        requestBody.put("PART_NO",
                                                String.valueOf(finalPartNumber));
                                        // The THUMB_KEY flag, in place of NORMAL, is what
                                        // separates thumbnail parts from main-file parts with the
                                        // same ATTACHMENT_ID and PART_NO.
                                        requestBody.put("FLAG", ApiActions.THUMB_KEY);

                                        final String requestUrl = RequestEncoder
                                                .encode(requestBody).replaceAll(" ", "")
                                                .replaceAll("\n", "");
                                        JSONObject response = JsonDownloader
                                                .fetchJson(ServerConfig
                                                        .getUploadFileUrl() + requestUrl);

                                        String action = response.getString(ResponseKeys.ACTION);

                                        // Same unbounded one-second polling as the main parts,
                                        // until the reply's ACTION is the success action.
                                        while (!action.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                                            response = JsonDownloader.fetchJson(ServerConfig
                                                    .getUploadFileUrl() + requestUrl);

                                            action = response.getString(ResponseKeys.ACTION);
                                            Thread.sleep(1000);
                                        }

                                        response.getJSONObject(ResponseKeys.RESULT);
                                        // Incremented only after success. The wait at the end of
                                        // this method compares this counter with the number of
                                        // parts queued.
                                        sentParts.incrementAndGet();
                                        JSONObject progressDialog = new JSONObject();

                                        double percentage = (sentParts.get() * 1.0)
                                                / (finalTotalParts * 1.0) * 100;

                                        progressDialog.put("ATTACHMENT_ID", attachmentId);
                                        progressDialog.put("TAG_PERCENTAGE", percentage);

                                        // The part is finished and its thread is released.
                                        stop = true;
                                    } catch (Exception e) {
                                        JSONObject error = new JSONObject();
                                        error.put("ERROR", true);

                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Every part that finds the attachment inactive sends its own
                                    // THUMB_KEY cancel request. Several parts running at once can
                                    // therefore each send one.
                                    final JSONObject cancel = new JSONObject();
                                    cancel.put("FLAG", ApiActions.THUMB_KEY);
                                    cancel.put("ATTACHMENT_ID", attachmentId);

                                    final String url = RequestEncoder
                                            .encode(cancel);

                                    boolean abort = false;

                                    // The cancel request is repeated back to back with no pause
                                    // until one call returns without throwing.
                                    do {
                                        try {
                                            JsonDownloader.fetchJson(ServerConfig
                                                    .getUploadFileUrl() + url);
                                            abort = true;
                                        } catch (Exception e) {
                                            // retried until the cancel request goes through
                                        }
                                    } while (abort == false);

                                    // Leaves the retry loop through the outer catch, which ends
                                    // this Runnable after a 5-second wait.
                                    throw new Exception("Cancelled");
                                }
                            } while (stop == false);
                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                };

                // Queues the part on the shared pool and reads on without waiting.
                executor.execute(r);
            }
        } while (next > 0);

        // The wait is against partNumber, the count of parts actually queued, rather than
        // totalParts. A cancel ends it through the isActive test, because cancelled parts never
        // increment sentParts.
        while (sentParts.get() != partNumber && WallState.isActive(attachmentId)) {
            Thread.sleep(1000);
        }
    }

    /**
     * Used when the intent had the ACTION extra. Its steps match uploadScaledImage: the scaled 128
     * version, THUMB_KEY parts on the shared pool, and a blocking wait on sentParts.
     */
    public void uploadScaledPhoto(final String filePath, final String attachmentId) throws Exception {
        final String resize = ImageUtils.scalePath(filePath, 128);
        final byte[] buffer = ImageUtils.toBytes(resize);
        final String fileSize = String.valueOf(buffer.length);
        final InputStream fileStream = new ByteArrayInputStream(buffer);

        // Chunk sizing follows the same 30-part rule as the other methods.
        int chunkSize = 30840;
        int totalParts = (int) (Long.parseLong(fileSize) / 30840);

        if (totalParts < 30) {
            chunkSize = 1028;
            totalParts = (int) (Long.parseLong(fileSize) / 1028);
        }

        if (Long.parseLong(fileSize) % chunkSize > 0) {
            totalParts = totalParts + 1;
        }

        byte[] output = new byte[chunkSize];
        int partNumber = 0;
        int next;
        // Reset before queueing, since a previous thumbnail upload may have left a count in this
        // counter.
        sentParts.set(0);

        do {
            next = fileStream.read(output);

            if (next > 0) {
                partNumber = partNumber + 1;

                // Copied for the same reason as in uploadScaledImage: the buffer is reused by the
                // next read.
                final String blob = ByteUtils
                        .decodeBytesDefault(Hasher
                                .encode(Arrays.copyOf(output, next)));

                final int finalChunkSize = next;
                final int finalPartNumber = partNumber;
                final int finalTotalParts = totalParts;

                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        JSONObject requestBody = new JSONObject();
                        boolean stop = false;

                        try {
                            do {
                                // Active attachments send the part, and inactive ones take the
                                // cancel branch below.
                                if (WallState.isActive(attachmentId)) {
                                    try {
                                        requestBody
                                                .put("ATTACHMENT_ID", attachmentId);
                                        requestBody.put("DATA", blob);
                                        requestBody.put("SIZE",
                                                String.valueOf(finalChunkSize));
                                        requestBody.put("PART_NO",
                                                String.valueOf(finalPartNumber));
                                        requestBody.put("FLAG", ApiActions.THUMB_KEY);

                                        final String requestUrl = RequestEncoder
                                                .encode(requestBody).replaceAll(" ", "")
                                                .replaceAll("\n", "");
                                        JSONObject response = JsonDownloader
                                                .fetchJson(ServerConfig
                                                        .getUploadFileUrl() + requestUrl);

                                        String action = response.getString(ResponseKeys.ACTION);

                                        while (!action.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                                            response = JsonDownloader.fetchJson(ServerConfig
                                                    .getUploadFileUrl() + requestUrl);

                                            action = response.getString(ResponseKeys.ACTION);
                                            Thread.sleep(1000);
                                        }

                                        // The success reply's RESULT object must exist. If it is
                                        // missing the call throws, and the part is retried.
                                        response.getJSONObject(ResponseKeys.RESULT);
                                        sentParts.incrementAndGet();
                                        JSONObject progressDialog = new JSONObject();

                                        double percentage = (sentParts.get() * 1.0)
                                                / (finalTotalParts * 1.0) * 100;

                                        progressDialog.put("ATTACHMENT_ID", attachmentId);
                                        progressDialog.put("TAG_PERCENTAGE", percentage);

                                        stop = true;
                                    } catch (Exception e) {
                                        // Failures are retried after 5 seconds with nothing posted
                                        // to the receiver.
                                        JSONObject error = new JSONObject();
                                        error.put("ERROR", true);

                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Each part that sees the inactive state sends its own
                                    // THUMB_KEY cancel.
                                    final JSONObject cancel = new JSONObject();
                                    cancel.put("FLAG", ApiActions.THUMB_KEY);
                                    cancel.put("ATTACHMENT_ID", attachmentId);

                                    final String url = RequestEncoder
                                            .encode(cancel);

                                    boolean abort = false;

                                    do {
                                        try {
                                            JsonDownloader.fetchJson(ServerConfig
                                                    .getUploadFileUrl() + url);
                                            abort = true;
                                        } catch (Exception e) {
                                            // retried until the cancel request goes through
                                        }
                                    } while (abort == false);

                                    // Caught just below, where this Runnable ends after a 5-second
                                    // wait.
                                    throw new Exception("Cancelled");
                                }
                            } while (stop == false);
                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                };

                // All parts are queued before any wait, so up to 20 can be in flight.
                executor.execute(r);
            }
        } while (next > 0);

        // Ends once all queued parts are acknowledged or the attachment is no longer active.
        while (sentParts.get() != partNumber && WallState.isActive(attachmentId)) {
            Thread.sleep(1000);
        }
    }

    /**
     * Builds a full-screen frame with the platform ThumbnailUtils, scales it with
     * ImageUtils.scaleBitmap passing 256, and uploads the result in THUMB_KEY parts like the image
     * thumbnails.
     */
    public void uploadVideoThumbnail(final String filePath, final String attachmentId) throws Exception {
        final Bitmap source = ThumbnailUtils.createVideoThumbnail(filePath,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        final Bitmap resize = ImageUtils.scaleBitmap(source, 256);

        // The thumbnail bytes, not the video, are what gets chunked here. The video itself is read
        // later in uploadFile.
        final byte[] buffer = ImageUtils.toBytes(resize);
        final String fileSize = String.valueOf(buffer.length);
        final InputStream fileStream = new ByteArrayInputStream(buffer);

        // The 30-part rule again picks between 30,840-byte and 1,028-byte chunks.
        int chunkSize = 30840;
        int totalParts = (int) (Long.parseLong(fileSize) / 30840);

        if (totalParts < 30) {
            chunkSize = 1028;
            totalParts = (int) (Long.parseLong(fileSize) / 1028);
        }

        if (Long.parseLong(fileSize) % chunkSize > 0) {
            totalParts = totalParts + 1;
        }

        byte[] output = new byte[chunkSize];
        int partNumber = 0;
        int next;
        // Reset so that the final wait counts only this thumbnail's parts.
        sentParts.set(0);

        do {
            next = fileStream.read(output);

            if (next > 0) {
                partNumber = partNumber + 1;

                // The copy holds exactly the bytes read for this part.
                final String blob = ByteUtils
                        .decodeBytesDefault(Hasher
                                .encode(Arrays.copyOf(output, next)));

                final int finalChunkSize = next;
                final int finalPartNumber = partNumber;
                final int finalTotalParts = totalParts;

                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        JSONObject requestBody = new JSONObject();
                        boolean stop = false;

                        try {
                            do {
                                // Checked on every attempt, as in the other thumbnail methods.
                                if (WallState.isActive(attachmentId)) {
                                    try {
                                        requestBody
                                                .put("ATTACHMENT_ID", attachmentId);
                                        requestBody.put("DATA", blob);
                                        requestBody.put("SIZE",
                                                String.valueOf(finalChunkSize));
                                        requestBody.put("PART_NO",
                                                String.valueOf(finalPartNumber));
                                        requestBody.put("FLAG", ApiActions.THUMB_KEY);

                                        final String requestUrl = RequestEncoder
                                                .encode(requestBody).replaceAll(" ", "")
                                                .replaceAll("\n", "");
                                        JSONObject response = JsonDownloader
                                                .fetchJson(ServerConfig
                                                        .getUploadFileUrl() + requestUrl);

                                        String action = response.getString(ResponseKeys.ACTION);

                                        // The same request is polled until the reply's ACTION is
                                        // the success action.
                                        while (!action.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                                            response = JsonDownloader.fetchJson(ServerConfig
                                                    .getUploadFileUrl() + requestUrl);

                                            action = response.getString(ResponseKeys.ACTION);
                                            Thread.sleep(1000);
                                        }

                                        response.getJSONObject(ResponseKeys.RESULT);
                                        // This counter advances only after success, which is what
                                        // the final wait relies on.
                                        sentParts.incrementAndGet();
                                        JSONObject progressDialog = new JSONObject();

                                        double percentage = (sentParts.get() * 1.0)
                                                / (finalTotalParts * 1.0) * 100;

                                        progressDialog.put("ATTACHMENT_ID", attachmentId);
                                        progressDialog.put("TAG_PERCENTAGE", percentage);

                                        stop = true;
                                    } catch (Exception e) {
                                        JSONObject error = new JSONObject();
                                        error.put("ERROR", true);

                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else {
                                    // A THUMB_KEY cancel is sent by each part that sees the
                                    // attachment inactive.
                                    final JSONObject cancel = new JSONObject();
                                    cancel.put("FLAG", ApiActions.THUMB_KEY);
                                    cancel.put("ATTACHMENT_ID", attachmentId);

                                    final String url = RequestEncoder
                                            .encode(cancel);

                                    boolean abort = false;

                                    do {
                                        try {
                                            JsonDownloader.fetchJson(ServerConfig
                                                    .getUploadFileUrl() + url);
                                            abort = true;
                                        } catch (Exception e) {
                                            // retried until the cancel request goes through
                                        }
                                    } while (abort == false);

                                    // Ends this Runnable through the outer catch.
                                    throw new Exception("Cancelled");
                                }
                            } while (stop == false);
                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                };

                // Queued on the pool set up by onHandleIntent.
                executor.execute(r);
            }
        } while (next > 0);

        // Returns to uploadFile only when the thumbnail is fully acknowledged or the attachment is
        // inactive. Either way, uploadFile then goes on to read the main content.
        while (sentParts.get() != partNumber && WallState.isActive(attachmentId)) {
            Thread.sleep(1000);
        }
    }

    /**
     * Runs on the IntentService worker thread. It reads the extras, creates the pool, runs the
     * upload to its end, and then shuts the pool down.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // A new pool of 20 threads is created for each intent, and shut down when it ends. Up to
        // 20 parts upload at once and may finish out of order, so the server tells them apart by
        // PART_NO. The upload methods below need this field set before they run.
        executor = Executors.newFixedThreadPool(20);

        // The extras keys FILE_PATH, ATTACHMENT_ID and RESULT_RECEIVER must be present. A null
        // path or id would fail inside uploadFile and end in its catch.
        final String filePath = intent.getExtras().getString("FILE_PATH");
        final String attachmentId = intent.getExtras().getString("ATTACHMENT_ID");
        final String fileSize = intent.getExtras().getString("FILE_SIZE");
        // Only the presence of the ACTION extra matters, not its value. It selects
        // uploadScaledPhoto and adds ACTION true to the completion request.
        boolean hasAction = intent.hasExtra("ACTION");

        // Every progress, error and completion message for this attachment goes through this
        // receiver.
        final ResultReceiver resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");

        // Blocks until the upload finishes, fails or is cancelled, because uploadFile waits on the
        // part counters.
        final JSONObject jsonObject = uploadFile(filePath, attachmentId, resultReceiver, hasAction);

        // A null result means no completion response arrived, and a response without ACTION is
        // skipped.
        if (jsonObject != null && jsonObject.has(ResponseKeys.ACTION)) {
            try {
                final String action = jsonObject.getString(ResponseKeys.ACTION);

                AppPrefs appPrefs = new AppPrefs(AppContext.getContext());

                if (action.equalsIgnoreCase(ApiActions.SUCCESS_ACTION)) {
                    jsonObject.getJSONObject(ResponseKeys.RESULT);
                } else if (action.equalsIgnoreCase(ApiActions.FAILURE_ACTION)) {
                }
            } catch (final Exception ex) {
            }
        }
        // shutdown does not stop tasks that are running or queued, so parts still retrying keep
        // the pool's threads alive until they finish or see the cancel. Calling it after the
        // cancel path has already shut the pool down has no further effect.
        executor.shutdown();
    }
}
