/*
 * Adapts an Android Handler to the app's MessageQueue: a message posted through sendMessageAt is
 * later delivered, on the chosen looper's thread, to the MessageHandler callback as a what code
 * and an object.
 */
package app.touch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.messages.MessageHandler;
import app.messages.MessageQueue;

public class CallbackHandler extends Handler implements MessageQueue
{
    private MessageHandler callback;

    public CallbackHandler(MessageHandler callback, boolean useMain)
    {
        // With useMain false the handler binds to the calling thread's looper, so that thread must
        // already have one.
        super(useMain ? Looper.getMainLooper() : Looper.myLooper());
        this.callback = callback;
    }

    @Override
    public boolean sendMessageAt(int what, Object context, long when)
    {
        // when is passed as a delay in milliseconds from now, not as an absolute time.
        return sendMessageDelayed(Message.obtain(this, what, context), when);
    }

    @Override
    public void handleMessage(Message msg)
    {
        callback.handleMessage(msg.what, msg.obj);
    }

}
