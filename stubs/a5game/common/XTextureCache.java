// Stand-in for the A5 2D game engine's XTextureCache (a vendor library that no registry serves).
// This stand-in holds no bitmaps; it counts the purges.
package a5game.common;

public class XTextureCache {

	private static final XTextureCache instance = new XTextureCache();

	private int purgeCount = 0;

	public static XTextureCache getInstance() {
		return instance;
	}

	public synchronized void purgeTextureCache() {
		purgeCount++;
	}

	public synchronized int getPurgeCount() {
		return purgeCount;
	}
}
