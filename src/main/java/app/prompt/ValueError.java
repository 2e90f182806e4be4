/*
 * Failed result with an empty message and flag true, carrying a session and its text.
 */
package app.prompt;

import app.util.ByteArray;

public class ValueError extends ErrorInfo {
	public final ByteArray session;
	public final String text;

	public ValueError(ByteArray session, String text) {
		super(false, "", true);
		this.session = session;
		this.text = text;
	}

}
