/*
 * Bridges the SDK's picker config to the system content picker. onCreate launches
 * ACTION_GET_CONTENT for images. onActivityResult gathers the returned URIs, copies up to maxCount
 * of them into cache/images and finishes with the copied files' paths. config is read again from
 * the launching Intent on every creation.
 */
package com.obmevio.android.utility.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.imageselector.config.ImageSelectorConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the user pick images with the system picker, copies each one into the cache and
 * returns their paths under "result".
 */
public class ImageSelectorActivity extends Activity {

    private ImageSelectorConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ImageSelectorConfig) getIntent().getSerializableExtra("EXTRA_CONFIG");
        // The picker is launched only on a fresh start; a recreated activity just waits for the
        // pending result.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect);
            startActivityForResult(Intent.createChooser(intent, config.title), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            // With multiple selection the URIs arrive as ClipData, while a single pick may come
            // only through getData(), so both are checked, ClipData first.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }

        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // The limit counts successful copies only. A URI that fails to copy takes no slot,
            // e.g. with maxCount 2 and the first of three copies failing, the second and third are
            // returned.
            if (paths.size() >= config.maxCount) {
                break;
            }
            String path = copyToCache(uri, paths.size());
            if (path != null) {
                paths.add(path);
            }
        }
        // An empty result is reported as RESULT_CANCELED, whether the user backed out or every
        // copy failed, and it still carries an empty list under result.
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        finish();
    }

    private String copyToCache(Uri uri, int index) {
        // The extension comes from the content type's MIME mapping; when none is found the file
        // gets jpg.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File folder = new File(getCacheDir(), "images");
        folder.mkdirs();
        // The timestamp plus the result index keeps names apart within one pick, e.g.
        // <millis>_0.png and <millis>_1.jpg.
        File file = new File(folder, System.currentTimeMillis() + "_" + index + "." + (extension == null ? "jpg" : extension));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getPath();
        } catch (IOException e) {
            Log.e(WGSDK.TAG, "copy image failed: " + uri, e);
            return null;
        }
    }
}
