/*
 * A singleton pay facade. setActivity parses the channel id from the string resource, builds MiPay
 * for PAY_TYPE_MI and MMPay for anything else, and hands the activity to that channel. setActivity
 * must run before checkCrackApp, which reads the stored activity, and before MiSDK.onCreate, which
 * reads payInterface. isMusicEnable only forwards to UserData.
 */
package com.raldador.race.pay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.raldador.race.data.UserData;
import com.raldador.race.service.Utils;

/**
 * The pay facade. Its activity decides the channel from the string raldador_pay_type, and it looks
 * for installed cheat apps, listed in the array racer_crack_apps.
 */
public class RaldadorPay {

	/** SMS purchase channel (MMPay). */
	public static final int PAY_TYPE_MM = 0;
	/** Xiaomi game center channel (MiPay). */
	public static final int PAY_TYPE_MI = 1;

	/** The channel id; 32 is the channel whose logs go to the A5 community. */
	public static int PAY_TYPE = PAY_TYPE_MM;

	private static RaldadorPay instance = null;

	public static synchronized RaldadorPay getInstance() {
		if (instance == null) {
			instance = new RaldadorPay();
		}
		return instance;
	}

	private Activity activity = null;
	PayInterface payInterface = null;

	public void setActivity(Activity activity) {
		this.activity = activity;
		try {
			// The text is trimmed, so surrounding whitespace still parses. Text that is not an
			// integer throws NumberFormatException and falls back to the MM channel.
			PAY_TYPE = Integer.parseInt(Utils.getString("raldador_pay_type").trim());
		} catch (NumberFormatException e) {
			PAY_TYPE = PAY_TYPE_MM;
		}
		// Every id other than PAY_TYPE_MI, for example 0 or 32, gets MMPay. PAY_TYPE still keeps
		// the parsed number in that case.
		payInterface = PAY_TYPE == PAY_TYPE_MI ? new MiPay() : new MMPay();
		// The chosen channel receives the same activity this facade stores.
		payInterface.setActivity(activity);
	}

	/**
	 * @return the name of the first listed cheat app that is installed, or null if there is none
	 */
	public String checkCrackApp() {
		PackageManager pm = activity.getPackageManager();
		// The array is looked up by name at run time. If no such array exists, getIdentifier
		// returns 0 and getStringArray throws, so the resource must be defined.
		int id = activity.getResources().getIdentifier("racer_crack_apps", "array",
				activity.getPackageName());
		for (String pkg : activity.getResources().getStringArray(id)) {
			try {
				// The first installed package ends the loop. When several are installed, their
				// order in the array decides which label is returned.
				return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return null;
	}

	/** The music setting at start: the one the player saved. */
	public boolean isMusicEnable() {
		return UserData.instance().isMusicEnable();
	}
}
