/*
 * Describes one image of a draft and stores it. save writes the picked bitmap, or copies the local
 * file or content uri, into the app's draft_images folder and points path at the result.
 * toJsonString and fromJSON round-trip everything but the bitmap, so a restored draft keeps its
 * path and url.
 */
package com.elmetia.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.lanvotec.util.KTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image of a draft, or a picked photo. url is what a view shows (a remote url, or a local path
 * or uri when local is true); path is the local file that is uploaded, made by save().
 */
public class DraftImage implements CellData, JsonModel, JsonConvertible {
    public String path;
    public String url;
    public boolean local;
    public Bitmap bitmap;
    public String title;

    @Override
    public String getId() {
        // Returns the saved path when there is one, else the url, so a save can change the id.
        return TextUtils.isEmpty(path) ? url : path;
    }

    /**
     * Makes path a file of the app's own: the picked bitmap as JPEG, or a copy of the local url.
     * Does nothing when path already names a file, or when there is neither.
     */
    public void save() throws IOException {
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return;
        }
        // There is nothing to write: no bitmap, and no local url to copy.
        if (bitmap == null && !(local && !TextUtils.isEmpty(url))) {
            return;
        }
        File dir = new File(AppContext.getContext().getFilesDir(), "draft_images");
        dir.mkdirs();
        // createTempFile gives each save a new unique name that starts with image and ends with
        // .jpg.
        File file = File.createTempFile("image", ".jpg", dir);
        OutputStream out = new FileOutputStream(file);
        try {
            if (bitmap != null) {
                // The bitmap is used in preference to the url; JPEG quality is 90 of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                Uri uri = Uri.parse(url);
                // A url without a scheme is a plain file path. One with a scheme, such as
                // content:, is opened through the content resolver.
                InputStream in = uri.getScheme() == null ? new FileInputStream(url)
                        : AppContext.getContext().getContentResolver().openInputStream(uri);
                try {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which stops the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
        // Set only after both streams are closed, so an IOException leaves path as it was.
        path = file.getAbsolutePath();
    }

    /**
     * The form that fromJSON(null, string) reads back; the bitmap is not kept.
     */
    @Override
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("path", path);
            json.put("url", url);
            json.put("local", local);
            json.put("title", title);
        } catch (JSONException e) {
            KTLog.e("DraftImage", "toJsonString failed", e);
        }
        return json.toString();
    }

    /**
     * Reads obj, or else the string that toJsonString wrote.
     */
    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj == null && !TextUtils.isEmpty(jsonString)) {
            try {
                obj = new JSONObject(jsonString);
            } catch (JSONException e) {
                KTLog.e("DraftImage", "fromJSON failed", e);
            }
        }
        if (obj != null) {
            // Missing keys give null rather than "". This matches toJsonString, since putting a
            // null value leaves the key out.
            path = obj.optString("path", null);
            url = obj.optString("url", null);
            local = obj.optBoolean("local");
            title = obj.optString("title", null);
        }
    }
}
