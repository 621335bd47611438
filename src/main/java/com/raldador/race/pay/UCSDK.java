/*
 * Lazily created singleton that forwards Activity lifecycle events to UCGameSdk only while a
 * static flag says the SDK is usable. onCreate sets the flag when the SDK class can be loaded,
 * stores the activity and starts init. Every later hook checks the flag before dispatching with
 * that stored activity, so onCreate must run first. The init callback clears the flag on code -2,
 * and any exception during onCreate clears it too.
 */
package com.raldador.race.pay;

import android.app.Activity;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

import com.raldador.tools.Debug;

public class UCSDK {
	
	private Activity activity 		 	= null;
	private static UCSDK  instance 		= null;
	private static boolean uc_sdk_enable= false;	
	
	private void dispatchLifeCycle(ActivityLifeCycle event){
		UCGameSdk.defaultSdk().lifeCycle(activity, event);
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized UCSDK getInstance(){
		if(instance == null){
			instance = new UCSDK();
		}
		
		return instance;
	}
	
	public void onCreate(Activity activity){
		try {
			// Loading the class by name throws ClassNotFoundException when the SDK is not
			// packaged, and the catch below then leaves the flag false.
			Class.forName("cn.uc.gamesdk.sa.UCGameSdk");
			UCSDK.uc_sdk_enable = true;
			this.activity 	= activity;
			
			UCGameSdk.defaultSdk().init(activity, new UCCallbackListener<String>(){

				@Override
				public void callback(int code, String msg) {
					Debug.logd("RACE_UC","code:"+code+" msg:"+msg);
					switch (code){
					case -100:
						//初始化失败
						Debug.logd("RACE_UC","init fail");
						break;
					case 0:
						//初始化成功
						Debug.logd("RACE_UC","init success");
						break;
					case -2:
						//SDK不可用
						UCSDK.uc_sdk_enable = false;
						break;
					case -10:
						//需要初始化
						Debug.logd("RACE_UC","need init");
						break;
					}
				}
				
			});
			dispatchLifeCycle(ActivityLifeCycle.LIFE_ON_CREATE);
		} catch (Exception e) {
			UCSDK.uc_sdk_enable = false;
		}
	}
	
	public void onDestroy(){
		if(UCSDK.uc_sdk_enable){
			dispatchLifeCycle(ActivityLifeCycle.LIFE_ON_DESTROY);
		}
	}
	
	public void onNewIntent(){
		if (UCSDK.uc_sdk_enable){
			dispatchLifeCycle(ActivityLifeCycle.LIFE_ON_NEW_INTENT);
		}
	}
	
	public void onPause(){
		if (UCSDK.uc_sdk_enable){
			dispatchLifeCycle(ActivityLifeCycle.LIFE_ON_PAUSE);
		}
	}
	
	public void onRestart(){
		if (UCSDK.uc_sdk_enable){
			dispatchLifeCycle(ActivityLifeCycle.LIFE_ON_RESTART);
		}
	}
	
	public void onResume(){
		if (UCSDK.uc_sdk_enable){
			dispatchLifeCycle(ActivityLifeCycle.LIFE_ON_RESUME);
		}
	}
	
	public void onStart(){
		if (UCSDK.uc_sdk_enable){
			dispatchLifeCycle(ActivityLifeCycle.LIFE_ON_START);
		}
	}
	
	public void onStop(){
		if (UCSDK.uc_sdk_enable){
			dispatchLifeCycle(ActivityLifeCycle.LIFE_ON_STOP);
		}
	}
}
