/*
 * Boots RaceActivity at an 800x480 dp landscape size with ConfigServer running, then reports what
 * the screen holds. A marker request is sent through the same HttpClient, and the test waits up to
 * 20 s for its callback before reading any state. It then prints the screen and design sizes, the
 * current state, the view tree, and the pay and config values, and saves a PNG of the decor view.
 */
package com.raldador.race.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldador.http.HttpClient;
import com.raldador.http.HttpRequest;
import com.raldador.race.pay.RaldadorPay;
import com.raldador.tools.ConfigUtils;
import com.raldador.tools.ScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import racerconfig.ConfigServer;

/**
 * Starts the racing game in Robolectric with its stand-ins (the config server on loopback, the
 * engines and SDKs in stubs/), prints what the screen holds and saves target/race.png.
 * Run: mvn -q test -Dtest=RaceStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RaceStart {

	@Test
	public void start() throws Exception {
		// The server is started before the activity, so any configuration fetched during start-up
		// has an answer.
		ConfigServer.start();
		RaceActivity activity = Robolectric.buildActivity(RaceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		// Only the callback matters here: it counts down the latch whatever the response is.
		HttpClient.instance().sendHttpResquest(HttpRequest.create("http://127.0.0.1:1/", r -> {
			done.countDown();
			return false;
		}));
		// The result of await is ignored, so after 20 s the test reports whatever state it has
		// reached.
		done.await(20, TimeUnit.SECONDS);

		View root = activity.getWindow().getDecorView();
		System.out.println("Screen " + root.getWidth() + "x" + root.getHeight() + ", design size "
				+ ScreenManager.sharedScreenManager().getWidth() + "x"
				+ ScreenManager.sharedScreenManager().getHeight() + ", state "
				+ (activity.current_view == null ? "none" : activity.current_view.getClass().getSimpleName()));
		// Prints the content frame's view tree depth first, indenting each level by two more
		// spaces.
		print(activity.findViewById(android.R.id.content), "  ");
		System.out.println("Pay channel " + RaldadorPay.PAY_TYPE + "; config answer: swindle="
				+ ConfigUtils.SWINDLE_CUSTOMER + " mm_official=" + ConfigUtils.MM_OFFICAL
				+ " pop_gift_delay=" + ConfigUtils.POP_GIFT_DELAY);

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/race.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/race.png");
	}

	/**
	 * Each view gets one line with its class, its laid-out size and, for a TextView, its text in
	 * quotes. The children of a ViewGroup then follow in index order.
	 */
	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
				+ view.getHeight() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
