package com.elmetia.core.api;

import com.elmetia.hot.api.HotResponse;
import com.elmetia.network.RequestOptions;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import org.json.JSONObject;

/**
 * The community server's home page requests.
 */
public class PromotionSender {
    /** The home page's content ("hot"), read as a HotResponse. The caller runs it. */
    public static KTNetRequest createRequest(RequestOptions options, KTNetRequestAdapter adapter) {
        return new KTHttpRequest("hot", options, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                HotResponse response = new HotResponse();
                response.fromJSON(json, null);
                return response;
            }
        };
    }
}
