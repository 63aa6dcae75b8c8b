/*
 * Deletes app-private files whose last-modified time is before a cutoff. onHandleIntent takes the
 * current activity's files directory, and deleteOlderThan walks it recursively, removing old
 * regular files while leaving every directory in place.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.File;

import unnamed.App;

public class DeleteOlderFilesService extends IntentService {


    public DeleteOlderFilesService() {
        super(DeletePostService.class.getName());
    }

    /**
     * age is an absolute epoch-millisecond cutoff, not a duration, and a file modified exactly at
     * the cutoff is kept.
     */
    public void deleteOlderThan(File directory, Long age) {
        if (directory.isDirectory()) {
            for (File child : directory.listFiles())
                deleteOlderThan(child, age);
        } else {
            if (directory.lastModified() < age) {
                directory.delete();
            }
        }
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        File dir = App.getCurrentActivity().getFilesDir();
        // files not modified within the last 24 hours are removed
        deleteOlderThan(dir, System.currentTimeMillis() - 86400000L);
    }
}
