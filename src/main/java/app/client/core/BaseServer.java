package app.client.core;

import android.content.Context;

import app.appliance.ApplianceException;
import app.appliance.ConnectionOptions;
import app.appliance.Endpoint;
import app.appliance.SslConnector;
import app.environment.EnvironmentWatcher;
import app.thin.message.EnvironmentManager;
import app.thin.message.ThinMessage;
import app.thin.message.MessageHub;
import app.thin.message.MessageReader;
import app.thin.message.MessageWriter;
import app.thin.message.WriterSink;
import app.util.ActionHub;
import app.util.Logger;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;
import app.util.events.Lifecycle;
import app.util.events.Schedulers;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import java.io.IOException;
import java.net.Socket;

/**
 * Minimal implementation of a Client Server p2p connection.
 * Establishes a connection to a server and displays any results to the application.
 *
 */
public abstract class BaseServer<AppEnvironment extends EnvironmentWatcher>
{

  /**
   * Emits whether the connection was lost (true) or ended (false) after authenticating.
   */
  public final ValueNotifier<Boolean> disconnected = new ValueNotifier<Boolean>();

  /**
   * A way to notify listeners that the server has ended.
   */
  public final ChangeNotifier stopSignal = new ChangeNotifier();

  /**
   * The instance of the "App Layer" of the Client Application. This is the interface
   * that will be used to ask the target the things it needs to know.
   */
  protected AppEnvironment app;

  /**
   * The Server connection objects, such as the socket and incoming and outgoing message buses.
   */
  protected MessageReader incoming;
  protected MessageWriter outgoing;
  protected SslConnector.Tunnel socketConnection;
  protected final Lifecycle lifecycle = new Lifecycle();
  protected final Lifecycle shutdownSignal = new Lifecycle();

  protected Context context;
  protected ActionHub settings;
  /**
   * Manages and dispatches incoming messages to other handlers in the system
   */
  protected final MessageHub messageBus;
  protected final EnvironmentManager dispatcher;
  protected Endpoint connectionInfo;
  protected ConnectionOptions authResult;

  public BaseServer(ActionHub settings, Context context, Endpoint connectionInfo)
  {
    this.context = context;
    this.settings = settings;
    messageBus = new MessageHub();
    dispatcher = new EnvironmentManager(messageBus);
    // Services are registered on messageBus before connecting, so handlers exist before messages
    // arrive. Subclass field initializers have not run yet.
    initServices ();
    try {
      connect(connectionInfo);
    } catch (ServerConnector.ConnectFailure e) {
      Logger.logError(this, e);
      authResult = createAuthFailure(e.getMessage());
    }
  }

  /**
   * Connects the server using the given target info.
   *
   * @param endpoint the pointer to the specific endpoint that the server is trying to connect to.
   * @throws ServerConnector.ConnectFailure
   */
  protected void connect(Endpoint endpoint) throws ServerConnector.ConnectFailure
  {
    // An open connection is ended as deliberate first. After authentication this emits
    // disconnected(false) and notifies stopSignal.
    if (isConnected()) {
      onConnectionClosed(false);
    }

    Logger.debug(this, "Connecting to " + endpoint.host + ":" + endpoint.port +
        " with company " + endpoint.path);
    openSocket(endpoint.host, endpoint.port, endpoint.path, getProductName());
    // connectionInfo is updated only after openSocket succeeds.
    connectionInfo = endpoint;

    // route every recognized incoming message to the message bus
    incoming = new MessageReader(socketConnection.input);
    // These callbacks are registered under lifecycle, so cleanup's lifecycle.clear() drops them.
    incoming.messageQueue.subscribe(lifecycle, new ValueCallback<ThinMessage>()
    {
      public void onValue(ThinMessage msg)
      {
        if (null == msg.getMessageType()) {
          Logger.warning(this, "Dropping message due to unrecognized type.");
          return;
        }
        messageBus.dispatch(msg);
      }
    }, Schedulers.defaultScheduler());
    incoming.errorSignal.subscribe(lifecycle, new VoidCallback()
    {
      public void invoke()
      {
        Logger.error("eventLostConnection", "Lost connection to appliance, cleaning up.");
        // A read error counts as a lost connection (true), which is what ReconnectingServer
        // retries on.
        onConnectionClosed(true);
      }
    }, Schedulers.defaultScheduler());

    outgoing = new MessageWriter(socketConnection.output);
    // Resetting authResult to null makes awaitAuthentication block until the new result arrives.
    authResult = null;

    onConnecting(endpoint);
  }

  /**
   * Ends the connection.
   */
  public void disconnect()
  {
    onConnectionClosed(false);
  }

  /**
   * Get the target info of the server.
   *
   * @return connection info
   */
  public Endpoint getConnectionInfo()
  {
    return connectionInfo;
  }

  /**
   * Get the EAC associated with the server.
   *
   * @return The instance of the EAC
   */
  public AppEnvironment getApp()
  {
    return app;
  }

  /**
   * Getter method to get the success of the connect attempt.
   */
  public ConnectionOptions getAuthResult()
  {
    return authResult;
  }

  /**
   * Get the interface to respond to messages from the target server.
   *
   * @return The EnvironmentManager interface
   */
  public EnvironmentManager getDispatcher()
  {
    return dispatcher;
  }

