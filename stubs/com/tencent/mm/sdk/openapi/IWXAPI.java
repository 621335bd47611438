// Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI). The WeChat SDK on
// Maven Central has other package names; the app on the device is WeChatApp.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
