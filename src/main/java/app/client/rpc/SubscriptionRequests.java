/*
 * Groups the screen sharing messages of one hub connection. The constructor builds the incoming
 * readers and registers each with the hub; callers subscribe to the public fields to receive
 * screen content, pointer state and monitor information. It also builds the unregistered outgoing
 * writers, each wrapped by one method that forwards its arguments in the writer's order, followed
 * by the same trailing 0 and null. The class keeps no state beyond these codec objects, all bound
 * to the connection read from the hub once. The shutdown Lifecycle argument is accepted but not
 * stored or used.
 */
package app.client.rpc;

import app.protocol.thin.codec.PointerEventRequest;
import app.protocol.thin.codec.ScreenAutoQuality;
import app.protocol.thin.codec.ScreenCursorPosition;
import app.protocol.thin.codec.ScreenGetUpdates;
import app.protocol.thin.codec.ScreenKeyboardEvent;
import app.protocol.thin.codec.ScreenMouseWheel;
import app.protocol.thin.codec.ScreenPointerImageChangedRequest;
import app.protocol.thin.codec.ScreenReboot;
import app.protocol.thin.codec.ScreenRequestFormat;
import app.protocol.thin.codec.ScreenSelectMonitor;
import app.protocol.thin.codec.ScreenSetMonitors;
import app.protocol.thin.codec.ScreenSetSize;
import app.protocol.thin.codec.ScreenSetSpecialActions;
import app.protocol.thin.codec.ScreenSharingStarted;
import app.protocol.thin.codec.ScreenSpecialAction;
import app.protocol.thin.codec.ScreenStartSharing;
import app.protocol.thin.codec.ScreenUpdate;
import app.protocol.thin.codec.ScreenUpdateCopyRect;
import app.protocol.thin.codec.ScreenUpdateDone;
import app.thin.message.Connection;
import app.thin.message.MessageHub;
import app.thin.message.PointerButton;
import app.thin.message.ScreenFormat;
import app.util.ByteArray;
import app.util.events.Lifecycle;

import java.util.EnumSet;

/**
 * The screen sharing messages: what the remote screen shows, and the rep's input to it.
 */
public class SubscriptionRequests
{
  /** The remote pointer position: screen, x, y. */
  public final ScreenCursorPosition cursorPosition;
  /** The pointer image changed: screen, image id; the image itself on its pointerImageCache. */
  public final ScreenPointerImageChangedRequest pointerImageChanged;
  /**
   * Like the commented fields above, each of these readers is registered with the hub in the
   * constructor, so listeners added to it receive that incoming message.
   */
  public final ScreenSetMonitors setMonitors;
  public final ScreenSetSize setSize;
  public final ScreenSharingStarted sharingStarted;
  public final ScreenUpdate update;
  public final ScreenUpdateCopyRect updateCopyRect;
  /** All updates of a batch are in: screen. */
  public final ScreenUpdateDone updateDone;
  public final ScreenSetSpecialActions specialActions;

  /**
   * None of these writers is registered with the hub; each method below calls write on exactly one
   * of them.
   */
  private final ScreenStartSharing startSharing;
  private final ScreenKeyboardEvent keyboardEvent;
  private final PointerEventRequest pointerEvent;
  private final ScreenSelectMonitor selectMonitor;
  private final ScreenGetUpdates getUpdates;
  private final ScreenMouseWheel mouseWheel;
  private final ScreenSpecialAction specialAction;
  private final ScreenReboot reboot;
  private final ScreenRequestFormat requestFormat;
  private final ScreenAutoQuality autoQuality;

