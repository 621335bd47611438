/*
 * Adapts the SMSPurchase SDK to PayInterface: setActivity registers the app info and starts SDK
 * init, onInitFinish marks it ready, pay sends an order for one of the six fee codes, and
 * onBillingFinish reports the outcome to the saved callback. callback and feeIndex hold a single
 * request, so only one order can be pending at a time.
 */
package com.raldador.race.pay;

import android.app.Activity;

import com.raldador.tools.Debug;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class MMPay implements PayInterface,OnSMSPurchaseListener{

	private final static String APPID = "YOUR_MM_APP_ID";
	private final static String APPKEY ="YOUR_MM_APP_KEY";
	private final static String[] feeCodes = new String[]{"30000851543901",
		"30000851543902",
		"30000851543903",
		"30000851543904",
		"30000851543905",
		"30000851543906"};
	/**
	 * Reset to false by each setActivity and set true by onInitFinish whatever its code, so pay
	 * refuses orders until the SDK answers its init.
	 */
	private boolean isInitSuccess = false;
	
	@Override
	public void exit() {
	}

	@Override
	public String getAbout() {
		return "公司名称：示例科技有限公司\n客服电话：000-00000000 \n客服邮箱：support@company.example";
	}

	@Override
	public int getPayType() {
		return 0;
	}

	@Override
	public boolean hasExit() {
		return false;
	}

	@Override
	public boolean hasMoreGame() {
		return false;
	}

	@Override
	public void moreGame() {
		
	}

	@Override
	public void onBillingFinish(int reason,HashMap map) {
		Debug.logd("TAR_PAY_MM","mm pay callback :"+SMSPurchase.getReason(reason));
		// Reason 1001 is the only one treated as success; every other reason reaches onFaild with
		// the index saved by pay.
		switch (reason){
		case 1001:
			callback.onSuccess(feeIndex);
			break;
		default:
			callback.onFaild(feeIndex);
			break;
		}
		callback = null;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onInitFinish(int callbackCode) {
		isInitSuccess = true;
		Debug.logd("MMPAY", "callbackCode:"+callbackCode);
	}

	@Override
	public void onPause() {
		
	}

	
	RaldaDorPayCallback callback = null;
	int feeIndex = -1;
	
	@Override
	public void onResume() {

	}
	private Activity activity = null;
	@Override
	public void pay(int index, RaldaDorPayCallback callBack) {
		// With six fee codes, index 5 sends an order, while 6 or -1 fails at once through the
		// caller's callback without calling the SDK.
		if (isInitSuccess && index >= 0 && index < feeCodes.length){
			callback = callBack;
			feeIndex = index;
			Debug.logd("TAR_PAY_MM","调用SDK计费");
			SMSPurchase.getInstance().smsOrder(activity, feeCodes[index], this);
		}else{
			Debug.logd("TAR_PAY_MM","直接回调  index = "+index+" init Result:"+isInitSuccess);
			callBack.onFaild(index);
		}
	}

	@Override
	public void setActivity(Activity activity) {
		if (activity != null){
			isInitSuccess = false;
			SMSPurchase.getInstance().setAppInfo(APPID, APPKEY, 1);
			SMSPurchase.getInstance().smsInit(activity, this);
			this.activity = activity;
		}		
	}
}
