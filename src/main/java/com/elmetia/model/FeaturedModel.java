/*
 * Parses a community topic and its nested parts. Counter holds {"count": n} objects, Poll holds
 * per-option detail topics and votes, Topic is the poster as the poll panel shows it, and Entry
 * carries count updates that are merged into a loaded topic. fromJSON reads the shared keys
 * through readContent first, then the topic's own keys. Quotes and poll details are parsed
 * recursively by the same method. toJson writes a subset back under the same keys, so fromJSON can
 * read its result again.
 */
package com.elmetia.model;

import com.lanvotec.util.KTLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic of the community. Keys follow the fields in snake case; the user is the object "user",
 * a quoted topic is "quote", times are in seconds.
 */
public class FeaturedModel extends ContentModel {
    /** id and topicId are the same value. */
    public long id;
    public long topicId;
    public String title;
    public String summary;
    public String subContent;
    public String text;
    public String fallbackText;
    public String recommendText;
    public String recommendReason;
    public boolean richText;
    public int likeCount;
    public boolean liked;
    public int favoriteCount;
    public boolean favorited;
    /**
     * Null when the JSON has no likes object; likeCount is a separate plain key.
     */
    public Counter likes;
    public ArrayList<UserModel> likers = new ArrayList<UserModel>();
    public int replyCount;
    public int replyTotal;
    public Counter replyStats;
    /**
     * The replies embedded with the topic; replyCount and replyTotal are separate keys.
     */
    public ArrayList<Reply> replies = new ArrayList<Reply>();
    public int viewCount;
    public int voterCount;
    public Counter vote;
    public String imageUrl;
    /**
     * Never null after fromJSON, but may be null on a model built some other way, a case toJson
     * allows for.
     */
    public ImageModel cover;
    public String thumbUrl;
    /**
     * A topic quoted by this one, parsed with the same rules; null when there is no quote object.
     */
    public FeaturedModel quote;
    /** The same object as video. */
    public VideoModel videoInfo;
    public boolean recommended;
    public String featured;
    public String topInfo;
    public int kind;
    public int type;
    public int displayType;
    public int displayMode;
    public boolean pinned;
    public boolean locked;
    public boolean highlighted;
    public boolean deleted;
    public boolean anonymous;
    /** pollInfo and pollDetail are the same object. */
    public Poll pollInfo;
    public Poll pollDetail;
    public Counter pollStats;
    /** Comma-separated ids of the options the user chose. */
    public String selectedIds;
    /**
     * The poster as the poll panel shows it; null when there is no topic object.
     */
    public Topic topic;

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * A null obj leaves the model unchanged. Missing keys give "", 0, false or null.
     */
    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj == null) {
            return;
        }
        readContent(obj);
        // Read after readContent has set video, so both names point to the same object, or both
        // are null.
        videoInfo = video;
        id = topicId = obj.optLong("topic_id");
        title = obj.optString("title");
        summary = obj.optString("summary");
        subContent = obj.optString("sub_content");
        text = obj.optString("text");
        fallbackText = obj.optString("fallback_text");
        recommendText = obj.optString("recommend_text");
        recommendReason = obj.optString("recommend_reason");
        // Flags come as ints: "rich_text": 1 or 2 gives true, while 0 or a missing key gives
        // false.
        richText = obj.optInt("rich_text") > 0;
        likeCount = obj.optInt("like_count");
        liked = obj.optInt("liked") > 0;
        favoriteCount = obj.optInt("favorite_count");
        favorited = obj.optInt("favorited") > 0;
        likes = Counter.read(obj, "likes");
        // Lists are replaced, not appended to, so reading again does not double the likers or
        // replies.
        likers = new ArrayList<UserModel>();
        JSONArray array = obj.optJSONArray("likers");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element is passed to UserModel.parse as it is, so an element that is not an
            // object passes null.
            likers.add(UserModel.parse(array.optJSONObject(i)));
        }
        replyCount = obj.optInt("reply_count");
        replyTotal = obj.optInt("reply_total");
        replyStats = Counter.read(obj, "reply_stats");
        replies = new ArrayList<Reply>();
        array = obj.optJSONArray("replies");
        for (int i = 0; array != null && i < array.length(); i++) {
            Reply reply = new Reply();
            // An element that is not an object still adds a Reply, whose fromJSON receives null.
            reply.fromJSON(array.optJSONObject(i), null);
            replies.add(reply);
        }
        viewCount = obj.optInt("view_count");
        voterCount = obj.optInt("voter_count");
        vote = Counter.read(obj, "vote");
        imageUrl = obj.optString("image_url");
        JSONObject json = obj.optJSONObject("cover");
        // With no cover in the JSON the cover has no url, and its card shows the placeholder.
        cover = new ImageModel();
        if (json != null) {
            cover.fromJSON(json, null);
        }
        thumbUrl = obj.optString("thumb_url");
        json = obj.optJSONObject("quote");
        // Reset before reading, like pollInfo and topic, so an old nested object does not survive
        // a reread.
        quote = null;
        if (json != null) {
            quote = new FeaturedModel();
            // The quote is a full topic and may carry its own quote, which is read the same way.
            quote.fromJSON(json, null);
        }
        recommended = obj.optInt("recommended") > 0;
        // featured and topInfo stay null when absent, unlike the other strings, which become "".
        featured = obj.optString("featured", null);
        topInfo = obj.optString("top_info", null);
        kind = obj.optInt("kind");
        type = obj.optInt("type");
        displayType = obj.optInt("display_type");
        displayMode = obj.optInt("display_mode");
        pinned = obj.optInt("pinned") > 0;
        locked = obj.optInt("locked") > 0;
        highlighted = obj.optInt("highlighted") > 0;
        deleted = obj.optInt("deleted") > 0;
        anonymous = obj.optInt("anonymous") > 0;
        json = obj.optJSONObject("poll_info");
        pollInfo = pollDetail = null;
        if (json != null) {
            // One Poll is shared by both names. A fresh Poll is made each time because
            // Poll.fromJSON appends to its lists.
            pollInfo = pollDetail = new Poll();
            pollInfo.fromJSON(json);
        }
        pollStats = Counter.read(obj, "poll_stats");
        // Kept as the server's comma-separated text; a missing key gives "".
        selectedIds = obj.optString("selected_ids");
        json = obj.optJSONObject("topic");
        topic = null;
        if (json != null) {
            topic = new Topic();
            topic.fromJSON(json, null);
        }
    }

    /**
     * Writes the keys that fromJSON reads, for the topic a draft answers: text, counts, flags,
     * user, images and cover. On JSONException the keys written so far are returned.
     */
    public JSONObject toJson() {
        // Fields without a key here, such as video, poll and quote, are not written, so reading
        // the result back leaves them null.
        JSONObject json = new JSONObject();
        try {
            // topic_id carries id, which fromJSON copies into both id and topicId.
            json.put("topic_id", id);
            json.put("title", title);
            json.put("content", content);
            json.put("summary", summary);
            json.put("sub_content", subContent);
            json.put("text", text);
            // Flags go out as 1 or 0, which the > 0 test in fromJSON turns back into the same
            // booleans.
            json.put("rich_text", richText ? 1 : 0);
            // A missing user leaves the key out, and fromJSON then reads user as null.
            if (user != null) {
                json.put("user", user.toJson());
            }
            json.put("create_time", createTime);
            json.put("like_count", likeCount);
            json.put("liked", liked ? 1 : 0);
            json.put("favorite_count", favoriteCount);
            json.put("favorited", favorited ? 1 : 0);
            json.put("reply_count", replyCount);
            json.put("view_count", viewCount);
            // images is written as a JSON array of strings, which readStrings reads back.
            json.put("images", new JSONArray(images));
            json.put("image_url", imageUrl);
            if (cover != null) {
                // Only the cover's url is kept; no other part of the cover is written.
                json.put("cover", new JSONObject().put("url", cover.url));
            }
            json.put("thumb_url", thumbUrl);
            json.put("recommended", recommended ? 1 : 0);
            json.put("kind", kind);
            json.put("type", type);
            json.put("deleted", deleted ? 1 : 0);
            json.put("anonymous", anonymous ? 1 : 0);
        } catch (JSONException e) {
            KTLog.e("FeaturedModel", "toJson failed", e);
        }
        return json;
    }

    /**
     * A count the server nests as {"count": n}.
     */
    public static class Counter {
        public int count;

        /**
         * {"likes": {"count": 12}} gives a Counter of 12. A missing key, or a plain number such as
         * "likes": 12, gives null.
         */
        static Counter read(JSONObject obj, String key) {
            JSONObject json = obj.optJSONObject(key);
            if (json == null) {
                return null;
            }
            Counter counter = new Counter();
            // A missing count inside the object gives 0.
            counter.count = json.optInt("count");
            return counter;
        }
    }

    /**
     * A poll: its options, one detail topic per option (whose id is the option's), the votes of
     * each option, and what the user chose last.
     */
    public static class Poll {
        public ArrayList<ReplyInfo.PollOption> options = new ArrayList<ReplyInfo.PollOption>();
        public ArrayList<FeaturedModel> details = new ArrayList<FeaturedModel>();
        public ArrayList<Vote> voteList = new ArrayList<Vote>();
        public int displayMode;
        public boolean compact;
        public int totalVotes;
        public boolean voted;
        /** 1 allows one choice only. */
        public int pollType;
        public String lastIds;
        public String lastText;

        void fromJSON(JSONObject obj) {
            // Options come from ReplyInfo.readOptions. Details and votes are appended to the
            // lists, so each Poll is read only once.
            options = ReplyInfo.readOptions(obj);
            JSONArray array = obj.optJSONArray("details");
            for (int i = 0; array != null && i < array.length(); i++) {
                FeaturedModel detail = new FeaturedModel();
                // Each detail is parsed as a full topic, its own poll included.
                detail.fromJSON(array.optJSONObject(i), null);
                details.add(detail);
            }
            array = obj.optJSONArray("vote_list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                Vote vote = new Vote();
                // An entry that is not an object still adds a Vote with a count of 0 and voted
                // false, so voteList keeps the positions of vote_list.
                if (json != null) {
                    vote.voted = json.optInt("voted") > 0;
                    vote.count = json.optInt("count");
                }
                voteList.add(vote);
            }
            displayMode = obj.optInt("display_mode");
            compact = obj.optInt("compact") > 0;
            totalVotes = obj.optInt("total_votes");
            voted = obj.optInt("voted") > 0;
            pollType = obj.optInt("poll_type");
            lastIds = obj.optString("last_ids");
            lastText = obj.optString("last_text");
        }
    }

    /** The votes of one poll option. */
    public static class Vote {
        public boolean voted;
        public int count;
    }

    /**
     * The topic's poster as the poll panel shows it: the user, with the topic's title and image.
     */
    public static class Topic extends UserModel {
        public String title;
        public String imageUrl;

        @Override
        public void fromJSON(JSONObject obj, String uuid) {
            // The user keys come from the same object as the title and image; uuid is passed on to
            // UserModel.
            super.fromJSON(obj, uuid);
            if (obj != null) {
                title = obj.optString("title");
                imageUrl = obj.optString("image_url");
            }
        }
    }

    /**
     * The counts of one topic as the summaries request gives them.
     */
    public static class Entry implements JsonModel {
        public long topicId;
        public int likeCount;
        public int replyCount;
        public int viewCount;
        public boolean liked;

        @Override
        public void fromJSON(JSONObject obj, String jsonString) {
            // Flags are read the same way as in FeaturedModel: liked is true for any value above
            // 0.
            if (obj != null) {
                topicId = obj.optLong("topic_id");
                likeCount = obj.optInt("like_count");
                replyCount = obj.optInt("reply_count");
                viewCount = obj.optInt("view_count");
                liked = obj.optInt("liked") > 0;
            }
        }

        /** Copies the counts into the topic with the same id. */
        public void mergeInto(FeaturedModel topic) {
            // The caller matches topicId to the topic. Only these four values change; favorites,
            // likers and replies stay as they were.
            topic.likeCount = likeCount;
            topic.replyCount = replyCount;
            topic.viewCount = viewCount;
            topic.liked = liked;
        }
    }
}
