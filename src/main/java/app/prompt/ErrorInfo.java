package app.prompt;

import app.appliance.ConnectionOptions;

public class ErrorInfo extends ConnectionOptions {
	public final boolean flag;
	public final String detail;

	/**
	 * flag is always false here, and the other constructor always leaves detail null.
	 */
	public ErrorInfo(boolean strictSSL, String license, String statusMessage) {
		super(strictSSL, license);
		this.flag = false;
		this.detail = statusMessage;
	}

	public ErrorInfo(boolean strictSSL, String license, boolean flag) {
		super(strictSSL, license);
		this.flag = flag;
		this.detail = null;
	}

}
