/*
 * Builds KTHttpRequests whose parse override turns the reply JSON into a typed response object.
 * The games and hot builders return an unsent request to the caller. The message methods all go
 * through messageRequest, hand the request to RequestHelper.run and return what it returns.
 */
package com.elmetia.core.api;

import com.elmetia.hot.api.HotResponse;
import com.elmetia.model.CrossPromotion;
import com.elmetia.model.ItemListResponse;
import com.elmetia.model.SessionInfo;
import com.elmetia.network.RequestHelper;
import com.elmetia.network.RequestOptions;
import com.elmetia.protocol.response.MessageListResponse;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import org.json.JSONObject;

/**
 * The community server's home page requests, and the message box's: each message call is sent for
 * the logged-in user (user_id 0 while nobody is) and returns the request's tag.
 */
public class PromotionSender {
    /** The promoted games ("promotion/games"), as a ItemListResponse of CrossPromotions. */
    public static KTNetRequest createGamesRequest(KTNetRequestAdapter adapter) {
        // Each entry of the list is made through the CrossPromotion constructor reference given to
        // ItemListResponse.
        return new KTHttpRequest("promotion/games", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                ItemListResponse response = new ItemListResponse(CrossPromotion::new);
                response.fromJSON(json, null);
                return response;
            }
        };
    }

    /** The home page's content ("hot"), read as a HotResponse. The caller runs it. */
    public static KTNetRequest createHotRequest(RequestOptions options, KTNetRequestAdapter adapter) {
        return new KTHttpRequest("hot", options, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                HotResponse response = new HotResponse();
                response.fromJSON(json, null);
                return response;
            }
        };
    }

    /** The user's messages newer than lastMsgId ("message/latest"), as a MessageListResponse. */
    public static int fetchLatest(String lastMsgId, KTNetRequestAdapter adapter) {
        // Sent at once through RequestHelper.run, unlike createHotRequest, which leaves starting
        // to the caller.
        return RequestHelper.run(messageRequest("message/latest", adapter).addParam("last_msg_id", lastMsgId));
    }

    /** A page of count messages, newest first ("message/list"); pageId 0 is the first page. */
    public static int fetchMessages(int pageId, int count, KTNetRequestAdapter adapter) {
        return RequestHelper.run(messageRequest("message/list", adapter).addParam("page", pageId)
                .addParam("count", count));
    }

    public static int deleteMessage(String id, KTNetRequestAdapter adapter) {
        return RequestHelper.run(messageRequest("message/delete", adapter).addParam("id", id));
    }

    public static int deleteAll(KTNetRequestAdapter adapter) {
        // Carries no parameter but user_id.
        return RequestHelper.run(messageRequest("message/clear", adapter));
    }

    /** The user has seen the message and dismissed it. */
    public static int dismiss(String id, KTNetRequestAdapter adapter) {
        // Differs from deleteMessage only in its path.
        return RequestHelper.run(messageRequest("message/dismiss", adapter).addParam("id", id));
    }

    /** Marks the messages read; ids are separated by commas. */
    public static int setRead(String ids, KTNetRequestAdapter adapter) {
        return RequestHelper.run(messageRequest("message/read", adapter).addParam("ids", ids));
    }

    public static int setReadWithCallback(String id, KTNetRequestAdapter adapter) {
        // Sends the same request as setRead, with one id as the ids list.
        return setRead(id, adapter);
    }

    /**
     * Every message endpoint shares this parser, so even delete and read replies are read as a
     * MessageListResponse. user_id is read when the request is built, so a login after that does
     * not change it.
     */
    private static KTHttpRequest messageRequest(String path, KTNetRequestAdapter adapter) {
        return new KTHttpRequest(path, null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                MessageListResponse response = new MessageListResponse();
                response.fromJSON(json, null);
                return response;
            }
        }.addParam("user_id", SessionInfo.id);
    }
}
