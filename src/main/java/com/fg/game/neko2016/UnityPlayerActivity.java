package com.fg.game.neko2016;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.elmetia.open.ElmeTia;
import com.mggame.MggameAgent;
import com.mggame.mggameI.IMggameNotifyListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity{
	protected UnityPlayer mUnityPlayer;

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Lowest getWXAppSupportAPI() value at which shareToWeChat posts to the timeline; below it
	 * only a toast is shown.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private static Activity instance;

	private static IWXAPI api;

	// setup UnityPlayerActivity, get UnityPlayer
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView adds content, or Android throws; the title bar is removed
		// before the Unity view fills the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();


		ElmeTia.startWithAppKey(this,"YOUR_ELMETIA_APP_KEY","YOUR_ELMETIA_APP_SECRET");
		// Tells the Unity object SDKManager to run LoginElmeTia, with an empty argument, right
		// after ElmeTia is started.
		UnityPlayer.UnitySendMessage("SDKManager", "LoginElmeTia",
				"");

		regToWeChat();
		MggameAgent.init(this);
		mggameGetConfig();
	}

	/*********************** wechat share start**************************/

	/**
	 * 注册微信
	 */
	private void regToWeChat() {
		// shareToWeChat uses instance for resources and the toast, and api for sending, so sharing
		// works only after onCreate has run this.
		instance = this;
		api = WXAPIFactory.createWXAPI(instance, APP_ID);
		api.registerApp(APP_ID);
	}

	/**
	 * WX分享网页
	 *
	 * @param url 网页地址
	 * @param title 标题
	 * @param description 描述
	 */
	public void shareToWeChat(String url, String title, String description) {
		// 检查微信客户端是否支持发送到朋友圈
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			// 分享连接的设置
			WXWebpageObject urlObj = new WXWebpageObject();
			urlObj.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(urlObj);
			msg.title = title;
			msg.description = description;
			//设置图片
			Bitmap thumb = BitmapFactory.decodeResource(instance.getResources(), R.drawable.app_icon);
			msg.setThumbImage(thumb);
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Tag is the type followed by the current milliseconds, so each share request gets its
			// own transaction string.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} else {
			Toast.makeText(instance, "微信版本过低", Toast.LENGTH_SHORT).show();
		}
	}


	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

    private void mggameGetConfig(){
        MggameAgent.getConfig(new IMggameNotifyListener() {

            @Override
            public void onResult(int code, String result) {
                // The result code is dropped; only the result text reaches Unity, through
                // SDKManager.MggameOnResult.
                UnityPlayer.UnitySendMessage("SDKManager", "MggameOnResult", result);
            }
        });
    }

    private void mggameAgentEn(){
        MggameAgent.mggameAgentEn();
    }

    private void mggameAgentJd(String arg0){
        MggameAgent.mggameAgentJd(arg0);
    }

	protected void onDestroy() {
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// onPause()/onResume() must be sent to UnityPlayer to enable pause and
	// resume
	protected void onPause() {
		// ElmeTia is notified before the framework pause, and Unity is paused last.
		ElmeTia.onPause(this);
		super.onPause();
		mUnityPlayer.pause();
	}

	protected void onResume() {
		ElmeTia.onResume(this);
		super.onResume();
		mUnityPlayer.resume();
	}

	// This ensures the layout will be correct.
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Force event injection of multiple key events by overriding dispatchKeyEvent().
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE bypasses normal dispatch; other key events reach Unity through
		// onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
}
