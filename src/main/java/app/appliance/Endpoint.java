/*
 * Immutable holder for a host, port and path that together name a connection target.
 */
package app.appliance;

public class Endpoint
{
    public final String host;
    public final int port;
    public final String path;

    public Endpoint(String host, int port, String path)
    {
        this.host = host;
        this.port = port;
        this.path = path;
    }
}
