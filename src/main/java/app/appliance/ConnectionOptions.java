/*
 * Immutable result pairing a success flag with a message, both fixed at construction.
 */
package app.appliance;

public class ConnectionOptions
{
    public final boolean succeeded;
    public final String message;

    public ConnectionOptions(boolean succeeded, String message)
    {
        this.succeeded = succeeded;
        this.message = message;
    }
}
