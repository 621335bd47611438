// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): its handles
// talk to WeChatApp, the stand-in for the WeChat app on the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                if (WeChatApp.supportAPI == 0) {
                    return false;
                }
                WeChatApp.registeredAppId = id;
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return WeChatApp.supportAPI;
            }

            // Any request is taken here, even one with no message; the SDK's sendReq first checks
            // the request's arguments and returns false when they fail.
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (WeChatApp.supportAPI == 0) {
                    return false;
                }
                WeChatApp.requests.add(req);
                return true;
            }
        };
    }
}
