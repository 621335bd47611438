/*
 * A Robolectric run used as a tool rather than a check. It starts CommunityServer, points
 * RequestHelper at it, seeds SampleData, and turns on any switches named in the system properties.
 * It then starts ElmeTia from a bare activity, optionally shows a chosen page, and builds the
 * BaseActivity that ElmeTia asked to start. Finally it prints the visible texts of that window and
 * saves it as a PNG. The server URL is set before anything sends a request, and the page is shown
 * before the window is built so that the window opens on it.
 */
package com.elmetia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.model.FeatureGate;
import com.elmetia.network.RequestHelper;
import com.elmetia.open.ElmeTia;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.widget.BasePage;
import com.lanvotec.MainLooper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Opens the community window as the game does, against the community server's stand-in with the
 * sample community (SampleData), prints
 * the texts on the screen and saves it to target/community.png. The system property "page" names
 * a page class (a constructor (Context, Intent, HashMap) or (Context, Intent)) to show first, and
 * "switches" the host's switches to turn on, as Class.field under com.elmetia.core (a boolean or a
 * Config.Switch). Run: mvn -q test -Dtest=CommunityStart [-Dpage=com.elmetia.x.Page]
 * [-Dswitches=Config.moreGamesEnabled,config.CommunityConfig.enabled]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityStart {
    @Test
    public void start() throws Exception {
        CommunityServer server = CommunityServer.start();
        RequestHelper.setServerUrl(server.getUrl());
        SampleData.seed(server);
        // With no property set, the default yields one empty name, which isEmpty skips. Commas
        // with nothing between them are skipped the same way.
        for (String name : System.getProperty("switches", "").split(",")) {
            if (!name.isEmpty()) {
                int dot = name.lastIndexOf('.');
                // Splits at the last dot. "Config.moreGamesEnabled" gives class
                // com.elmetia.core.Config and field moreGamesEnabled, and
                // "config.CommunityConfig.enabled" gives com.elmetia.core.config.CommunityConfig
                // and enabled. A name without a dot makes substring(0, -1) throw. getField finds
                // public fields only.
                Field field = Class.forName("com.elmetia.core." + name.substring(0, dot)).getField(name.substring(dot + 1));
                if (field.getType() == boolean.class) {
                    // The field is static, so null serves as the receiver.
                    field.setBoolean(null, true);
                } else {
                    // Any other type is treated as an object holding a public boolean field
                    // "enabled". The static field's current value is read and its enabled flag set
                    // to true.
                    field.getType().getField("enabled").setBoolean(field.get(null), true);
                }
            }
        }
        // A bare Activity plays the host game; setup takes it through create, start and resume.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // ElmeTia is started from the game activity, so any window it opens is recorded as that
        // activity's started intent and read back below.
        ElmeTia.startWithAppKey(game, "YOUR_ELMETIA_APP_KEY", "YOUR_ELMETIA_APP_SECRET");
        // Lets start-up work run on the main looper before a page is chosen.
        MainLooper.runFor(500);

        String pageClass = System.getProperty("page", "");
        if (!pageClass.isEmpty()) {
            Class<?> type = Class.forName(pageClass);
            BasePage page;
            try {
                // Tries the (Context, Intent, HashMap) constructor first and falls back to
                // (Context, Intent) only on NoSuchMethodException. Any other reflective failure
                // ends the run.
                page = (BasePage) type.getConstructor(android.content.Context.class, Intent.class, HashMap.class)
                        .newInstance(game, new Intent(), new HashMap<String, Object>());
            } catch (NoSuchMethodException e) {
                page = (BasePage) type.getConstructor(android.content.Context.class, Intent.class)
                        .newInstance(game, new Intent());
            }
            IntentHelper.showPage(page);
        }
        // The window is built from the intent ElmeTia started, so it receives that intent's
        // extras. If nothing was started, a plain BaseActivity intent is used instead.
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        ActivityController<BaseActivity> window = Robolectric.buildActivity(BaseActivity.class,
                started != null ? started : new Intent(game, BaseActivity.class)).setup();
        // Gives the window's queued work, including its requests to the server, a longer run than
        // start-up before the screen is read.
        MainLooper.runFor(3000);

        View screen = window.get().getWindow().getDecorView();
        System.out.println("Community window:");
        printTexts(screen);
        // The bitmap takes the decor view's current size. A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/community.png");
        // The stream is closed even if compress fails. The target directory must already exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth first and skips every subtree that is not VISIBLE, including INVISIBLE
     * ones. Each non-empty text is printed indented by two spaces. Buttons and edit fields are
     * TextViews, so their labels and contents are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
