package app.client.core;

import android.content.Context;

import app.appliance.Endpoint;
import app.util.ActionHub;
import app.util.Logger;
import app.util.events.ValueNotifier;

/**
 * Provides a way to build the business logic into an asycnhronous method that actually handles connecting.
 * This is necessary for any request that takes can take an unknown time to complete.
 *
 */
public abstract class ServerConnector<ClientServer extends BaseServer>
{

  private boolean cancelled = false;

  private Thread connectThread;
  private Endpoint connectionInfo;

  /**
   * The engine this Connector needs in order to create this classes' respective Server.
   */
  private ActionHub settings;

  /**
   * The context that this class needs in order to create this classes' respective Server.
   */
  private Context context;

  /**
   * The broadcaster that enables asynchronous notifications when this Connector has created its Server.
   */
  public final ValueNotifier<ClientServer> serverHolder;

  /**
   * Constructor for this class, which simply gathers the context and engine necessary to create the Server.
   *
   * @param settings The object that supplies the methods that the Server requires to function
   * @param context  The context that some of the required functions will need to function
   */
  public ServerConnector(ActionHub settings, Context context)
  {
    serverHolder = new ValueNotifier<ClientServer>();
    this.settings = settings;
    this.context = context;
  }

  /**
   * Tells the connect thread to initialize the newClientServer, with the given connectionInfo.
   * The created server is delivered to the registered listeners of {@link #serverHolder}.
   * <p/>
   * <b>Note:</b> This class cannot be instantiated, extend it, and define {@link #createServer} with the classes that extends {@link BaseServer}.
   *
   * @param connectionInfo the endpoint that the server is trying to connect to.
   */
  public void connect(Endpoint connectionInfo)
  {
    this.connectionInfo = connectionInfo;
    connectThread = new Thread("ConnectThread")
    {
      public void run()
      {
        // Constructing the server opens the socket, so it runs on ConnectThread and not on the
        // caller's thread.
        ClientServer server = createServer(settings, context, ServerConnector.this.connectionInfo);
        if (!cancelled) {
          Logger.debug(this, "Emitting server.");
          // The server is emitted even if connecting failed. Listeners must check getAuthResult.
          serverHolder.fire(server);
        }
        // The endpoint is released once the server has been emitted.
        ServerConnector.this.connectionInfo = null;
        connectThread = null;
      }
    };
    connectThread.start();
  }

  /**
   * The method to instantiate the respective {@link BaseServer} with the given engine, context and endpoint.
   *
   * @param settings The object that supplies the methods that the Server requires to function
   * @param context  The context that some of the required functions will need to function
   */
  protected abstract ClientServer createServer(ActionHub settings, Context context, Endpoint connectionInfo);

  /**
   * Class used to represent the failure of the connector, simply encapsulating the Throwable from the connection attempt, with no additional implementation
   */
  public static class ConnectFailure extends Exception
  {
    public ConnectFailure(Throwable cause)
    {
      // The cause's message is copied, so getMessage returns the underlying text. BaseServer
      // passes it to createAuthFailure.
      super(cause.getMessage(), cause);
    }
  }

}
