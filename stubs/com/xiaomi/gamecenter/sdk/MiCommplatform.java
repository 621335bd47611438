// Stand-in for the Xiaomi game center SDK (sign-in and billing; a vendor SDK that no registry
// serves). Sign-in succeeds once Init has been given an app id. Billing answers unpaid unless a
// test's own call to setPaid(true) says otherwise. Codes: 0 success, -1 failure.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.List;

public class MiCommplatform {

	private static final MiCommplatform instance = new MiCommplatform();

	private MiAppInfo appInfo = null;
	private boolean paid = false;
	private final List<MiBuyInfo> orders = new ArrayList<MiBuyInfo>();

	public static void Init(Context context, MiAppInfo info) {
		instance.appInfo = info;
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public List<MiBuyInfo> getOrders() {
		return orders;
	}

	public int miLogin(Activity activity, OnLoginProcessListener listener) {
		boolean ok = appInfo != null && appInfo.getAppId() != null && !appInfo.getAppId().isEmpty();
		listener.finishLoginProcess(ok ? 0 : -1, ok ? new MiAccountInfo() : null);
		return 0;
	}

	public int miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
		orders.add(info);
		listener.finishPayProcess(paid ? 0 : -1);
		return 0;
	}
}
