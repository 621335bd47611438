/*
 * Passes the activity to the pay channel only when RaldadorPay chose MiPay. Before
 * RaldadorPay.setActivity has run, payInterface is null, the instanceof test is false, and nothing
 * happens.
 */
package com.raldador.race.pay;

import android.app.Activity;

/**
 * Xiaomi game center start: with the Xiaomi channel, the player signs in once the game screen is
 * up. With any other channel it does nothing.
 */
public class MiSDK {

	public static void onCreate(Activity activity) {
		PayInterface channel = RaldadorPay.getInstance().payInterface;
		if (channel instanceof MiPay) {
			channel.setActivity(activity);
		}
	}
}
