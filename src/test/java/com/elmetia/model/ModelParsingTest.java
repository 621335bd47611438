/*
 * Parses models from JSON shaped like the server's answers and checks the fields the pages read.
 * USER and TOPIC are the shared fixtures, also used by ModelJsonTest; TOPIC embeds USER as its
 * author and nests replies, comments, a poll, a video, a cover and a quote. json() turns the
 * single-quoted fixture text into real JSON before each model's fromJSON or parse reads it. The
 * remaining tests cover feed items, the hot sections, message pages, summary merging, the feature
 * gate and notifications.
 */
package com.elmetia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elmetia.hot.api.HotResponse;
import com.elmetia.protocol.response.MessageListResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The models as the pages read them from the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {
    /**
     * gender 5 and email_active -1 check how unusual values are read, and the empty qq token
     * checks which sns entries are counted.
     */
    static final String USER = "{'user_id':'7','nickname':' Neko ','head_url':'http://h/7.png','role':2,"
            + "'gender':5,'email_active':-1,'last_like_date':1500,'friends':{'count':4},"
            + "'sns_type':'wx','sns_list':{'wx':'tok','qq':''}}";
    static final String TOPIC = "{'topic_id':42,'title':'Hi','content':'Body','create_time':1700000000,"
            + "'user':" + USER + ",'like_count':3,'liked':1,'reply_count':2,'images':['a.png','b.png'],"
            + "'cover':{'url':'c.png'},'quote':{'topic_id':9,'image_url':'q.png'},'likes':{'count':5},"
            + "'video':{'videoId':11,'thumbnailUrl':'t.png','urls':[{'qName':'hd','url':'v.mp4'}]},"
            + "'replies':[{'reply_id':100,'topic_id':42,'content':'R','user':{'user_id':'8'},"
            + "'comments':[{'comment_id':200,'content':'C','reply_to_user':{'user_id':'7'}}]}],"
            + "'poll_info':{'options':[{'id':1,'text':'A'},{'id':2,'text':'B'}],'vote_list':[{'voted':1,'count':6},{'count':2}],"
            + "'details':[{'topic_id':1}],'total_votes':8,'poll_type':1},'poll_stats':{'count':8},'selected_ids':'1'}";

    /**
     * Every single quote becomes a double quote, so fixture values cannot contain an apostrophe.
     */
    static JSONObject json(String s) throws Exception {
        return new JSONObject(s.replace('\'', '"'));
    }

    @Test
    public void userModelReadsTheServerKeys() throws Exception {
        UserModel user = UserModel.parse(json(USER));
        assertEquals("7", user.userId);
        assertEquals("Neko", user.nickname);
        // The fixture's gender 5 is read as 0.
        assertEquals(0, user.gender);
        assertFalse(user.emailActiveKnown);
        // 1500 seconds times 1000 gives 1500000 milliseconds.
        assertEquals(1500000L, user.lastLikeDateMs);
        assertEquals(4, user.friendCount);
        assertEquals("tok", user.getSnsToken("wx"));
        // Of wx and qq only wx has a non-empty token, so the count is 1, not 2.
        assertEquals(1, user.snsCount);
    }

    @Test
    public void topicReadsItsUserRepliesPollAndMedia() throws Exception {
        FeaturedModel topic = new FeaturedModel();
        topic.fromJSON(json(TOPIC), null);
        // id and topicId both come from topic_id.
        assertEquals(42L, topic.id);
        assertEquals(42L, topic.topicId);
        assertEquals("42", topic.getIdString());
        assertEquals(1700000000L, topic.time);
        // author is the same object as user, not a copy; video/videoInfo and pollInfo/pollDetail
        // are paired the same way below.
        assertSame(topic.user, topic.author);
        assertEquals("http://h/7.png", topic.author.headUrl);
        assertTrue(topic.liked);
        assertEquals(2, topic.getImageUrls().size());
        assertEquals("c.png", topic.cover.getUrl());
        assertEquals("q.png", topic.quote.imageUrl);
        assertEquals(5, topic.likes.count);
        assertSame(topic.video, topic.videoInfo);
        assertEquals("t.png", topic.getVideo().thumbnailUrl);
        assertEquals(11, topic.video.videoId);
        Reply reply = topic.replies.get(0);
        assertEquals(100L, reply.replyId);
        assertEquals("8", reply.author.userId);
        assertEquals("7", reply.comments.get(0).replyUser.userId);
        assertSame(topic.pollInfo, topic.pollDetail);
        assertEquals("B", topic.pollInfo.options.get(1).text);
        // voted:1 reads as true; the second vote entry has no voted key, and its count of 2 is
        // still read.
        assertTrue(topic.pollInfo.voteList.get(0).voted);
        assertEquals(2, topic.pollInfo.voteList.get(1).count);
        assertEquals(1L, topic.pollInfo.details.get(0).id);
        assertEquals(8, topic.pollStats.count);
    }

    @Test
    public void feedItemTargetsTheTopicOrTheAnsweredComment() throws Exception {
        FeedItem toTopic = new FeedItem();
        // With type 0 the item takes its id, images, time and user from reply (id 5, time 9) and
        // targets the topic (id 42).
        toTopic.fromJSON(json("{'type':0,'topic':" + TOPIC + ",'reply':{'reply_id':5,'content':'R','images':['x'],"
                + "'create_time':9,'user':{'nickname':'n'}}}"), null);
        assertEquals("5", toTopic.getId());
        assertEquals(42L, ((FeaturedModel) toTopic.getTarget()).id);
        assertEquals("x", toTopic.getImageUrls().get(0));
        assertEquals(9L, toTopic.getCreateTime());
        assertEquals("n", toTopic.getUser().nickname);

        FeedItem toComment = new FeedItem();
        // With type 1 the id comes from reply_answer (6) and the target from target_reply_answer
        // (3); the reply key is not kept.
        toComment.fromJSON(json("{'type':1,'reply_answer':{'comment_id':6,'content':'A'},"
                + "'target_reply_answer':{'comment_id':3},'reply':{'reply_id':1}}"), null);
        assertEquals("6", toComment.getId());
        assertEquals("3", toComment.getTarget().getId());
        assertNull(toComment.reply);

        FeedItem deleted = new FeedItem();
        // A topic carrying only its id and no reply counts as deleted and gives no target.
        deleted.fromJSON(json("{'type':0,'topic':{'topic_id':1}}"), null);
        assertTrue(deleted.isDeleted());
        assertNull(deleted.getTarget());
    }

    @Test
    public void hotResponseFillsEachSection() throws Exception {
        HotResponse hot = new HotResponse();
        hot.fromJSON(json("{'topics':[" + TOPIC + "],'images':[{'topic_id':2}],'videos':[{'topic_id':3},{'topic_id':4}],"
                + "'collections':[{'id':8}],'has_more_collections':1,"
                + "'games':[{'game_id':'g1','name':'Race','icon_url':'i.png','url':'http://g'}]}"), null);
        assertEquals("Hi", hot.getTopics().get(0).title);
        assertEquals(2L, hot.getImages().get(0).id);
        assertEquals(2, hot.getVideos().size());
        assertEquals(8L, hot.getCollections().get(0).id);
        // has_more_collections given as 1 reads as true.
        assertTrue(hot.hasMoreCollections());
        assertEquals("g1", hot.getGames().get(0).getGameId());
        // A game's name serves as its section title.
        assertEquals("Race", hot.getGames().get(0).getSectionTitle());
    }

    @Test
    public void messageListGivesNoticesAndTheNextPage() throws Exception {
        MessageListResponse page = new MessageListResponse();
        page.fromJSON(json("{'next_page':'16','messages':[{'id':'m1','type':'reward','read_status':'0',"
                + "'state':'2','time':60,'push_mode':1}]}"), null);
        // next_page is kept as the string "16", not converted to a number.
        assertEquals(16, Integer.parseInt(page.nextPage));
        InterstitialNotice notice = (InterstitialNotice) page.getMessages().get(0);
        assertEquals("m1", notice.getItemKey());
        assertEquals("reward", notice.type);
        assertEquals("2", notice.state);
        assertEquals(1, notice.pushMode);
    }

    @Test
    public void topicSummariesMergeIntoTheToppedTopics() throws Exception {
        // The same items array is read into full FeaturedModel objects or into FeaturedModel.Entry
        // summaries, depending on the factory passed in.
        ItemListResponse topped = new ItemListResponse(FeaturedModel::new);
        topped.fromJSON(json("{'items':[{'topic_id':1,'like_count':1},{'topic_id':2}]}"), null);
        ItemListResponse summaries = new ItemListResponse(FeaturedModel.Entry::new);
        summaries.fromJSON(json("{'items':[{'topic_id':2,'like_count':9,'reply_count':4,'liked':1}]}"), null);
        FeaturedModel.Entry entry = (FeaturedModel.Entry) summaries.getEntries().get(0);
        FeaturedModel second = (FeaturedModel) topped.items.get(1);
        // An entry is matched to a topic by id; merging copies like count, reply count and liked
        // into that topic only, leaving topic 1 at its own like count of 1.
        assertEquals(second.id, entry.topicId);
        entry.mergeInto(second);
        assertEquals(9, second.likeCount);
        assertEquals(4, second.replyCount);
        assertTrue(second.liked);
        assertEquals(1, ((FeaturedModel) topped.items.get(0)).likeCount);
    }

    @Test
    public void featureGateTurnsOnTheListedFeatures() throws Exception {
        // The parsed features and categories are read back through static members of FeatureGate,
        // not through the instance that parsed them.
        new FeatureGate().fromJSON(json("{'enabled_features':[0,2],'categories':[{'id':3,'name':'Art'}]}"), null);
        assertTrue(FeatureGate.isEnabled(2));
        assertFalse(FeatureGate.isEnabled(1));
        assertEquals("Art", FeatureGate.categories.get(0).name);
    }

    @Test
    public void notificationReadsTopicReplyAndUser() throws Exception {
        NotificationModel n = new NotificationModel();
        // time is sent as the string '30' and kept as a string.
        n.fromJSON(json("{'id':'n1','type':'like_reply','time':'30','user':{'nickname':'a'},"
                + "'reply':{'reply_id':4,'content':'R','user':{'nickname':'b'}}}"), null);
        assertEquals("n1", n.getId());
        assertEquals(30L, Long.parseLong(n.time));
        assertEquals("a", n.user.nickname);
        assertEquals("b", n.reply.user.nickname);
        // With no topic key the notification's topic stays null.
        assertNull(n.topic);
    }
}
