/*
 * Adapts the MiCommplatform SDK to PayInterface, reading fee codes from the Android string array
 * resource racer_mi_fee_codes. A purchase takes two steps: pay saves the index and callback and
 * starts a login with this object as listener. Then finishLoginProcess, on code 0, orders one unit
 * of the matching product code and reports the payment result. feeIndex and callback hold one
 * pending request and are cleared after each outcome.
 */
package com.raldador.race.pay;

import android.app.Activity;

import com.raldador.race.service.Utils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiPay implements PayInterface,OnLoginProcessListener{

	/*小米计费*/
	Activity activity = null;
	int feeIndex = -1;
	RaldaDorPayCallback callback = null;
	String[] feeCodes = null;

	@Override
	public void exit() {
		
	}
	
	@Override
	public String getAbout() {
		return null;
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
	public void onDestroy() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	/*小米计费*/
	@Override
	public void pay(int index, RaldaDorPayCallback callBack) {
		// Before setActivity has read the fee codes, or with an index outside them, it fails at once.
		if (feeCodes == null || index < 0 || index >= feeCodes.length){
			callBack.onFaild(index);
			return;
		}
		feeIndex = index;
		callback = callBack;
		MiCommplatform.getInstance().miLogin(activity, this);
	}

	@Override
	public void setActivity(Activity activity) {
		// SDK init and fee-code loading run only on the first call; later calls keep the first
		// activity and only start another login.
		if (this.activity == null){
			this.activity = activity;
			feeCodes = activity.getResources().getStringArray(activity.getResources().getIdentifier("racer_mi_fee_codes", "array", activity.getPackageName()));
			
			/*小米计费*/
			MiAppInfo appInfo = new MiAppInfo();
			appInfo.setAppId(Utils.getString("racer_mi_appid"));
			appInfo.setAppKey(Utils.getString("racer_mi_appkey"));
			MiCommplatform.Init(activity,appInfo);
		}
		MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener(){

			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				
			}
			
		});
	}

	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		switch (code){
		case 0 ://登录成功				
			MiBuyInfo feeInfo = new MiBuyInfo();
			// A random UUID gives each order its own client-side order id.
			feeInfo.setCpOrderId(UUID.randomUUID().toString());
			// feeIndex was checked against feeCodes in pay before the login began.
			feeInfo.setProductCode(feeCodes[feeIndex]);
			feeInfo.setCount(1);
			MiCommplatform.getInstance().miUniPay(activity, feeInfo, new OnPayProcessListener(){
				public void finishPayProcess(int payCode) {
					// Pay code 0 counts as success; both branches then clear the pending request
					// so the next pay starts fresh.
					if (payCode == 0){//成功						
						callback.onSuccess(feeIndex);
					}else{//非成功
						callback.onFaild(feeIndex);
					}
					callback = null;
					feeIndex = -1;
				}
			});
			break;
		default:
			callback.onFaild(feeIndex);
			callback = null;
			feeIndex = -1;
			break;
		}
	}

}
