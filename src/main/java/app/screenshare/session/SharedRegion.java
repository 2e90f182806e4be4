package app.screenshare.session;

import app.util.ByteArray;
import app.geometry.Size;

/**
 * Holds a screen identifier and its rectangle; neither reference changes after construction.
 */
public class SharedRegion {
	private ByteArray screen;
	private Size<Integer> region;
	
	public SharedRegion(ByteArray screen, Size<Integer> region) {
		this.screen = screen;
		this.region = region;
	}
	
	public ByteArray getScreen() {
		return screen;
	}
	
	public Size<Integer> getRegion() {
		return region;
	}
}
