package com.raldador.tools;

import a5game.common.XTool;

import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.util.HashSet;
import java.util.Iterator;

/**
 * TextureCache3D 3D纹理的管理类，用来管理jpct 的texture
 * 
 */
public class TextureCache3D {
	/**
	 * 将贴图加载到缓存
	 * @param path 图片的路径
	 */
	public synchronized static void addTexture(String path) {
		getTexture(path);
	}
	/**
	 * 获取指定路径的贴图.
	 * @param path  图片路径
	 * @return 返回Texture图片.
	 */
	public synchronized static Texture getTexture(String path) {
		Texture texture = null;
		if (TextureManager.getInstance().containsTexture(path)) {
			texture = TextureManager.getInstance().getTexture(path);
		} else {
			try {
				long curTime = System.currentTimeMillis();
				texture = new Texture(XTool.open(path), path.endsWith(".png"));
				texture.compress();
				TextureManager.getInstance().addTexture(path, texture);
				Debug.logd("RACE_TEX3D", "图片" + path + "加载完成,用时"
						+ (System.currentTimeMillis() - curTime));
			} catch (Exception e) {
				Debug.loge("RACE_TEX3D", "加载纹理 " + path + "失败");
			}
		}
		return texture;
	}
	/**
	 * 卸载所有的贴图.
	 */
	public static void purgeTextures() {
		HashSet<String> set = TextureManager.getInstance().getNames();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String path = it.next();
			TextureManager.getInstance().removeTexture(path);
		}
	}
	/**
	 * 卸载指定的贴图.
	 * @param path  图片的路径
	 */
	public static void removeTexture(String path) {
		if (TextureManager.getInstance().containsTexture(path)) {
			Debug.logd("RACE_TEX3D", "卸载贴图" + path);
			TextureManager.getInstance().removeTexture(path);
		}
	}

}
