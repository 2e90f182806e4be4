/*
 * Holds the representative's server connection on top of ReconnectingServer. initServices creates
 * the request senders on the shared message bus. onConnecting builds a new session model, wires
 * the login result, challenge and logout handlers, and holds back message and join events. It then
 * starts the protocol, sends the login that matches the endpoint's type, and waits for
 * authentication. onAuthSucceeded creates the per-connection managers and asks for the next
 * session, and onAuthenticated routes joined sessions to screen sharing. Several fields stay null
 * until these steps run, so the getters and the accept/reject calls are only usable after
 * authentication.
 */
package com.lantarex.android.rep.base;

import android.content.Context;
import android.os.Bundle;

import app.appliance.ConnectionOptions;
import app.appliance.Endpoint;
import app.client.core.ReconnectingServer;
import app.client.rpc.AccountRequests;
import app.client.rpc.FileRequestSender;
import app.client.rpc.SessionRequests;
import app.client.rpc.SubscriptionRequests;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.prompt.ErrorInfo;
import app.prompt.PromptManager;
import app.prompt.SessionAssignment;
import app.prompt.ShellManager;
import app.prompt.ValueError;
import app.screenshare.session.ScreenShareController;
import app.session.model.SessionEventBinder;
import app.session.model.SessionModel;
import app.session.model.TextPair;
import app.thin.message.EnvKey;
import app.thin.message.EnvironmentManager;
import app.util.ActionHub;
import app.util.ByteArray;
import app.util.Logger;
import app.util.PrefUtils;

import com.lantarex.android.rep.backend.login.BaseLogin;
import com.lantarex.android.rep.backend.login.CodeLogin;
import com.lantarex.android.rep.backend.login.ExtendedLogin;
import com.lantarex.android.rep.backend.login.TenantLogin;
import com.lantarex.thinrep.android.R;

import remote.sessionflags.RepEnvironment;

public class RepBackend extends ReconnectingServer<RepEnvironment> {
    private AccountRequests accountRequests;
    private SessionRequests sessionRequests;
    private ShellManager shellManager;
    private SubscriptionRequests subscriptionRequests;
    private ScreenShareController screenShareController;
    private PromptManager promptManager;
    private SessionAssignment sessionAssignment;
    private FileRequestSender fileRequestSender;
    private SessionModel sessionModel;

    public RepBackend(ActionHub actionHub, Context context, Endpoint endpoint) {
        super(actionHub, context, endpoint);
    }

    /**
     * Requires onAuthSucceeded to have run, since sessionAssignment is only created there.
     */
    public void rejectSessionAssignment() {
        this.sessionAssignment.reject();
    }

    @Override
    protected void initServices() {
        super.initServices();
        // All four senders share the same message bus; only subscriptionRequests also receives the
        // shutdown signal.
        this.accountRequests = new AccountRequests(this.messageBus);
        this.subscriptionRequests = new SubscriptionRequests(this.messageBus, this.shutdownSignal);
        this.sessionRequests = new SessionRequests(this.messageBus);
        this.fileRequestSender = new FileRequestSender(this.messageBus);
    }

    @Override
    protected void onAuthSucceeded() {
        // Runs on each successful authentication, including after a reconnect, so these managers
        // are rebuilt per connection with the current lifecycle.
        this.screenShareController = new ScreenShareController(this.lifecycle, this.subscriptionRequests, this.dispatcher, this.settings);
        this.shellManager = new ShellManager(this.lifecycle, this.sessionRequests, this.settings);
        this.promptManager = new PromptManager(this.context, this.lifecycle, this.fileRequestSender);
        this.accountRequests.requestNextSession();
        this.sessionAssignment = new SessionAssignment(this.context, this.lifecycle, this.accountRequests, this.app);
    }

