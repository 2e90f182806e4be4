/*
 * Supplies the Android pieces the gesture code needs through ActionHub: Handler-backed message
 * queues, a MotionEvent dispatcher, and a gesture config read once from the platform's view
 * settings.
 */
package app.touch;

import android.content.Context;

import app.util.ActionHub;
import gesture.multitouch.DetectorListener;
import gesture.multitouch.GestureConfig;
import gesture.multitouch.TouchEventHandler;
import app.messages.MessageHandler;
import app.messages.MessageQueue;

public class TouchEngine implements ActionHub
{
    private final GestureConfig touchConfig;
    private final Context appContext;

    public TouchEngine(Context context)
    {
        // The application context is kept instead of the one passed in, so an Activity given here
        // is not retained.
        appContext = context.getApplicationContext();
        // One config is built here and returned by every getConfig call.
        touchConfig = new ViewTouchConfig(appContext);
    }

    @Override
    public MessageQueue createMessageQueue(MessageHandler callback, boolean mainThread)
    {
        // Each call makes a new handler, bound to the main looper or to the calling thread's
        // looper.
        return new CallbackHandler(callback, mainThread);
    }

    @Override
    public TouchEventHandler createDispatcher(DetectorListener sink)
    {
        return new MotionEventDispatcher(sink);
    }

    @Override
    public GestureConfig getConfig()
    {
        return touchConfig;
    }

}
