/*
 * Callers get three things through this interface: a message queue built around the given handler
 * and mainThread flag, a touch event handler that reports to the given detector listener, and the
 * gesture configuration.
 */
package app.util;

import app.messages.MessageHandler;
import app.messages.MessageQueue;
import gesture.multitouch.DetectorListener;
import gesture.multitouch.GestureConfig;
import gesture.multitouch.TouchEventHandler;

/**
 * What the touch and messaging code gets from the platform: handler queues, motion event
 * dispatch and the gesture configuration. TouchEngine is the implementation.
 */
public interface ActionHub
{
	MessageQueue createMessageQueue(MessageHandler callback, boolean mainThread);

	TouchEventHandler createDispatcher(DetectorListener sink);

	GestureConfig getConfig();
}
