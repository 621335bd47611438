// Stand-in for the SMS purchase SDK (billing; a vendor SDK that no registry serves).
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap map);
}
