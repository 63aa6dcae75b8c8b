// Stand-in for the multiple_media_picker library's Gallery: lists the device's pictures and videos and returns the chosen paths.
package com.erikagtierrez.multiple_media_picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extras read: "title" (the screen's title) and "maxSelection" (how many may be chosen; no limit
 * when absent). Lists the image and video files under the public Pictures, Movies and DCIM
 * folders, newest first. "Done" returns RESULT_OK with the chosen absolute paths in the "result"
 * String ArrayList extra; Back returns RESULT_CANCELED.
 */
public class Gallery extends Activity {

    private static final String MEDIA_NAME = "(?i).+\\.(jpe?g|png|gif|webp|bmp|heic|mp4|3gp|mkv|webm|mov)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        final int maxSelection = getIntent().getIntExtra("maxSelection", Integer.MAX_VALUE);
        final List<File> files = new ArrayList<>();
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES,
                Environment.DIRECTORY_DCIM}) {
            collect(Environment.getExternalStoragePublicDirectory(folder), files);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }

        final ListView list = new ListView(this);
        list.setChoiceMode(maxSelection == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // Each row here shows only a file name with a check box, unlike the library, which shows
        // thumbnails of the pictures and videos.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > maxSelection) {
                    list.setItemChecked(position, false);
                }
            }
        });
        TextView empty = new TextView(this);
        empty.setText("No pictures or videos on this device");
        list.setEmptyView(empty);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    if (list.isItemChecked(i)) {
                        chosen.add(files.get(i).getAbsolutePath());
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", chosen));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(empty);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(done);
        setContentView(layout);
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (child.getName().matches(MEDIA_NAME)) {
                files.add(child);
            }
        }
    }
}
