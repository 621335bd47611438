/*
 * Checks the pay channel that RaldadorPay selects, along with MMPay and MiPay, against the
 * SMSPurchase and MiCommplatform singletons. The tests set the paid flag on those singletons and
 * read their order lists. Each pay call gets a fresh Results recorder and returns what that
 * recorder holds when pay returns. An outcome that arrived late, or twice, would therefore show up
 * as a wrong list. The @After method resets both paid flags, so one test's success cannot carry
 * into the next.
 */
package com.raldador.race.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raldador.race.app.RaceActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/** Writes down every result it is given. */
	static class Results implements RaldaDorPayCallback {
		final List<String> got = new ArrayList<String>();

		@Override
		public void onSuccess(int index) {
			got.add("success " + index);
		}

		@Override
		public void onFaild(int index) {
			got.add("failed " + index);
		}
	}

	@After
	public void unpaid() {
		SMSPurchase.getInstance().setPaid(false);
		MiCommplatform.getInstance().setPaid(false);
	}

	/**
	 * The list is read right after pay returns, so only results delivered during the call count.
	 */
	private static List<String> pay(PayInterface channel, int index) {
		Results results = new Results();
		channel.pay(index, results);
		return results.got;
	}

	@Test
	public void theShippedChannelIsSmsPurchaseAndEachOrderEndsOnce() {
		// Setting up the activity initializes RaldadorPay and its chosen channel, which the test
		// then reads.
		Robolectric.buildActivity(RaceActivity.class).setup();
		PayInterface channel = RaldadorPay.getInstance().payInterface;
		assertTrue(channel instanceof MMPay);
		assertEquals(RaldadorPay.PAY_TYPE_MM, RaldadorPay.PAY_TYPE);
		// Orders are counted from the current size, so entries added earlier are ignored.
		int orders = SMSPurchase.getInstance().getOrders().size();

		// An unpaid purchase still places an order with SMSPurchase; it just ends as a failure, as
		// the two orders checked below show.
		assertEquals(Arrays.asList("failed 2"), pay(channel, 2));
		SMSPurchase.getInstance().setPaid(true);
		assertEquals(Arrays.asList("success 5"), pay(channel, 5));
		assertEquals(Arrays.asList("30000851543903", "30000851543906"),
				SMSPurchase.getInstance().getOrders().subList(orders, orders + 2));

		// Index 6, index -1 and an MMPay that was never initialized all fail without placing an
		// order, as the final count confirms.
		assertEquals(Arrays.asList("failed 6"), pay(channel, 6));
		assertEquals(Arrays.asList("failed -1"), pay(channel, -1));
		assertEquals(Arrays.asList("failed 0"), pay(new MMPay(), 0)); // no init
		assertEquals(orders + 2, SMSPurchase.getInstance().getOrders().size());
	}

	@Test
	public void xiaomiChannelSignsInThenBuysTheProductOfTheIndex() {
		Activity activity = Robolectric.buildActivity(RaceActivity.class).setup().get();
		MiPay channel = new MiPay();
		// Without an activity, MiPay fails at once.
		assertEquals(Arrays.asList("failed 1"), pay(channel, 1)); // before setActivity
		channel.setActivity(activity);
		int orders = MiCommplatform.getInstance().getOrders().size();

		// Unpaid, this call still places an order. Index 1 gives racer_item_02 and index 3 gives
		// racer_item_04, so the product number is one more than the index.
		assertEquals(Arrays.asList("failed 1"), pay(channel, 1));
		MiCommplatform.getInstance().setPaid(true);
		assertEquals(Arrays.asList("success 3"), pay(channel, 3));
		assertEquals("racer_item_02", MiCommplatform.getInstance().getOrders().get(orders)
				.getProductCode());
		assertEquals("racer_item_04", MiCommplatform.getInstance().getOrders().get(orders + 1)
				.getProductCode());
		// Index 6 fails without placing an order.
		assertEquals(Arrays.asList("failed 6"), pay(channel, 6));

		MiCommplatform.Init(activity, new MiAppInfo()); // no app id: sign-in fails
		// A failed sign-in stops the purchase before any order, so the count stays two above the
		// baseline.
		assertEquals(Arrays.asList("failed 0"), pay(channel, 0));
		assertEquals(orders + 2, MiCommplatform.getInstance().getOrders().size());
	}
}
