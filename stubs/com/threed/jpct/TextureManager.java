// Stand-in for the jPCT-AE 3D engine's TextureManager (a vendor jar that no registry serves): the
// engine's table of textures by name.
package com.threed.jpct;

import java.util.HashMap;
import java.util.HashSet;

public class TextureManager {

	private static final TextureManager instance = new TextureManager();

	private final HashMap<String, Texture> textures = new HashMap<String, Texture>();

	public static TextureManager getInstance() {
		return instance;
	}

	public synchronized boolean containsTexture(String name) {
		return textures.containsKey(name);
	}

	public synchronized Texture getTexture(String name) {
		return textures.get(name);
	}

	/**
	 * A name already in the table is silently replaced here; jPCT-AE reports a texture declared
	 * twice as an error.
	 */
	public synchronized void addTexture(String name, Texture texture) {
		textures.put(name, texture);
	}

	/** A copy of the names, so a caller may remove textures while it walks the set. */
	public synchronized HashSet<String> getNames() {
		return new HashSet<String>(textures.keySet());
	}

	public synchronized void removeTexture(String name) {
		textures.remove(name);
	}
}
