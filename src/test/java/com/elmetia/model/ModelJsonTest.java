/*
 * Round-trips models through their own JSON writers and checks the fields a reader needs. Fixtures
 * USER and TOPIC and the quote-swapping json helper come from ModelParsingTest. Each model is
 * parsed, written with toJson, toJSON or toJsonString, and read into a fresh instance. The last
 * two tests pass empty objects and mistyped values to show that parsing leaves defaults instead of
 * failing.
 */
package com.elmetia.model;

import static com.elmetia.model.ModelParsingTest.TOPIC;
import static com.elmetia.model.ModelParsingTest.USER;
import static com.elmetia.model.ModelParsingTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elmetia.protocol.response.MessageListResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Models that write JSON read it back; missing keys and values of the wrong type leave defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    @Test
    public void userRoundTripKeepsTheLastLikeDate() throws Exception {
        UserModel user = UserModel.parse(json(USER));
        UserModel back = UserModel.parse(user.toJson());
        // USER's last_like_date is 1500; after writing and re-reading, both the raw 1500 and the
        // millisecond value 1500000 survive.
        assertEquals(1500L, back.lastLikeDate);
        assertEquals(1500000L, back.lastLikeDateMs);
        // The fixture's nickname has surrounding spaces; the trimmed form is what gets written
        // back.
        assertEquals("Neko", back.nickname);
        assertEquals("http://h/7.png", back.headUrl);
        assertEquals(2, back.role);
        assertEquals("tok", back.getSnsToken("wx"));
    }

    @Test
    public void repostedTopicRoundTripsThroughItsJson() throws Exception {
        FeaturedModel topic = new FeaturedModel();
        // Every fromJSON call in these tests passes null as the second argument.
        topic.fromJSON(json(TOPIC), null);
        JSONObject saved = topic.toJson();
        FeaturedModel back = new FeaturedModel();
        // Re-parsed from the JSON text rather than reusing the written object, so the output must
        // be valid JSON and must carry every checked field.
        back.fromJSON(new JSONObject(saved.toString()), null);
        assertEquals(42L, back.topicId);
        assertEquals("Hi", back.title);
        assertEquals("Body", back.content);
        assertEquals("Neko", back.user.nickname);
        assertEquals(1700000000L, back.createTime);
        assertEquals(3, back.likeCount);
        assertTrue(back.liked);
        assertEquals("b.png", back.images.get(1));
        assertEquals("c.png", back.cover.getUrl());
    }

    @Test
    public void noticeRoundTripKeepsWhatTheMessageBoxReads() throws Exception {
        InterstitialNotice notice = new InterstitialNotice();
        // The id, model_id, read_status and state values are quoted strings and stay strings; time
        // and push_mode are numbers.
        notice.fromJSON(json("{'id':'n1','model_id':'12','type':'gotopic','target':'t','title':'T','content':'C',"
                + "'image_url':'i.png','message':'M','read_status':'1','state':'0','time':99,'push_mode':3}"), null);
        InterstitialNotice back = new InterstitialNotice();
        back.fromJSON(new JSONObject(notice.toJSON().toString()), null);
        assertEquals("12", back.modelId);
        assertEquals("gotopic", back.type);
        assertEquals("1", back.readStatus);
        assertEquals("M", back.message);
        assertEquals(99L, back.time);
        assertEquals(3, back.pushMode);
    }

    @Test
    public void draftImageRoundTripsThroughItsString() {
        DraftImage image = new DraftImage();
        image.path = "/data/a.jpg";
        image.url = "content://media/1";
        image.local = true;
        DraftImage back = new DraftImage();
        // DraftImage reads from the string given as the second argument, with a null JSONObject;
        // title is never set and stays null.
        back.fromJSON(null, image.toJsonString());
        assertEquals("/data/a.jpg", back.path);
        assertEquals("content://media/1", back.url);
        assertTrue(back.local);
        assertNull(back.title);
    }

    @Test
    public void missingKeysGiveEmptyValues() throws Exception {
        FeaturedModel topic = new FeaturedModel();
        topic.fromJSON(new JSONObject(), null);
        assertEquals("", topic.title);
        // Compared after trimming, so whitespace is the only content allowed when the key is
        // missing.
        assertEquals("", topic.content.trim());
        assertNull(topic.user);
        assertNull(topic.video);
        assertNull(topic.pollInfo);
        assertTrue(topic.images.isEmpty());
        assertTrue(topic.replies.isEmpty());

        MessageListResponse page = new MessageListResponse();
        page.fromJSON(new JSONObject(), null);
        // nextPage is a string; parsing it as 0 shows that a missing next_page leaves a numeric
        // zero string.
        assertEquals(0, Integer.parseInt(page.nextPage));
        assertTrue(page.getMessages().isEmpty());
    }

    @Test
    public void valuesOfTheWrongTypeAreSkipped() throws Exception {
        FeaturedModel topic = new FeaturedModel();
        // Every key holds the wrong kind of value: strings for numbers and objects, an array for
        // cover, a bare number among replies, and a boolean for liked.
        topic.fromJSON(json("{'topic_id':'x','user':'u','like_count':'many','images':'a.png','cover':[1],"
                + "'replies':[5,{'reply_id':3}],'liked':true}"), null);
        // The string 'x' under topic_id leaves the id at 0.
        assertEquals(0L, topic.id);
        assertNull(topic.user);
        assertEquals(0, topic.likeCount);
        assertTrue(topic.images.isEmpty());
        // A cover array still yields a cover object, but with a null url, not a null cover.
        assertNull(topic.cover.url);
        // The bare 5 still becomes a reply entry; the object after it is read normally, so its id
        // 3 is at index 1.
        assertEquals(2, topic.replies.size());
        assertEquals(3L, topic.replies.get(1).id);
        // A JSON boolean true reads as not liked; TOPIC sets liked with the number 1, which reads
        // as liked.
        assertFalse(topic.liked);

        UserModel user = UserModel.parse(json("{'user_id':7,'gender':'f','sns_list':'none'}"));
        // A numeric user_id is read as the string "7", a string gender gives 0, and a non-object
        // sns_list gives no sns entries.
        assertEquals("7", user.userId);
        assertEquals(0, user.gender);
        assertEquals(0, user.snsCount);
    }
}