  /**
   * Checks if the connection to the server is currently correct and connecting correctly.
   */
  public boolean isConnected()
  {
    // A local copy is used because cleanup sets socketConnection to null.
    SslConnector.Tunnel tunnel = socketConnection;
    return null != tunnel && tunnel.socket.isConnected();
  }

  protected abstract void initServices ();

  /**
   * Wakes any sleeping threads in the class.
   */
  protected final void wakeWaiters()
  {
    synchronized (this) {
      // notify wakes a single thread waiting on this monitor, such as one in awaitAuthentication.
      notify();
    }
  }

  /**
   * Creates two threads, one to send incoming messages to their respective handlers
   * and the other to send queued up messages to the target server.
   */
  protected void startProtocol()
  {
    Logger.debug(this, "Starting protocol.");
    // The writer sink is attached before the reader and writer threads start.
    messageBus.writerSignal.subscribe(lifecycle, new WriterSink(outgoing), Schedulers.defaultScheduler());

    incoming.start();
    outgoing.start();

    app = createEnvironment(dispatcher, lifecycle);

    // attach the dispatcher only after the environment has been created
    messageBus.attach(dispatcher);
  }

  /**
   * Blocks until an authentication result is available.
   */
  protected final void awaitAuthentication()
  {
    Logger.debug(this, "Waiting for authentication via thin protocol.");
    synchronized (this) {
      // The loop re-checks after every wake-up. An interrupt is logged and waiting continues, so
      // it cannot end the wait.
      while (authResult == null) {
        try {
          wait();
        } catch (InterruptedException e) {
          Logger.logError(this, e);
        }
      }
    }
    Logger.debug(this, "Resuming after authentication response.");
  }

  /**
   * Opens a socket to the specific server with the given host, port, path, and product name.
   */
  protected void openSocket(String host, int port, String path, String productName) throws ServerConnector.ConnectFailure
  {
    try {
      socketConnection = SslConnector.connectTunnel(context, true, host, port, path, productName);
    } catch (ApplianceException e) {
      throw new ServerConnector.ConnectFailure(e);
    }
  }

  /**
   * Stores the authentication result. On failure it cleans up and calls {@link #onAuthFailed()}, on success it calls
   * {@link #onAuthSucceeded()} and {@link #onAuthenticated(Lifecycle)}. Afterwards it wakes any waiting thread.
   */
  protected final void onAuthResult(ConnectionOptions authResult)
  {
    // The result is stored before the hooks run and before waiters are woken, so a woken thread
    // sees it.
    this.authResult = authResult;
    if (!authResult.succeeded) {
      Logger.debug(this, "Authentication failed: " + authResult.message);
      cleanup();
      onAuthFailed();
    } else {
      onAuthSucceeded();
      onAuthenticated(lifecycle);
    }
    wakeWaiters();
  }

  public void onConnectionClosed(boolean wasLost)
  {
    Logger.debug(this, "Connection " + (wasLost ? "lost." : "ended."));
    cleanup();
    // A null authResult means authentication was still pending when the connection closed.
    if (authResult == null) {
      //Wakes any thread still waiting for authentication
      authResult = new ConnectionOptions(false, "Connection ended while authenticating.");
      wakeWaiters();
    } else {
      //Tells any Server listening that there was a disconnect while running the server.
      authResult = new ConnectionOptions(false, "Connection ended after authenticating.");
      onAuthFailed();
      // disconnected is emitted after onAuthFailed.
      disconnected.fire(wasLost);
      if (!wasLost) {
        //Tells listeners that this BaseServer has ended.
        Logger.debug(this, "Ending server.");
        // The clear happens after the emit, so this emission still reaches the reconnect listener,
        // which ignores false.
        shutdownSignal.clear();
        stopSignal.fire();
      }
    }
  }

  /**
   * Unregisters listeners from the {@link #lifecycle} object, stops the message reader and writer,
   * closes the socket on a background thread and resets the dispatcher.
   */
  protected final void cleanup()
  {
    Logger.debug(this, "Cleaning up.");

    // Listener registrations are cleared first, so the reader's error callback cannot trigger
    // another close during cleanup.
    lifecycle.clear();
    MessageReader reader = incoming;
    if (reader != null)
      reader.setStopped(true);
    MessageWriter writer = outgoing;
    if (writer != null)
      writer.setStopped(true);
    SslConnector.Tunnel tunnel = socketConnection;
    if (tunnel != null) {
      final Socket socket = tunnel.socket;

      // The socket is closed on its own thread, so cleanup returns without waiting for the close.
      new Thread()
      {
        public void run()
        {
          try {
            socket.close();
          } catch (IOException e) {
            Logger.logError(this, e);
          }
        }
      }.start();

      // The field is set to null right away, so isConnected returns false before the close
      // completes.
      socketConnection = null;
    }

    dispatcher.reset();
    incoming = null;
    outgoing = null;
  }

  protected abstract void onConnecting(Endpoint connectionInfo);

  protected abstract String getProductName();

  protected abstract AppEnvironment createEnvironment(EnvironmentManager dispatcher, Lifecycle lifecycle);

  protected abstract ConnectionOptions createAuthFailure(String statusMsg);

  protected abstract void onAuthSucceeded();

  protected abstract void onAuthFailed();

  protected abstract void onAuthenticated(Lifecycle lifecycle);

}
