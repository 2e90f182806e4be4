/*
 * Pairs a screen id with its bounds. Both are set once in the constructor and only read
 * afterwards.
 */
package app.screenshare.session;

import app.util.ByteArray;
import app.geometry.Bounds;

public class SharedRegion {
	private ByteArray screen;
	private Bounds<Integer> region;
	
	public SharedRegion(ByteArray screen, Bounds<Integer> region) {
		this.screen = screen;
		this.region = region;
	}
	
	public ByteArray getScreen() {
		return screen;
	}
	
	public Bounds<Integer> getRegion() {
		return region;
	}
}
