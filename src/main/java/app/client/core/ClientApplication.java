package app.client.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import app.appliance.Endpoint;
import app.touch.TouchEngine;
import app.util.ActionHub;
import app.util.Logger;
import app.util.PrefUtils;
import app.crash.CrashHandler;
import app.crash.CrashReporter;
import app.crash.DumpSubmitter;
import app.util.events.ValueNotifier;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import java.io.File;

/**
 * Base implementation of a Thin Client application.
 * We implement an application with the following goals:
 * <ul>
 * <li>Connect to a server at any point during application lifecycle</li>
 * <li>Perform async tasks against a singular, global connected server instance</li>
 * </ul>
 */
public abstract class ClientApplication<ThinServer extends BaseServer>
{

  /**
   * The underlying server that handles all Thin Client requests.
   */
  protected ThinServer server;

  private ServerConnector<ThinServer> connector;
  protected Context context;
  protected Lifecycle connectedSignal;
  protected Lifecycle disconnectedSignal;
  private CrashReporter crashReporter;

  /**
   * Sets up preferences, the Crash Reporter, the connector and the notification channel.
   *
   * @param context the context used for preferences, crash dump storage and notifications
   */
  public ClientApplication(Context context)
  {
    // Both signals exist before anything else, because connect and attachServer register listeners
    // against them.
    connectedSignal = new Lifecycle();
    disconnectedSignal = new Lifecycle();
    this.context = context;
    PrefUtils.init(context);

    // Crash reporting is set up only when no debugger is attached. Otherwise crashReporter stays
    // null, which is why connect checks it before adding a parameter.
    if (!Debug.isDebuggerConnected()) {
      Logger.info(this, "Submitting crash dump.");
      crashReporter = new CrashReporter();
      initCrashReporting();
    }

    connector = createConnector(new TouchEngine(this.context));

    // Notification channels exist only from API 26 (O). On older versions no channel is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(
          getChannelId(),
          getChannelName ( ),
          NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(channel);
    }
  }

  /**
   * Sets up crash reporting: a crash disconnects the server before it is handled, and stored crash dumps are
   * submitted if a writable location exists.
   */
  private void initCrashReporting()
  {
    crashReporter.addParam("OS", "Android " + Build.MODEL + " (" + Build.VERSION.RELEASE + ")");
    crashReporter.addParam("NSPlatform", "Android");
    crashReporter.addParam("NSProduct", getProductName());
    crashReporter.addParam("NSProductVersion", getProductVersion());

    CrashHandler handler = new CrashHandler(crashReporter);
    handler.setPreHandler(new Runnable()
    {
      @Override
      public void run()
      {
        // The field is read once, so the null check and isConnected test the same instance even if
        // attachServer resets the field meanwhile.
        ThinServer current = server;
        if (current != null && current.isConnected()) {
          current.disconnect();
        }
        // onCrashed runs whether or not a server was connected.
        onCrashed();

      }
    });
    // This replaces the default uncaught-exception handler for every thread in the process.
    Thread.setDefaultUncaughtExceptionHandler(handler);

    File crashDumpStorageDir = this.context.getFilesDir();
    // External storage is tried only when getFilesDir returns null and the write permission is
    // granted.
    if (crashDumpStorageDir == null && this.context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
      crashDumpStorageDir = this.context.getExternalFilesDir("crashes");
    }

    // With no directory, the handler stays installed but no dumps are stored or submitted.
    if (crashDumpStorageDir == null) {
      Logger.error(this, "No writable storage is available for crashdumps, so crashdumps are disabled.");
    } else {
      crashReporter.setStorageDir(crashDumpStorageDir);
      new DumpSubmitter(crashDumpStorageDir).start();
    }
  }

  public abstract String getChannelId();

  public abstract String getChannelName ( );

  /**
   * Retrieves the Target Server whenever it has been established
   *
   * @return The Target Server that we are connected to
   */
  public ThinServer getServer()
  {
    return server;
  }

  /**
   * Retrieves the bridge to asynchronous behavior pending the Server's status.
   *
   * @return An object that when asked for a server will act upon it only if it exists at some point in the future
   */
  public ValueNotifier<ThinServer> getServerSource()
  {
    // Listeners receive every server the connector emits, including ones whose authentication
    // failed.
    return connector.serverHolder;
  }

  /**
   * Stores the connected server and releases it once it stops.
   *
   * @param server The TargetServer that is now considered connected
   */
  private void attachServer(ThinServer server)
  {
    // The server is stored before onServerConnected, so getServer already returns it inside that
    // callback.
    this.server = server;
    onServerConnected(server);
    //when server disconnects, release it and wait for another
    this.server.stopSignal.subscribe(disconnectedSignal, new VoidCallback()
    {
      @Override
      public void invoke()
      {
        // This clears disconnectedSignal, the lifecycle this listener was added under, before the
        // server is released.
        disconnectedSignal.clear();
        ClientApplication.this.server = null;
      }
    });
  }

  /**
   * Connects to a Target with the given TargetInfo
   *
   * @param connectionInfo The TargetInfo that this application will use to connect to the Target
   */
  public void connect(Endpoint connectionInfo)
  {
    connector.serverHolder.subscribe(connectedSignal, new ValueCallback<ThinServer>()
    {
      @Override
      public void onValue(ThinServer connectionServer)
      {
        // Unregistering first means the callback handles a single emission for each connect call.
        connector.serverHolder.unsubscribe(connectedSignal, this);
        // A server whose authentication failed is never attached, and getServer keeps its previous
        // value.
        if (connectionServer.getAuthResult().succeeded) {
          if (null != crashReporter) {
            // The endpoint path is reported under the "Company" key.
            crashReporter.addParam("Company", connectionServer.getConnectionInfo().path);
          }
          attachServer(connectionServer);
        }
      }
    });
    // The listener is registered before connecting, so the emission from ConnectThread is not
    // missed.
    connector.connect(connectionInfo);
  }

  /**
   * Creates the connector that this application will use to connect to the Target
   *
   * @param settings The ActionHub that the newly created connector will be given
   *
   * @return A new ServerConnector that the returned server will be sourced from.
   */
  protected abstract ServerConnector<ThinServer> createConnector(ActionHub settings);

  /**
   * Called when the Target Server has been connected
   *
   * @param server The server that was connected, after having established its session
   */
  protected abstract void onServerConnected(ThinServer server);

  /**
   * Called when the current Application crashes
   */
  protected abstract void onCrashed();

  public abstract String getProductName();

  public abstract String getProductVersion();
}
