// Stand-in for the jPCT-AE 3D engine's Texture (a vendor jar that no registry serves). It reads the
// image from the stream and keeps its bytes; nothing is uploaded to a GPU.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;

public class Texture {

	private final byte[] data;
	private final boolean useAlpha;
	private boolean compressed = false;

	public Texture(InputStream is, boolean useAlpha) throws IOException {
		try {
			this.data = is.readAllBytes();
		} finally {
			is.close();
		}
		this.useAlpha = useAlpha;
	}

	/**
	 * Only sets the flag here; jPCT-AE's compress() shrinks the texture's pixel data in memory.
	 */
	public void compress() {
		compressed = true;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public boolean hasAlpha() {
		return useAlpha;
	}
}
