package app.client.core;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.events.ChangeNotifier;

/**
 * Base implementation of a background service that hosts a {@link ClientApplication}.
 *
 */
public abstract class ClientService<ThinApplication extends ClientApplication> extends Service
{

  protected ThinApplication app;
  protected static ClientService instance;
  public static final ChangeNotifier startSignal = new ChangeNotifier();


  public static ClientService getInstance()
  {
    return instance;
  }

  public ThinApplication getApp()
  {
    return app;
  }

  public void hideForeground()
  {
    stopForeground(true);
  }

  public void showForeground()
  {
    // The notification id is fixed, so repeated calls replace the same notification.
    startForeground (354685, createNotification());
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public void onCreate()
  {
    super.onCreate();
    // The instance is set before createApp, so getInstance works while the app is being built.
    ClientService.instance = this;
    app = createApp();
    // The signal fires only after app exists, so listeners may call getApp.
    startSignal.fire();
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ("com.lantarex.android.utility.ACTION_END".equals(intent.getAction())) {
      stopSelf();
    }
    // START_NOT_STICKY: the system does not recreate the service after killing it.
    return START_NOT_STICKY;
  }

  protected abstract Notification createNotification ();

  protected abstract ThinApplication createApp();
}
