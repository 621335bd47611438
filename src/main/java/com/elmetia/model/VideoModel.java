/*
 * Describes a video, either a local file with its media metadata or a server video with its token,
 * key and quality urls. toJsonString saves the local fields. fromJSON reads back both the server
 * object and such a saved string, rebuilding contentUri from origId. extractVideoSize reads the
 * file's width and height and swaps them for rotated videos.
 */
package com.elmetia.model;

import android.annotation.TargetApi;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvotec.util.KTLog;
import com.elmetia.core.CellData;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video info, which can be converted to json.
 */
public class VideoModel implements CellData, JsonConvertible, JsonModel {

	public long duration;

	public String origId;

	public Uri contentUri;

	public long size;

	public String path;

	public String title;

	public String mimeType;

	public boolean enabled;

	public String token;

	public String key;

	public String thumbnailUrl;

	public JSONObject sourceData;

	public long timestamp;
	
	public String signType;

	public int videoId;

	public ArrayList<VideoUrl> urls = new ArrayList<VideoUrl>();

	/**
	 * Prefers the thumbnail url and falls back to a key built from the local path; returns null
	 * when neither is set.
	 */
	public String getThumbnailKey() {
		String key = null;
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			key = thumbnailUrl;
		} else if (!TextUtils.isEmpty(path)) {
			key = "videothumbnail:" + path;
		}
		return key;
	}

	@Override
	public String toJsonString() {

		// Without a local path nothing is written and null is returned; token, key and contentUri
		// are not included in any case.
		if (!TextUtils.isEmpty(path)) {
			JSONObject json = new JSONObject();
			try {
				json.put("duration", duration);
				json.put("origId", origId);
				json.put("size", size);
				json.put("path", path);
				json.put("title", title);
				json.put("mimeType", mimeType);
				json.put("isEnabled", enabled);
				JSONArray array = new JSONArray();
				// Each quality url is saved as an object with url and qName, the keys fromJSON
				// reads back.
				for (int i = 0; i < urls.size(); i++) {
					VideoUrl video = urls.get(i);
					JSONObject object = new JSONObject();
					object.put("url", video.url);
					object.put("qName", video.qName);
					array.put(object);
				}
				json.put("urls", array);
				json.put("videoId", videoId);
				json.put("thumbnailUrl", thumbnailUrl);
				json.put("signType", signType);
				return json.toString();
			} catch (JSONException e) {
				KTLog.e("KTVideoModel", "toJSON failed", e);
			}
		}
		return null;
	}

	@Override
	public String getId() {
		// A null origId gives the text "null", so videos without one share that id.
		return "" + origId;
	}

	@TargetApi(10)
	public int[] extractVideoSize() {
		int[] size = null;

		// Returns null without a path; otherwise returns a two-element array of width then height.
		if (!TextUtils.isEmpty(path)) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(path);
			size = new int[2];

			String widthText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			int videoWidth = 0;
			if (!TextUtils.isEmpty(widthText)) {
				videoWidth = Integer.parseInt(widthText);
			}

			String heightText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			int videoHeight = 0;
			if (!TextUtils.isEmpty(heightText)) {
				videoHeight = Integer.parseInt(heightText);
			}

			// Rotation is read before release, since the retriever is not used after it.
			String rotationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			try {
				mmr.release();
			} catch (IOException e) {
			}
			int rotation = 0;
			if (!TextUtils.isEmpty(rotationText)) {
				rotation = Integer.parseInt(rotationText);
			}

			// Example: a 1920x1080 stream with rotation 90 gives {1080, 1920}, the size as
			// displayed.
			boolean isVertical = (rotation == 90 || rotation == 270);

			size[0] = isVertical ? videoHeight : videoWidth;
			size[1] = isVertical ? videoWidth : videoHeight;
		}
		return size;
	}

	@Override
	public void fromJSON(JSONObject obj, String jsonString) {
		// Token and key come from a nested source_data object when present, else from the top
		// level.
		if (null != obj) {
			videoId = obj.optInt("video_id");
			JSONObject sourceData = obj.optJSONObject("source_data"); 
			if(sourceData != null) {
				token = sourceData.optString("token"); 
				key = sourceData.optString("key");
			} else {
				token = obj.optString("token"); 
				key = obj.optString("key"); 
			}
		}

		// The optional string holds a saved toJsonString result, whose values override fields read
		// from obj, including videoId.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject json = new JSONObject(jsonString); 
				path = json.optString("path");
				duration = json.optLong("duration");
				origId = json.optString("origId");
				size = json.optLong("size");
				title = json.optString("title");
				mimeType = json.optString("mimeType");
				enabled = json.optBoolean("isEnabled");

				if (!TextUtils.isEmpty(origId)) {
					// contentUri is rebuilt from the media store id, since it is not saved.
					contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, origId);
				}

				JSONArray urlArray = json.optJSONArray("urls");
				// Entries are appended to urls, so parsing into the same instance twice repeats
				// them.
				for (int i = 0; i < urlArray.length(); i++) {
					JSONObject urlsJson = urlArray.optJSONObject(i);
					VideoUrl url = new VideoUrl();
					url.qName = urlsJson.optString("qName");
					url.url = urlsJson.optString("url");
					urls.add(url);
				}
				videoId = json.optInt("videoId"); 
				thumbnailUrl = json.optString("thumbnailUrl");
				signType = json.optString("signType");
			} catch (JSONException e) {
				KTLog.e("KTVideoModel", "fromJSON failed", e);
			}
		}
	}

	public static class VideoUrl {
		public String qName;
		public String url;
	}
}
