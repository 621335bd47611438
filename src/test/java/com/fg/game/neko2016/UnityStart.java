/*
 * Launches UnityPlayerActivity through Robolectric's full create, start and resume setup. It then
 * prints the strings collected in the static UnityPlayer.messages list, draws the window's decor
 * view into an ARGB bitmap and writes that bitmap as a PNG. The drawing relies on the native
 * graphics mode requested on the class.
 */
package com.fg.game.neko2016;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the Unity game's activity as the launcher does, prints the messages that Unity received
 * and saves the screen to target/unity.png. Run: mvn -q test -Dtest=UnityStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityStart {
    @Test
    public void start() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("Unity received:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  " + message);
        }

        View screen = activity.getWindow().getDecorView();
        // The width and height come from the layout done during setup(). Bitmap.createBitmap
        // rejects a zero size, so this capture has to follow a complete setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/unity.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
