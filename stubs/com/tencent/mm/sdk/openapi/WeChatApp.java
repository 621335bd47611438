// Stand-in for the WeChat app on the device, which the WeChat SDK's handles talk to. No WeChat app
// is installed until a caller gives supportAPI a version.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WeChatApp {
    /** The installed app's supported API version; 0 while no WeChat app is installed. */
    public static int supportAPI;
    /** The app id that registered last, or null. */
    public static String registeredAppId;
    /** Requests that reached the app, oldest first. */
    public static final List<SendMessageToWX.Req> requests = new ArrayList<>();
}
