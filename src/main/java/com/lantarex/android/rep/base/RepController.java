/*
 * Runs application-level control for the rep client; RepService creates it. When a backend
 * connects, it feeds screen and activity state into idle reports and keeps the service in the
 * foreground. It also opens URLs sent by the server, returns to login on a logout outside any
 * activity, and tracks the active session. On each join it launches SessionActivity and posts chat
 * notifications. It then reports the display size and capabilities. Idle state flows from
 * RepService.screenState into setIdle, which sends ENV_REP_IDLESINCE. A non-zero server idle mark
 * while the rep is active schedules a reset to "0" after 30 seconds through idleHandler. The
 * fields activeSession, idle and unreadCount are shared across these callbacks.
 */
package com.lantarex.android.rep.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import app.appliance.TouchLogThread;
import app.client.core.ClientApplication;
import app.conference.chat.ChatMessage;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.Schedulers;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;
import app.session.model.ThinSession;
import app.thin.message.EnvKey;
import app.touch.TouchEngine;
import app.util.ActionHub;
import app.util.ByteArray;
import app.util.DeviceInfo;

import com.lantarex.android.rep.ui.activities.RepLoginActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.base.BaseActivity;
import com.lantarex.thinrep.android.R;

import java.util.Iterator;
import java.util.List;

import remote.sessionflags.RepEnvironment;

