/*
 * Checks DraftImage.save, which stores a draft's image in the app's own storage and records the
 * result in path. A bitmap is written as a JPEG under the files directory, a local file is copied
 * once, and a URL not marked local gets no path. setUp hands the Robolectric application to
 * AppContext, and the test uses that application's files and cache directories. Native graphics
 * mode makes bitmaps really encode and decode.
 */
package com.elmetia.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.elmetia.core.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A draft's images are saved to files of the app's own before the draft is kept and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftImageTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.set(context);
    }

    @Test
    public void pickedBitmapIsSavedAsJpeg() throws Exception {
        DraftImage image = new DraftImage();
        // 8x6 rather than square, so the width and height checks would catch swapped dimensions.
        image.bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        image.bitmap.eraseColor(Color.RED);
        image.save();
        byte[] jpeg = Files.readAllBytes(new File(image.path).toPath());
        // Checks the second byte of the JPEG start-of-image marker, showing the file is a JPEG
        // rather than another format.
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(8, saved.getWidth());
        assertEquals(6, saved.getHeight());
        // The saved file must sit under the app's files directory, not the cache directory the
        // source file in the next test comes from.
        assertTrue(image.path.startsWith(context.getFilesDir().getPath()));
    }

    @Test
    public void localImageIsCopiedAndRemoteOneIsLeft() throws Exception {
        File picked = new File(context.getCacheDir(), "picked.jpg");
        // Five arbitrary bytes, not a real image, so matching them afterwards shows a
        // byte-for-byte copy with no re-encoding.
        byte[] bytes = {1, 2, 3, 4, 5};
        FileOutputStream out = new FileOutputStream(picked);
        out.write(bytes);
        out.close();

        DraftImage local = new DraftImage();
        local.url = picked.getPath();
        local.local = true;
        local.save();
        // A path different from the source means the file was copied rather than referenced in
        // place.
        assertNotEquals(picked.getPath(), local.path);
        assertArrayEquals(bytes, Files.readAllBytes(new File(local.path).toPath()));
        String path = local.path;
        // Saving again leaves path unchanged, so a draft saved twice does not get a second copy.
        local.save();
        assertEquals(path, local.path);

        DraftImage remote = new DraftImage();
        remote.url = "http://example.invalid/a.jpg";
        // local stays at its default of false, so save makes no file and path remains null.
        remote.save();
        assertNull(remote.path);
    }
}