    @Override
    protected void onAuthFailed() {
        // Both checks are needed because authentication can fail before any success has created
        // these objects.
        if (this.sessionAssignment != null) {
            this.sessionAssignment.reset();
        }
        if (this.promptManager != null) {
            this.promptManager.cancelNotification();
        }
    }

    @Override
    protected boolean canReconnect() {
        // Only BaseLogin endpoints can reconnect, and only with a non-empty host, username and
        // password and a port above 0. Any other endpoint type, a port of 0 or an empty password
        // gives false.
        if ((this.connectionInfo instanceof BaseLogin) && this.connectionInfo.host.length() > 0 && this.connectionInfo.port > 0 && ((BaseLogin) this.connectionInfo).username.length() > 0 && ((BaseLogin) this.connectionInfo).password.length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void reconnect() throws Exception {
        // Reuses the stored connection info for the new connection. When it is unusable, a
        // localized exception is thrown instead of attempting the connection.
        if (canReconnect()) {
            connect(this.connectionInfo);
            return;
        }
        throw new Exception(this.context.getString(R.string.msg_reconnect_invalid_info));
    }

    public void acceptSessionAssignment() {
        this.sessionAssignment.accept();
    }

    public SessionModel getSessionModel() {
        return this.sessionModel;
    }

    public FileRequestSender getFileRequestSender() {
        return this.fileRequestSender;
    }

    public SessionRequests getSessionRequests() {
        return this.sessionRequests;
    }

    public ShellManager getShellManager() {
        return this.shellManager;
    }

    public AccountRequests getAccountRequests() {
        return this.accountRequests;
    }

    public SubscriptionRequests getSubscriptionRequests() {
        return this.subscriptionRequests;
    }

    public ScreenShareController getScreenShareController() {
        return this.screenShareController;
    }

    @Override
    protected ConnectionOptions createAuthFailure(String str) {
        // The failure message is wrapped in an ErrorInfo whose two boolean flags are both false.
        return new ErrorInfo(false, str, false);
    }

    @Override
    protected RepEnvironment createEnvironment(EnvironmentManager environmentManager, Lifecycle lifecycle) {
        // Reads the sessions from sessionModel, which onConnecting creates, so the model must
        // already exist when the environment is built.
        RepEnvironment repEnvironment = new RepEnvironment(environmentManager, lifecycle, this.sessionModel.getSessions());
        repEnvironment.jumpItems.changeNotifier.subscribe(lifecycle, new PairCallback<Boolean, Boolean>() {
            @Override
            public void onPair(Boolean wasEnabled, Boolean enabled) {
                // The group models are refreshed on every jump-item change. The two list requests,
                // full (true) and then pinnable (false), are sent only when the new value is
                // enabled.
                RepBackend.this.sessionModel.getGroups().refresh();
                RepBackend.this.sessionModel.getDefaultGroup().refresh();
                if (enabled.booleanValue()) {
                    Logger.debug(RepBackend.this, "Requesting full Jump Groups list...");
                    RepBackend.this.accountRequests.requestJumpGroups(true);
                    Logger.debug(RepBackend.this, "Requesting pinnable Jump Groups list...");
                    RepBackend.this.accountRequests.requestJumpGroups(false);
                }
            }
        });
        repEnvironment.capAutoAssign.changeNotifier.subscribe(lifecycle, new PairCallback<Boolean, Boolean>() {
            @Override
            public void onPair(Boolean bool, Boolean bool2) {
                // Only as the rep's session-assignment preference allows (SessionAssignment sends "0" otherwise).
                if (!PrefUtils.getBoolean("B_enable_session_assignment")) {
                    return;
                }
                Logger.debug(RepBackend.this, "Turning auto assign on.");
                // This fires on any change of the capability, whatever the new value in bool2, as
                // long as the preference allows it.
                environmentManager.sendValue(EnvKey.ENV_REP_AUTOASSIGN, "1");
            }
        });
        return repEnvironment;
    }

    public void onAssignmentActivity(RepActivity repActivity) {
        this.sessionAssignment.onAssignmentActivity(repActivity);
    }

    public void showPromptByName(RepActivity repActivity, String promptType, Bundle promptInfo) {
        this.promptManager.showPromptByName(repActivity, promptType, promptInfo);
    }

    @Override
    protected void onAuthenticated(Lifecycle lifecycle) {
        super.onAuthenticated(lifecycle);
        this.accountRequests.joinedSession.subscribe(lifecycle, new ValueCallback<ByteArray>() {
            @Override
            public void onValue(ByteArray byteArray) {
                // The id of each joined session is handed to the screen-share controller, which
                // switches its display to that session.
                RepBackend.this.screenShareController.switchScreen(byteArray);
            }
        });
        // After a reconnect RepController does not subscribe again, so the joins held in onConnecting are released here.
        if (isReconnecting()) {
            this.accountRequests.joinedSession.resume();
        }
    }

    @Override
    public void disconnect() {
        // When connected, the logout goes to the server, and the loggedOut handler from
        // onConnecting then closes the connection. When not connected, the connection is closed
        // directly.
        if (isConnected()) {
            this.accountRequests.logout();
        } else {
            onConnectionClosed(false);
        }
    }

    @Override
    protected void onConnecting(Endpoint endpoint) {
        // A new model is created on every connection attempt, so session state from an earlier
        // connection does not carry over. SessionEventBinder is constructed only for the bindings
        // it sets up.
        this.sessionModel = new SessionModel();
        new SessionEventBinder(this, this.sessionModel, this.lifecycle);
        this.accountRequests.loginResult.subscribe(this.lifecycle, new PairCallback<String, String>() {
            @Override
            public void onPair(String str, String str2) {
                // An empty error string counts as success; any text becomes the failure message.
                RepBackend.this.onAuthResult(new ErrorInfo(str.length() == 0, str, str2));
            }
        });
        this.accountRequests.loginChallenge.subscribe(this.lifecycle, new PairCallback<ByteArray, ByteArray>() {
            @Override
            public void onPair(ByteArray byteArray, ByteArray byteArray2) {
                // A challenge is passed on as a ValueError carrying the first bytes and the second
                // as a string.
                RepBackend.this.onAuthResult(new ValueError(byteArray, byteArray2.toString()));
            }
        });
        this.accountRequests.loggedOut.subscribe(this.lifecycle, new ValueCallback<String>() {
            @Override
            public void onValue(String str) {
                RepBackend.this.onConnectionClosed(false);
            }
        });
        // Both events are held from here so nothing is delivered mid-login. joinedSession is
        // resumed by RepController once its handlers exist, or in onAuthenticated after a
        // reconnect.
        this.accountRequests.showMessage.pause();
        this.accountRequests.joinedSession.pause();
        startProtocol();
        // ExtendedLogin is tested first, so if it is also a BaseLogin it answers the challenge
        // instead of sending a new user/password login. An endpoint of none of these types sends
        // no login but still waits for authentication.
        if (endpoint instanceof ExtendedLogin) {
            ExtendedLogin extendedLogin = (ExtendedLogin) endpoint;
            TextPair textPair = extendedLogin.extras;
            // The extras' title and description are sent as the two parts of the challenge answer.
            this.accountRequests.answerChallenge(textPair.title, textPair.description);
        } else if (endpoint instanceof BaseLogin) {
            BaseLogin baseLogin = (BaseLogin) endpoint;
            this.accountRequests.loginUserPass(baseLogin.username, baseLogin.password, baseLogin.domain);
        } else if (endpoint instanceof CodeLogin) {
            this.accountRequests.loginWithInviteCode(((CodeLogin) endpoint).code);
        } else if (endpoint instanceof TenantLogin) {
            this.accountRequests.loginWithToken(((TenantLogin) endpoint).tenant);
        }
        awaitAuthentication();
    }

    @Override
    protected String getProductName() {
        return "ingredi representative thin";
    }
}
