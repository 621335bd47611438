// Stand-in for the A5 2D game engine's XTool (a vendor library that no registry serves): it holds
// the activity and its root layout, and opens game files from the assets.
package a5game.common;

import android.app.Activity;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

public class XTool {

	private static Activity activity = null;
	private static FrameLayout layout = null;

	public static void init(Activity a, FrameLayout root) {
		activity = a;
		layout = root;
	}

	public static InputStream open(String path) throws IOException {
		return activity.getAssets().open(path);
	}
}
