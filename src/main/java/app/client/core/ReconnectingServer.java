package app.client.core;

import android.content.Context;
import android.os.SystemClock;

import app.appliance.Endpoint;
import app.environment.EnvironmentWatcher;
import app.client.rpc.FileRequestHandler;
import app.client.rpc.RequestSender;
import app.util.ActionHub;
import app.util.Logger;
import app.util.events.ChangeNotifier;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;

/**
 * A {@link BaseServer} that keeps trying to reconnect for a limited time after its connection has been lost.
 */
public abstract class ReconnectingServer<AppEnvironment extends EnvironmentWatcher> extends BaseServer<AppEnvironment>
{

  /**
   * This field has no initializer because initServices runs inside the BaseServer constructor. An
   * initializer would run afterwards and overwrite the value.
   */
  protected RequestSender chatRequests;

  /**
   * The object that's used to notify other classes that a reconnection attempt has begun.
   */
  public final ChangeNotifier reconnectStarted = new ChangeNotifier();
  /**
   * The object that's used to notify other classes that a reconnection was successful.
   */
  public final ChangeNotifier reconnectSucceeded = new ChangeNotifier();
  /**
   * The object that's used to notify other classes that a reconnection attempt has failed.
   */
  public final ChangeNotifier reconnectFailed = new ChangeNotifier();

  private Thread reconnectThread;

  public ReconnectingServer(ActionHub settings, Context context, Endpoint connectionInfo)
  {
    super(settings, context, connectionInfo);
  }

  @Override
  protected void initServices()
  {
    chatRequests = new RequestSender(messageBus);
    new FileRequestHandler(messageBus);
  }

  public RequestSender getChatRequests()
  {
    return chatRequests;
  }

  /**
   * Determines whether another reconnection attempt may be made.
   */
  protected abstract boolean canReconnect();

  /**
   * Makes a single attempt to reconnect to the server.
   */
  protected abstract void reconnect() throws Exception;

  public boolean isReconnecting()
  {
    // A local copy is used because the reconnect thread sets the field to null when it finishes.
    Thread thread = this.reconnectThread;
    return thread != null && thread.isAlive();
  }

  /**
   * Listens for lost connections and then retries reconnecting every 3 seconds for up to 30 seconds,
   * notifying {@link #reconnectStarted}, {@link #reconnectSucceeded} and {@link #reconnectFailed}.
   */
  @Override
  protected void onAuthenticated(Lifecycle lifecycle)
  {
    // This is registered under shutdownSignal, which is cleared after a deliberate disconnect, so
    // it only reacts while the server is running.
    disconnected.subscribe(shutdownSignal, new ValueCallback<Boolean>()
    {
      @Override
      public void onValue(Boolean wasLost)
      {
        if (!wasLost) {
          // connection was ended deliberately, nothing to reconnect
          return;
        }

        if (!canReconnect()) {
          Logger.debug("ReconnectThread", "Unable to reconnect.");
          reconnectFailed.fire();
          stopSignal.fire();
          return;
        }

        // check if already trying to reconnect
        if (reconnectThread == null || !reconnectThread.isAlive()) {

          // start sending the Reconnecting notification
          reconnectStarted.fire();

          // getName() in the catch block below returns this thread's name.
          reconnectThread = new Thread("ReconnectThread")
          {
            public void run()
            {
              // Wall-clock window. Each attempt starts after a 3 s sleep and the window is checked
              // before sleeping: at most 10 attempts (checks at 0, 3 ... 27 s), the last starting
              // near 30 s. Changing the system clock moves the window.
              long startReconnectTime = System.currentTimeMillis();
              //Keep trying to reconnect until it passed the reconnect window.
              while (canReconnect() && (System.currentTimeMillis() - startReconnectTime < 30000)) {
                SystemClock.sleep(3000);
                try {
                  Logger.info("ReconnectThread", "Attempting to reconnect.");
                  reconnect();
                  // The notification depends on the authResult left by reconnect().
                  if (!authResult.succeeded) {
                    reconnectFailed.fire();
                  } else {
                    reconnectSucceeded.fire();
                  }
                  // an attempt that throws nothing ends the retries, whatever its authentication result
                  break;

                } catch (Exception e) {
                  Logger.logInfo(getName(), e);
                  // Each failure replaces authResult, so after the window it holds the last error
                  // message.
                  authResult = createAuthFailure(e.getMessage());
                }
              }

              //if it was unable to reconnect during the window, just stop everything and make it so that the user can reconnect again.
              if (!isConnected()) {
                reconnectFailed.fire();
                stopSignal.fire();
              }

              // Clearing the field lets isReconnecting report false and lets the next loss start a
              // fresh thread.
              reconnectThread = null;
            }

          };
          reconnectThread.start();
        }
      }
    });
  }
}
