/*
 * Names each way a connection to the appliance can fail and pairs it with fixed text for the user;
 * SERVER_MESSAGE alone is built with null, so its text must come from elsewhere.
 */
package app.appliance;

/**
 * Why talking to the appliance failed. SERVER_MESSAGE carries the appliance's own text (the
 * exception's message) and has none of its own.
 */
public enum ErrorCode
{
	NETWORK_DOWN("No network connection is available."),
	INVALID_HOST("The address is not a valid host name."),
	TIMED_OUT("The appliance did not answer in time."),
	HOST_NOT_FOUND("The host could not be found."),
	NOT_AN_APPLIANCE("The host is not an appliance."),
	SSL_ERROR("The appliance's certificate could not be verified."),
	UNKNOWN("The connection to the appliance failed."),
	SERVER_MESSAGE(null),
	NO_PROTOCOL_HANDLERS("Enter the host name without a protocol such as https://.");

	private final String message;

	ErrorCode(String message)
	{
		this.message = message;
	}

	/**
	 * False only for SERVER_MESSAGE; check it before showing getMessage, which would otherwise
	 * return null.
	 */
	public boolean hasMessage()
	{
		return message != null;
	}

	public String getMessage()
	{
		return message;
	}
}
