/*
 * Runs under Robolectric and checks three things: that ConfigUtils sets its flags from
 * ConfigServer's answer for GAME_ID, that TextureCache3D loads a texture once and purges
 * TextureManager, and that Debug.logToServer reports only when RaldadorPay.PAY_TYPE is 32. Before
 * each test, ConfigServer answers "0", and the answer is reset to "0" afterwards because it is
 * static and shared by all tests. Config requests finish off the test thread, so each check first
 * calls awaitRequests.
 */
package com.raldador.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.a5game.lib.A5Lib;
import com.raldador.http.HttpClient;
import com.raldador.http.HttpRequest;
import com.raldador.race.app.RaceActivity;
import com.raldador.race.pay.RaldadorPay;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import racerconfig.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {

	/**
	 * The key whose answer the tests set; changing it changes the flags, so ConfigUtils asks for
	 * this id.
	 */
	private static final String GAME_ID = "10086";

	@Before
	public void startServer() throws Exception {
		ConfigServer.start();
		ConfigServer.setAnswer(GAME_ID, "0");
	}

	@After
	public void restoreServer() {
		ConfigServer.setAnswer(GAME_ID, "0");
	}

	/**
	 * Requests run one after another, off the calling thread, so when this one has finished, the
	 * earlier ones have too.
	 */
	private static void awaitRequests() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final Thread[] on = new Thread[1];
		// Nothing needs to answer at this address; all that matters is that the callback runs
		// after the requests already queued.
		HttpClient.instance().sendHttpResquest(HttpRequest.create("http://127.0.0.1:1/", r -> {
			on[0] = Thread.currentThread();
			done.countDown();
			return false;
		}));
		// Fails after 20 seconds instead of hanging when the callback never runs.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// The ordering argument holds only if the callback ran on the request thread.
		assertNotSame(Thread.currentThread(), on[0]);
	}

	/**
	 * SWINDLE_CUSTOMER is always the opposite of the other two flags, so one boolean sets all
	 * three.
	 */
	private static void setFlags(boolean swindle) {
		ConfigUtils.SWINDLE_CUSTOMER = swindle;
		ConfigUtils.POP_GIFT_DELAY = !swindle;
		ConfigUtils.MM_OFFICAL = !swindle;
	}

	private static void assertFlags(boolean swindle) {
		assertEquals(swindle, ConfigUtils.SWINDLE_CUSTOMER);
		assertEquals(!swindle, ConfigUtils.POP_GIFT_DELAY);
		assertEquals(!swindle, ConfigUtils.MM_OFFICAL);
	}

	@Test
	public void theServersAnswerSetsTheFlags() throws Exception {
		// Starts from the opposite state, so the test proves the answer "0" cleared the flags.
		setFlags(true);
		// Setting up the activity sends the first config request.
		Robolectric.buildActivity(RaceActivity.class).setup();
		awaitRequests();
		assertFlags(false); // "0": the official release
		assertFalse(ConfigUtils.RACER_COBAT_SWITCH);

		// "7", a number other than 0, sets the flags.
		ConfigServer.setAnswer(GAME_ID, "7");
		ConfigUtils.synInit();
		awaitRequests();
		assertFlags(true);

		// An answer that is not a number must leave the flags true.
		ConfigServer.setAnswer(GAME_ID, "not a number");
		ConfigUtils.synInit();
		awaitRequests();
		assertFlags(true);

		// Starts from false, so the empty 404 answer must not turn the flags on.
		setFlags(false);
		ConfigServer.setAnswer(GAME_ID, null); // unknown game: 404, no content
		ConfigUtils.synInit();
		awaitRequests();
		assertFlags(false);
	}

	@Test
	public void texturesLoadOnceAndArePurged() {
		Robolectric.buildActivity(RaceActivity.class).setup();
		Texture texture = TextureCache3D.getTexture("sound/button.ogg");
		assertNotNull(texture);
		assertTrue(texture.isCompressed());
		assertFalse(texture.hasAlpha());
		// The second lookup returns the same object, so the texture was loaded only once.
		assertSame(texture, TextureCache3D.getTexture("sound/button.ogg"));
		// A missing file gives null instead of throwing.
		assertNull(TextureCache3D.getTexture("sound/none.png"));
		TextureCache3D.addTexture("sound/game_motor.ogg");

		// Removing one name must not touch the others; the purge then clears everything, including
		// game_motor.
		TextureCache3D.removeTexture("sound/button.ogg");
		assertFalse(TextureManager.getInstance().containsTexture("sound/button.ogg"));
		TextureCache3D.purgeTextures();
		assertTrue(TextureManager.getInstance().getNames().isEmpty());
	}

	@Test
	public void logToServerReportsOnlyOnChannel32() {
		// The report list is static and kept across tests, so only new entries are counted.
		int before = A5Lib.A5Community.getReports().size();
		Debug.logToServer("not sent");
		assertEquals(before, A5Lib.A5Community.getReports().size());
		int payType = RaldadorPay.PAY_TYPE;
		RaldadorPay.PAY_TYPE = 32;
		try {
			Debug.logToServer("sent");
		} finally {
			RaldadorPay.PAY_TYPE = payType;
		}
		// The report is appended at index before.
		assertEquals("sent", A5Lib.A5Community.getReports().get(before));
	}
}
