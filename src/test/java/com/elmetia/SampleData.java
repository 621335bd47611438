/*
 * Fills the tables in server.data with JSON rows, and fills its images map with four single-colour
 * PNGs. Every image URL points to the same server's images/ path, so clients load pictures from
 * the server they talk to. seed needs a started server, since it reads getUrl first. messages and
 * user are public so that other runs can add the same rows.
 */
package com.elmetia;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elmetia.stub.server.CommunityServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * A small community in the server stand-in: users, two topic categories, the games and main-page
 * analytics features on, topics (featured, one
 * pinned, with images, one with a reply), three collections, two games and their promotions, the
 * guest's messages, with plain coloured images.
 */
public class SampleData {
    public static void seed(CommunityServer server) throws Exception {
        // Every image URL below joins this base with one of the names image0.png to image3.png
        // stored in the images map.
        String url = server.getUrl() + "images/";
        // Four ARGB colours, one for each of image0.png to image3.png.
        int[] colours = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00};
        for (int i = 0; i < colours.length; i++) {
            server.data.images.put("image" + i + ".png", png(colours[i]));
        }
        for (int i = 1; i <= 3; i++) {
            // Users 1 to 3 are added. Their head_url values are image1, image2 and image3, because
            // the index is id % 4.
            server.data.table("users").add(user(i, url));
        }
        server.data.table("categories").add(new JSONObject().put("id", 1).put("name", "News"));
        server.data.table("categories").add(new JSONObject().put("id", 2).put("name", "Help"));
        // Two feature rows are added, with the values 0 and 1.
        server.data.table("features").add(new JSONObject().put("feature", 0));
        server.data.table("features").add(new JSONObject().put("feature", 1));
        for (int i = 1; i <= 4; i++) {
            // The user and collection follow 1 + i % 3, and the category follows 1 + i % 2. Topic
            // 1 gets user 2, collection 2 and category 2, and is the only one pinned, with one
            // reply. Topic 2 gets user 3, collection 3 and category 1. Topic 3 gets 1, 1 and 2.
            // Topic 4 gets 2, 2 and 1. text and content carry the same words, and create_time
            // rises by one per topic.
            JSONObject topic = new JSONObject().put("topic_id", i).put("title", "Topic " + i)
                    .put("text", "What players say about level " + i)
                    .put("content", "What players say about level " + i).put("user", user(1 + i % 3, url))
                    .put("collection_id", 1 + i % 3).put("reply_count", i == 1 ? 1 : 0)
                    .put("category_id", 1 + i % 2).put("pinned", i == 1 ? 1 : 0).put("create_time", 1700000000 + i);
            if (i <= 3) {
                // Topics 1 to 3 are featured. The featured value is the string "1", while pinned
                // is a number.
                topic.put("featured", "1");
            }
            if (i % 2 == 0) {
                // Only even topics get an image: topic 2 gets image2, and topic 4 gets image0,
                // because 4 % 4 = 0.
                topic.put("image_url", url + "image" + i % colours.length + ".png");
            }
            server.data.table("topics").add(topic);
        }
        // This is the single reply that topic 1's reply_count of 1 counts. Its author is a freshly
        // built user 2.
        server.data.table("replies").add(new JSONObject().put("reply_id", 1).put("topic_id", 1)
                .put("content", "Me too!").put("user", user(2, url)));
        for (int i = 1; i <= 3; i++) {
            // Collections 1 to 3 use image1 to image3.
            server.data.table("collections").add(new JSONObject().put("id", i).put("title", "Collection " + i)
                    .put("image_url", url + "image" + i + ".png"));
        }
        // Game 1 gets cover image1 and icon image2; game 2 gets cover image2 and icon image3. The
        // game ids "g1" and "g2" are strings, and the deeplink message targets "g1".
        for (int i = 1; i <= 2; i++) {
            server.data.table("promotions").add(new JSONObject().put("title", "Game " + i)
                    .put("subtitle", "A game to try").put("cover_url", url + "image" + i + ".png")
                    .put("link", "https://game" + i + ".example/"));
            server.data.table("games").add(new JSONObject().put("game_id", "g" + i).put("name", "Game " + i)
                    .put("icon_url", url + "image" + (i + 1) + ".png").put("url", "https://game" + i + ".example/"));
        }
        // The messages go to user id "0", which is none of the seeded users 1 to 3.
        messages(server, "0", url);
    }

    /**
     * Five messages of the user (a reward, a notification, a link, a topic and a collection), ids
     * 1 to 5, all unread; the notification is shown at once (push mode 0), the reward stacked (1)
     * and the collection kept as an interstitial (3).
     */
    public static void messages(CommunityServer server, String userId, String imageUrl) throws Exception {
        // Each row holds the type, title, text, target and push mode. The targets point back at
        // seeded rows: game "g1", topic "1" and collection "2".
        String[][] messages = {
                {"reward", "Daily reward", "Collect your 100 coins", "", "1"},
                {"notification", "Weekend event", "The event starts on Saturday", "event", "0"},
                {"deeplink", "New game", "Try Game 1", "g1", "2"},
                {"gotopic", "Hot topic", "Players talk about level 1", "1", "2"},
                {"gocollection", "Collection", "A collection for you", "2", "3"}};
        for (int i = 0; i < messages.length; i++) {
            // Ids run from "1" to "5" as strings. Each text is stored under both content and
            // message, and each target under both target and model_id. read_status and state are
            // the string "0". Each time value is 3600 later than the one before. Only the fourth
            // message, gotopic, gets an image URL.
            server.data.table("messages").add(new JSONObject().put("id", String.valueOf(i + 1)).put("user_id", userId)
                    .put("type", messages[i][0]).put("title", messages[i][1]).put("content", messages[i][2])
                    .put("message", messages[i][2]).put("target", messages[i][3]).put("model_id", messages[i][3])
                    .put("push_mode", Integer.parseInt(messages[i][4])).put("read_status", "0").put("state", "0")
                    .put("time", 1700000000L + i * 3600).put("image_url", i == 3 ? imageUrl + "image1.png" : ""));
        }
    }

    /**
     * The id is stored as a string and the head image wraps with id % 4, so users 4 and 8 would
     * both get image0. topic_count simply equals the id.
     */
    public static JSONObject user(int id, String imageUrl) throws Exception {
        return new JSONObject().put("user_id", String.valueOf(id)).put("nickname", "Player " + id)
                .put("head_url", imageUrl + "image" + (id % 4) + ".png").put("topic_count", id);
    }

    /**
     * Makes a 64x64 bitmap filled with one colour and returns it as PNG bytes. PNG is lossless, so
     * the quality value of 100 does not change the output.
     */
    private static byte[] png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
