/*
 * Connection result carrying either a status detail with flag false, or a caller-set flag with
 * detail null; success and message go to ConnectionOptions.
 */
package app.prompt;

import app.appliance.ConnectionOptions;

public class ErrorInfo extends ConnectionOptions {
	public final boolean flag;
	public final String detail;

	public ErrorInfo(boolean succeeded, String message, String statusMessage) {
		super(succeeded, message);
		this.flag = false;
		this.detail = statusMessage;
	}

	public ErrorInfo(boolean succeeded, String message, boolean flag) {
		super(succeeded, message);
		this.flag = flag;
		this.detail = null;
	}

}
