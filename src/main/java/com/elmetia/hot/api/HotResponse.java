/*
 * Parses the hot page's response into lists of topics, image topics, video topics, collections and
 * games, plus a flag for more collections. fromJSON fills each list through read, which builds one
 * model per array element with the given factory and has that model parse itself.
 */
package com.elmetia.hot.api;

import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.GameModel;
import com.elmetia.model.JsonModel;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hot page's content: topics, image and video topics, collections and games.
 */
public class HotResponse implements JsonModel {
    /**
     * Every list is only ever assigned a list, so the getters never return null, even before
     * fromJSON runs.
     */
    private ArrayList<FeaturedModel> topics = new ArrayList<FeaturedModel>();
    private ArrayList<FeaturedModel> images = new ArrayList<FeaturedModel>();
    private ArrayList<FeaturedModel> videos = new ArrayList<FeaturedModel>();
    private ArrayList<CollectionModel> collections = new ArrayList<CollectionModel>();
    private ArrayList<GameModel> games = new ArrayList<GameModel>();
    private boolean moreCollections;

    public ArrayList<FeaturedModel> getTopics() {
        return topics;
    }

    public ArrayList<FeaturedModel> getImages() {
        return images;
    }

    public ArrayList<FeaturedModel> getVideos() {
        return videos;
    }

    public ArrayList<CollectionModel> getCollections() {
        return collections;
    }

    public boolean hasMoreCollections() {
        return moreCollections;
    }

    public ArrayList<GameModel> getGames() {
        return games;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        // A null object keeps the lists from before; on a fresh response they are empty.
        if (obj == null) {
            return;
        }
        topics = read(obj.optJSONArray("topics"), FeaturedModel::new);
        images = read(obj.optJSONArray("images"), FeaturedModel::new);
        videos = read(obj.optJSONArray("videos"), FeaturedModel::new);
        collections = read(obj.optJSONArray("collections"), CollectionModel::new);
        // A value of 1 or more gives true; 0 or a missing key gives false.
        moreCollections = obj.optInt("has_more_collections") > 0;
        games = read(obj.optJSONArray("games"), GameModel::new);
    }

    private static <T extends JsonModel> ArrayList<T> read(JSONArray array, Supplier<T> factory) {
        ArrayList<T> list = new ArrayList<T>();
        // A missing array gives an empty list. An element that is not an object still adds a
        // model, whose fromJSON receives null.
        for (int i = 0; array != null && i < array.length(); i++) {
            T model = factory.get();
            model.fromJSON(array.optJSONObject(i), null);
            list.add(model);
        }
        return list;
    }
}