public class RepController extends ClientApplication<RepBackend> {
    /**
     * Id of the session last joined; it is cleared when that session is left or removed, and only
     * this session receives per-session idle reports.
     */
    private ByteArray activeSession;
    /**
     * Starts true, so the first setIdle(false) after connecting sends "0" for the global idle mark
     * and any active session's mark.
     */
    private boolean idle = true;
    private int unreadCount = 0;
    /**
     * Holds only the current session's chat subscription; it is cleared on every join.
     */
    private Lifecycle lifecycle = new Lifecycle();
    // Message 0 resets the global idle time, message 1 the idle time of the active session.
    private Handler idleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A delayed message that arrives after the server is gone does nothing.
            if (RepController.this.server != null) {
                if (message.what == 0) {
                    // "0" marks the rep as active, while setIdle(true) sends the current time in
                    // milliseconds as the moment idling began.
                    RepController.this.server.getDispatcher().sendValue(EnvKey.ENV_REP_IDLESINCE, "0");
                } else if (RepController.this.activeSession != null && message.what == 1) {
                    RepController.this.server.getDispatcher().sendValue(EnvKey.ENV_REP_IDLESINCE, "0", RepController.this.activeSession);
                }
            }
            return true;
        }
    });

    @Override
    public String getChannelName() {
        return this.context.getString(R.string.app_name);
    }

    @Override
    protected void onCrashed() {
    }

    @Override
    public String getProductName() {
        return "rep".toUpperCase();
    }

    @Override
    public String getProductVersion() {
        return "2.2.16-bfc6310b";
    }

    public RepController(Context context) {
        super(context);
        // With readAgain set to true, defaults from R.xml.preferences are applied on each
        // construction; stored values are left as they are.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The chat channel id is this app's channel id plus ".CHAT", matching the builder used
            // for chat notifications. Channels exist only from Android O, so older versions skip
            // this.
            NotificationChannel notificationChannel = new NotificationChannel(getChannelId() + ".CHAT", context.getString(R.string.chat), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Id 2 is the chat notification posted in the joinedSession handler, so this removes it and
     * restarts the unread count at zero.
     */
    public void clearChatNotifications() {
        this.unreadCount = 0;
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
    }

    /**
     * Sends values only on a change of state. For example, with idle false, setIdle(true) sends
     * the current time to the active session and globally, and drops pending resets so a queued
     * "0" cannot undo it 30 seconds later. With idle true, setIdle(false) sends "0" to both. A
     * repeated value only reassigns the field. Unlike the handler, this requires server to be
     * non-null.
     */
    public void setIdle(boolean z) {
        if (!this.idle && z) {
            if (this.activeSession != null) {
                this.idleHandler.removeMessages(1);
                this.server.getDispatcher().sendValue(EnvKey.ENV_REP_IDLESINCE, Long.toString(System.currentTimeMillis()), this.activeSession);
            }
            this.idleHandler.removeMessages(0);
            this.server.getDispatcher().sendValue(EnvKey.ENV_REP_IDLESINCE, Long.toString(System.currentTimeMillis()));
        } else if (this.idle && !z) {
            if (this.activeSession != null) {
                this.server.getDispatcher().sendValue(EnvKey.ENV_REP_IDLESINCE, "0", this.activeSession);
            }
            this.server.getDispatcher().sendValue(EnvKey.ENV_REP_IDLESINCE, "0");
        }
        this.idle = z;
    }

    @Override
    public String getChannelId() {
        return "com.lantarex.thinrep.android";
    }

    @Override
    protected RepBackendFactory createConnector(ActionHub actionHub) {
        // The connector receives a new TouchEngine built on this context as its action hub.
        return new RepBackendFactory(new TouchEngine(this.context), this.context);
    }

    @Override
    protected void onServerConnected(RepBackend repBackend) {
        // Screen off or a paused activity arrives as true and marks the rep idle; screen on or a
        // resumed activity arrives as false and marks it active.
        RepService.getRepService().screenState.subscribe(this.disconnectedSignal, new ValueCallback<Boolean>() {
            @Override
            public void onValue(Boolean bool) {
                RepController.this.setIdle(bool.booleanValue());
            }
        });
        RepService.getRepService().showForeground();
        ((RepEnvironment) repBackend.getApp()).idleSince.changeNotifier.subscribe(this.connectedSignal, new PairCallback<Long, Long>() {
            @Override
            public void onPair(Long oldIdleSince, Long idleSince) {
                if (idleSince.longValue() != 0 && !RepController.this.idle && !RepController.this.idleHandler.hasMessages(0)) {
                    RepController.this.idleHandler.sendEmptyMessageDelayed(0, 30000L);
                }
            }
        });
        repBackend.getAccountRequests().openUrl.subscribe(this.disconnectedSignal, new ValueCallback<String>() {
            @Override
            public void onValue(String str) {
                // The URL is opened as a browsable VIEW intent with no explicit component or
                // selector. NEW_TASK is needed because the context is the application context, not
                // an activity.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RepController.this.context.startActivity(intent);
            }
        });
        repBackend.stopSignal.subscribe(this.connectedSignal, new VoidCallback() {
            @Override
            public void invoke() {
                // When the backend stops, the foreground notification is removed and both pending
                // idle resets are dropped so none fires against a stopped server.
                RepService.getRepService().hideForeground();
                RepController.this.idleHandler.removeMessages(0);
                RepController.this.idleHandler.removeMessages(1);
            }
        });
        repBackend.getAccountRequests().loggedOut.subscribe(this.disconnectedSignal, new ValueCallback<String>() {
            @Override
            public void onValue(String str) {
                // Only when no BaseActivity is in front; otherwise the RepActivity logout handler
                // deals with it. The logout text rides along as an extra, and the flags replace
                // the whole task with the login screen.
                if (!BaseActivity.isCurrentActive()) {
                    Intent intent = new Intent(RepController.this.context, RepLoginActivity.class);
                    intent.putExtra("com.lantarex.thinrep.android.EXTRA_LOGOUT_MESSAGE", str);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    RepController.this.context.startActivity(intent);
                }
            }
        });
        repBackend.getAccountRequests().sessionRemoved.subscribe(this.connectedSignal, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray byteArray) {
                // Only the active session's removal clears state; other removed sessions are
                // ignored.
                if (byteArray.equals(RepController.this.activeSession)) {
                    RepController.this.idleHandler.removeMessages(1);
                    RepController.this.activeSession = null;
                }
            }
        });
        repBackend.getAccountRequests().leftSession.subscribe(this.connectedSignal, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray byteArray) {
                ThinSession session = getServer().getSessionModel().getSessions().findSession(byteArray);
                if (session != null) {
                    // Drops the repIdleSince listener that the join handler registered on this
                    // session's host model.
                    session.getHostModel().repIdleSince.changeNotifier.unsubscribe(RepController.this.disconnectedSignal);
                }
                RepController.this.idleHandler.removeMessages(1);
                RepController.this.activeSession = null;
            }
        });
        // joinedSession has two subscribers; this one runs on the main thread and pauses
        // showMessage on each join.
        repBackend.getAccountRequests().joinedSession.subscribe(this.connectedSignal, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray byteArray) {
                RepController.this.server.getAccountRequests().showMessage.pause();
            }
        }, Schedulers.mainThread());
        repBackend.getAccountRequests().joinedSession.subscribe(this.connectedSignal, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray byteArray) {
                ThinSession session = RepController.this.server.getSessionModel().getSessions().findSession(byteArray);
                if (session != null) {
                    session.getHostModel().repIdleSince.changeNotifier.subscribe(RepController.this.disconnectedSignal, new PairCallback<Long, Long>() {
                        @Override
                        public void onPair(Long oldIdleSince, Long idleSince) {
                            // Uses the same 30-second scheme as the global idle mark, but with
                            // message 1, which resets only the active session's mark.
                            if (idleSince.longValue() != 0 && !RepController.this.idle && !RepController.this.idleHandler.hasMessages(1)) {
                                RepController.this.idleHandler.sendEmptyMessageDelayed(1, 30000L);
                            }
                        }
                    });
                    // A joined session starts with idle mark "0" and a list of supported depths
                    // before it is recorded as active and SessionActivity is opened on a fresh
                    // task.
                    RepController.this.server.getDispatcher().sendValue(EnvKey.ENV_REP_IDLESINCE, "0", byteArray);
                    RepController.this.server.getDispatcher().sendValue(EnvKey.ENV_NSTV_DEPTHSSUPPORTED, "2;8;16;24;64");
                    RepController.this.activeSession = byteArray;
                    Intent intent = new Intent(RepController.this.context, SessionActivity.class);
                    intent.putExtra("session_id", byteArray.getBytes());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    RepController.this.context.startActivity(intent);
                }
                // The previous session's chat subscription is dropped on every join, even if the
                // joined session is not found in the model.
                RepController.this.lifecycle.clear();
                if (session != null) {
                    // Show a chat notification for messages that arrive while no activity is in front.
                    session.getChat().flushEvent.subscribe(RepController.this.lifecycle, new PairCallback<List<ChatMessage>, Boolean>() {
                        @Override
                        public void onPair(List<ChatMessage> list, Boolean bool) {
                            // Skipped when the flush flag is true. unreadCount grows by one per
                            // flush rather than per message, so after the increment the sub-text
                            // is always set.
                            if (!BaseActivity.isCurrentActive() && !bool) {
                                RepController.this.unreadCount++;
                                Intent intent = new Intent(RepController.this.context, SessionActivity.class);
                                intent.putExtra("session_id", byteArray.getBytes());
                                // Request code 0 with FLAG_CANCEL_CURRENT means each new chat
                                // notification replaces the previous pending intent, which then
                                // points at the latest session.
                                PendingIntent activity = PendingIntent.getActivity(RepController.this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(RepController.this.context, RepController.this.getChannelId() + ".CHAT");
                                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                                builder.setColor(RepController.this.context.getResources().getColor(R.color.orange, null));
                                builder.setContentIntent(activity);
                                // The notification removes itself after 10 seconds if the user has
                                // not acted on it.
                                builder.setTimeoutAfter(10000L);
                                builder.setSmallIcon(R.drawable.ic_headset_mic_white_24dp);
                                if (RepController.this.unreadCount > 0) {
                                    builder.setSubText(RepController.this.context.getString(R.string.unread_messages) + " " + RepController.this.unreadCount);
                                }
                                if (!list.isEmpty()) {
                                    Iterator<ChatMessage> iterator = list.iterator();
                                    StringBuilder text = new StringBuilder();
                                    while (iterator.hasNext()) {
                                        text.append(iterator.next().getText());
                                        // A trailing newline on each message becomes a space so
                                        // the messages join on one line; for example, "hi\n" then
                                        // "ok" gives "hi ok".
                                        if (text.charAt(text.length() - 1) == '\n') {
                                            text.replace(text.length() - 1, text.length(), " ");
                                        }
                                    }
                                    builder.setContentText(text);
                                }
                                ((NotificationManager) RepController.this.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, builder.build());
                            }
                        }
                    });
                }
            }
        });
        // Resumed only after both join handlers are registered, so any join held since
        // onConnecting reaches them.
        repBackend.getAccountRequests().joinedSession.resume();
        TouchLogThread touchLogThread = new TouchLogThread(this.context, getProductName(), this.server.getConnectionInfo().path);
        touchLogThread.start();
        // The display size is always reported in landscape orientation.
        Point realDisplaySize = DeviceInfo.getRealDisplaySize(this.context);
        // The longer side is always the width; for example, a portrait 1080x2400 display reports
        // width 2400 and height 1080.
        if (realDisplaySize.x > realDisplaySize.y) {
            this.server.getDispatcher().setValue(EnvKey.ENV_NSTV_WIDTH, String.valueOf(realDisplaySize.x), false);
            this.server.getDispatcher().setValue(EnvKey.ENV_NSTV_HEIGHT, String.valueOf(realDisplaySize.y), false);
        } else {
            this.server.getDispatcher().setValue(EnvKey.ENV_NSTV_WIDTH, String.valueOf(realDisplaySize.y), false);
            this.server.getDispatcher().setValue(EnvKey.ENV_NSTV_HEIGHT, String.valueOf(realDisplaySize.x), false);
        }
        this.server.getDispatcher().setValue(EnvKey.ENV_CAP_SHELL, "1", false);
        this.server.getDispatcher().sendValue(EnvKey.ENV_REP_SPECIALACTION_VERSION, "1");
    }
}