  /**
   * The shutdown Lifecycle is that of the server (cleared on a deliberate disconnect); nothing here
   * needs to be subscribed under it.
   */
  public SubscriptionRequests(MessageHub hub, Lifecycle shutdownSignal)
  {
    // Read once and shared by all nineteen readers and writers built below.
    Connection connection = hub.getConnection();
    cursorPosition = new ScreenCursorPosition(connection);
    pointerImageChanged = new ScreenPointerImageChangedRequest(connection);
    setMonitors = new ScreenSetMonitors(connection);
    setSize = new ScreenSetSize(connection);
    sharingStarted = new ScreenSharingStarted(connection);
    update = new ScreenUpdate(connection);
    updateCopyRect = new ScreenUpdateCopyRect(connection);
    updateDone = new ScreenUpdateDone(connection);
    specialActions = new ScreenSetSpecialActions(connection);
    // Registers every public reader. A reader left out here would never receive its messages, even
    // though its field exists.
    hub.register(cursorPosition);
    hub.register(pointerImageChanged);
    hub.register(setMonitors);
    hub.register(setSize);
    hub.register(sharingStarted);
    hub.register(update);
    hub.register(updateCopyRect);
    hub.register(updateDone);
    hub.register(specialActions);

    // The outgoing writers are only constructed; the methods call them on demand.
    startSharing = new ScreenStartSharing(connection);
    keyboardEvent = new ScreenKeyboardEvent(connection);
    pointerEvent = new PointerEventRequest(connection);
    selectMonitor = new ScreenSelectMonitor(connection);
    getUpdates = new ScreenGetUpdates(connection);
    mouseWheel = new ScreenMouseWheel(connection);
    specialAction = new ScreenSpecialAction(connection);
    reboot = new ScreenReboot(connection);
    requestFormat = new ScreenRequestFormat(connection);
    autoQuality = new ScreenAutoQuality(connection);
  }

  /** Starts (true) or stops sharing the screen. */
  public void setSharing(ByteArray screenId, boolean start)
  {
    // The screen id comes first here. In sendKey, sendPointer, requestUpdates and the other input
    // methods it comes last, matching each writer's argument order.
    startSharing.write(screenId, start, 0, null);
  }

  /** A key went down (true) or up: its key symbol. */
  public void sendKey(int keySym, boolean down, ByteArray screenId)
  {
    keyboardEvent.write(keySym, down, screenId, 0, null);
  }

  public void sendPointer(Integer x, Integer y, EnumSet<PointerButton> buttons, ByteArray screenId)
  {
    // x and y are boxed and may be null. buttons is passed to the writer unchanged, an empty set
    // included.
    pointerEvent.write(x, y, buttons, screenId, 0, null);
  }

  public void selectMonitor(ByteArray screenId, ByteArray monitorId)
  {
    selectMonitor.write(screenId, monitorId, 0, null);
  }

  /** Asks for the next updates of the screen. */
  public void requestUpdates(boolean flag, ByteArray screenId)
  {
    // The flag is forwarded as the first argument, before the screen id.
    getUpdates.write(flag, screenId, 0, null);
  }

  public void sendMouseWheel(boolean vertical, boolean positive, int amount, ByteArray screenId)
  {
    // The scroll is given as two flags and an amount, and the method does no sign arithmetic. For
    // example, vertical true, positive false, amount 3 sends exactly those three values.
    mouseWheel.write(vertical, positive, amount, screenId, 0, null);
  }

  public void sendCtrlAltDel(ByteArray screenId, String action)
  {
    // sendCtrlAltDel and sendCommand write the same special action message; only the action string
    // given by the caller differs.
    specialAction.write(screenId, action, 0, null);
  }

  public void sendCommand(ByteArray screenId, String action)
  {
    specialAction.write(screenId, action, 0, null);
  }

  /** Reboots the remote computer; true asks for safe mode. */
  public void reboot(ByteArray screenId, boolean safeMode)
  {
    reboot.write(screenId, safeMode, 0, null);
  }

  public void setScreenFormat(ScreenFormat format, ByteArray screenId)
  {
    // Only the format's code is sent, not the ScreenFormat itself. A null format throws
    // NullPointerException at getCode.
    requestFormat.write(format.getCode(), screenId, 0, null);
  }

  public void setAutoQuality(boolean on, ByteArray screenId)
  {
    // The on/off flag is forwarded before the screen id.
    autoQuality.write(on, screenId, 0, null);
  }
}
