// Stand-in for the SMS purchase SDK (billing; a vendor SDK that no registry serves). Init always
// finishes. An order answers unpaid unless a test's own call to setPaid(true) says otherwise.
// Codes: 100 init done, 1001 paid, 1201 not paid.
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSPurchase {

	public static final int INIT_DONE = 100;
	public static final int PAID = 1001;
	public static final int NOT_PAID = 1201;

	private static final SMSPurchase instance = new SMSPurchase();

	private boolean paid = false;
	private final List<String> orders = new ArrayList<String>();

	public static SMSPurchase getInstance() {
		return instance;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_DONE:
			return "init done";
		case PAID:
			return "paid";
		default:
			return "not paid";
		}
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public List<String> getOrders() {
		return orders;
	}

	public void setAppInfo(String appId, String appKey, int mode) {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_DONE);
	}

	public void smsOrder(Context context, String feeCode, OnSMSPurchaseListener listener) {
		orders.add(feeCode);
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", feeCode);
		listener.onBillingFinish(paid ? PAID : NOT_PAID, result);
	}
}
