/*
 * Builds the community server's HTTP requests as KTHttpRequest objects, each with a parse override
 * that turns the JSON answer into a model through fromJSON. Methods that return int pass the built
 * request to RequestHelper.run. Methods that return a KTNetRequest leave running to the caller, so
 * more params can be added first. topicList, withImages and send are the shared builders. They
 * read SessionInfo.id when the request is built, not when it runs, so the session must be set
 * before building.
 */
package com.elmetia.draft.api;

import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.SearchSuggestions;
import com.elmetia.model.SessionInfo;
import com.elmetia.model.ItemListResponse;
import com.elmetia.model.UserPermissions;
import com.elmetia.model.VideoModel;
import com.elmetia.network.RequestHelper;
import com.elmetia.network.RequestOptions;
import com.elmetia.topic.entity.ReplyEntity;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The community server's topic and user requests. Those that run return the request's tag; those
 * that return a KTNetRequest are run by the caller. The requests that act as the user carry the
 * logged-in user's id ("user_id").
 */
public class PublishApi {

    /**
     * Asks for the user's info; its role and permissions go to UserPermissions, which is also the
     * answer's data.
     */
    public static int requestUserInfo(String userId, KTNetRequestAdapter adapter) {
        // The null second argument is the RequestOptions; only the topped list and the summaries
        // pass options on.
        KTHttpRequest request = new KTHttpRequest("user/info", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                UserPermissions permissions = new UserPermissions();
                permissions.fromJSON(json, null);
                return permissions;
            }
        };
        // Here user_id is the user being asked about, taken from the caller rather than from
        // SessionInfo.id.
        request.addParam("user_id", userId);
        return RequestHelper.run(request);
    }

    /** One topic with its replies ("topic/detail"), as a FeaturedModel. The caller runs it. */
    public static KTNetRequest getTopic(long topicId, KTNetRequestAdapter adapter) {
        return new KTHttpRequest("topic/detail", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                FeaturedModel topic = new FeaturedModel();
                topic.fromJSON(json, null);
                return topic;
            }
        }.addParam("topic_id", topicId);
    }

    /**
     * The topics of a collection ("collection/topics", with collection_id), or of a user
     * ("topic/list", with user_id), as a ItemListResponse of FeaturedModels. The caller runs it.
     */
    public static KTNetRequest getTopics(String path, String key, Object value, KTNetRequestAdapter adapter) {
        // path and key come from the caller as a pair, for example "topic/list" with "user_id";
        // they are sent exactly as given.
        return new KTHttpRequest(path, null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                // ItemListResponse is told how to make each element, here FeaturedModel::new, so
                // one response class serves every kind of list.
                ItemListResponse response = new ItemListResponse(FeaturedModel::new);
                response.fromJSON(json, null);
                return response;
            }
        }.addParam(key, value);
    }

    /** Every collection ("collection/list"), as a ItemListResponse of CollectionModels. */
    public static KTNetRequest getCollections(KTNetRequestAdapter adapter) {
        return new KTHttpRequest("collection/list", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                ItemListResponse response = new ItemListResponse(CollectionModel::new);
                response.fromJSON(json, null);
                return response;
            }
        };
    }

    /** The key of the topped topic list. */
    public static String toppedTopicsKey() {
        return "topic/topped";
    }

    /** The topped (pinned) topics, limit of them from offset, as a ItemListResponse of FeaturedModels. */
    public static KTNetRequest getToppedTopics(int page, int offset, int limit, RequestOptions options, KTNetRequestAdapter adapter) {
        // This is built on topicList, so it also carries the session's user_id; both page and
        // offset are sent as given.
        return topicList(toppedTopicsKey(), options, adapter).addParam("page", page).addParam("offset", offset)
                .addParam("limit", limit);
    }

    /**
     * The topped list's first page, fetched again after a report so that the server leaves out what
     * the user reported. Nobody hears its answer.
     */
    public static KTNetRequest getToppedTopicsFirstPage() {
        // Page 0, offset 0, 15 topics, with no options and no adapter; the caller still has to run
        // it.
        return getToppedTopics(0, 0, 15, null, null);
    }

    /**
     * A page of a topic list ("topic/category" with category_id, 0 for all; "topic/search" with
     * keyword), newest first, as a ItemListResponse of FeaturedModels.
     */
    public static KTNetRequest getTopicPage(String path, String key, Object value, int offset, int limit, KTNetRequestAdapter adapter) {
        // options is null here, unlike in getToppedTopics.
        return topicList(path, null, adapter).addParam(key, value).addParam("offset", offset).addParam("limit", limit);
    }

    /** The counts of the topics whose ids are given ("12,15"), as a ItemListResponse of FeaturedModel.Entry. */
    public static KTNetRequest getTopicSummaries(String topicIds, RequestOptions options, KTNetRequestAdapter adapter) {
        return new KTHttpRequest("topic/summaries", options, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                ItemListResponse response = new ItemListResponse(FeaturedModel.Entry::new);
                response.fromJSON(json, null);
                return response;
            }
        }.addParam("topic_ids", topicIds).addParam("user_id", SessionInfo.id);
    }

    /**
     * Shared by the topic lists: each list request gets the session's user_id at build time, so
     * the callers' later addParam calls add only the list's own keys.
     */
    private static KTHttpRequest topicList(String path, RequestOptions options, KTNetRequestAdapter adapter) {
        return new KTHttpRequest(path, options, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                ItemListResponse response = new ItemListResponse(FeaturedModel::new);
                response.fromJSON(json, null);
                return response;
            }
        }.addParam("user_id", SessionInfo.id);
    }

    public static int likeTopic(String topicId, KTNetRequestAdapter adapter) {
        // Like and unlike take the topic id as a String, while favorite and delete take a long;
        // addParam gets either type as given.
        return send("topic/like", adapter, "topic_id", topicId);
    }

    public static int unlikeTopic(String topicId, KTNetRequestAdapter adapter) {
        return send("topic/unlike", adapter, "topic_id", topicId);
    }

    public static int favoriteTopic(long topicId, KTNetRequestAdapter adapter) {
        return send("topic/favorite", adapter, "topic_id", topicId);
    }

    public static int unfavoriteTopic(long topicId, KTNetRequestAdapter adapter) {
        return send("topic/unfavorite", adapter, "topic_id", topicId);
    }

    public static int likeReply(long topicId, long replyId, KTNetRequestAdapter adapter) {
        return send("reply/like", adapter, "topic_id", topicId, "reply_id", replyId);
    }

    public static int unlikeReply(long topicId, long replyId, KTNetRequestAdapter adapter) {
        return send("reply/unlike", adapter, "topic_id", topicId, "reply_id", replyId);
    }

    /** Only the topic's author may delete it. */
    public static int deleteTopic(long topicId, KTNetRequestAdapter adapter) {
        return send("topic/delete", adapter, "topic_id", topicId);
    }

    /** Reports a topic for the reason chosen. */
    public static int reportTopic(long topicId, String reason, KTNetRequestAdapter adapter) {
        return send("topic/report", adapter, "topic_id", topicId, "reason", reason);
    }

    /** A moderator's settings of a topic: locked, pinned and highlighted (1 or 0). */
    public static int updateTopicSettings(long topicId, boolean locked, boolean pinned, boolean highlighted,
            KTNetRequestAdapter adapter) {
        // Booleans go out as 1 or 0. For example, a locked topic that is neither pinned nor
        // highlighted sends locked=1, pinned=0 and highlighted=0.
        return send("topic/settings", adapter, "topic_id", topicId, "locked", locked ? 1 : 0, "pinned", pinned ? 1 : 0,
                "highlighted", highlighted ? 1 : 0);
    }

    /** Up to count keywords that other searches used and that contain the query, as SearchSuggestions. */
    public static int searchSuggestions(String query, String count, KTNetRequestAdapter adapter) {
        // count is a String and is sent as given; this request carries no user_id.
        return RequestHelper.run(new KTHttpRequest("search/suggestions", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                SearchSuggestions suggestions = new SearchSuggestions();
                suggestions.fromJSON(json, null);
                return suggestions;
            }
        }.addParam("keyword", query).addParam("count", count));
    }

    /** Creates a topic with its images (JPEG bytes, or null); the answer is the new FeaturedModel. */
    public static int createTopic(String title, String content, int category, ArrayList<byte[]> images,
            KTNetRequestAdapter adapter) {
        KTHttpRequest request = new KTHttpRequest("topic/create", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                FeaturedModel topic = new FeaturedModel();
                topic.fromJSON(json, null);
                return topic;
            }
        }.addParam("title", title).addParam("content", content).addParam("category", category);
        // withImages adds user_id and the image files to this same request before it runs.
        return RequestHelper.run(withImages(request, images));
    }

    /** Creates a reply to a topic with its images (or null); the answer is the new ReplyEntity. */
    public static int createReply(String content, ArrayList<byte[]> images, long topicId, KTNetRequestAdapter adapter) {
        KTHttpRequest request = new KTHttpRequest("reply/create", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                ReplyEntity reply = new ReplyEntity();
                reply.fromJSON(json, null);
                return reply;
            }
        }.addParam("content", content).addParam("topic_id", topicId);
        return RequestHelper.run(withImages(request, images));
    }

    /**
     * Creates a video topic, shown once its video is uploaded; the answer is a VideoModel with the
     * video's id and the token and key of its upload to the video storage.
     */
    public static int createVideoTopic(long duration, long size, int category, int width, int height, String title,
            String content, String signType, KTNetRequestAdapter adapter) {
        // user_id is added directly here because this request neither uses send nor carries
        // images.
        return RequestHelper.run(new KTHttpRequest("video/create", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                VideoModel video = new VideoModel();
                video.fromJSON(json, null);
                return video;
            }
        }.addParam("duration", duration).addParam("size", size).addParam("category", category)
                .addParam("width", width).addParam("height", height).addParam("title", title)
                .addParam("content", content).addParam("sign_type", signType).addParam("user_id", SessionInfo.id));
    }

    /** The outcome of a video's upload: 1 uploaded (its topic is shown), -1 failed, 0 cancelled. */
    public static int updateVideoStatus(int videoId, int result, KTNetRequestAdapter adapter) {
        // result is sent exactly as given; only 1, -1 and 0 have the meanings described above.
        return send("video/status", adapter, "video_id", videoId, "result", result);
    }

    private static KTHttpRequest withImages(KTHttpRequest request, ArrayList<byte[]> images) {
        request.addParam("user_id", SessionInfo.id);
        // Each image becomes a file part named by its index: image0, image1 and so on. A null list
        // adds none.
        for (int i = 0; images != null && i < images.size(); i++) {
            request.addFile("image" + i, images.get(i));
        }
        return request;
    }

    /** Runs a request of the user's with the given names and values; its answer is the server's JSON. */
    private static int send(String path, KTNetRequestAdapter adapter, Object... params) {
        KTHttpRequest request = new KTHttpRequest(path, null, adapter);
        // params alternate between name and value: for example, ("topic_id", 7, "reason", "spam")
        // adds topic_id=7 and reason=spam. Every name must be a String and the count must be even,
        // or params[i + 1] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            request.addParam((String) params[i], params[i + 1]);
        }
        // user_id is added last, after the caller's pairs.
        return RequestHelper.run(request.addParam("user_id", SessionInfo.id));
    }
}
