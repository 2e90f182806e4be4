/*
 * Builds every reader and writer for the rep's account traffic on the hub's single connection,
 * which the constructor reads once. Readers are public fields registered on the hub so incoming
 * messages reach their subscribers; three of them also go by a second field name that holds the
 * same object. Writers stay private and are reached only through the one-line request methods,
 * each of which passes its arguments to a write call unchanged. System information flushes are
 * also re-fired on a separate notifier for the screen that holds them while paused.
 */
package app.client.rpc;

import app.protocol.thin.codec.CallbackInfoResponse;
import app.protocol.thin.codec.CallbackUndeploy;
import app.protocol.thin.codec.ControlOpenUrl;
import app.protocol.thin.codec.ControlShowMessage;
import app.protocol.thin.codec.CredentialInjectionRequest;
import app.protocol.thin.codec.DeclineSessionRequest;
import app.protocol.thin.codec.DeleteQueueRequest;
import app.protocol.thin.codec.DeleteSessionRequest;
import app.protocol.thin.codec.JumpItemSearch;
import app.protocol.thin.codec.JumpItemSearchError;
import app.protocol.thin.codec.JumpItemSearchResults;
import app.protocol.thin.codec.JumpItemStartSessionRequestV0;
import app.protocol.thin.codec.JumpItemStartSessionRequestV1;
import app.protocol.thin.codec.JumpItemStartV0Request;
import app.protocol.thin.codec.JumpItemStartV1Request;
import app.protocol.thin.codec.KickMemberRequest;
import app.protocol.thin.codec.RepAddMember;
import app.protocol.thin.codec.RepAddQueue;
import app.protocol.thin.codec.RepAddSession;
import app.protocol.thin.codec.RepCallbackDeploy;
import app.protocol.thin.codec.RepCallbackInfoRequest;
import app.protocol.thin.codec.RepElevate;
import app.protocol.thin.codec.RepElevateWithCredentials;
import app.protocol.thin.codec.RepEndSession;
import app.protocol.thin.codec.RepExternalRepGenerateInviteKey;
import app.protocol.thin.codec.RepExternalRepInviteKeyGenerated;
import app.protocol.thin.codec.RepExternalRepInviteProfilesRequest;
import app.protocol.thin.codec.RepExternalRepInviteProfilesResponse;
import app.protocol.thin.codec.RepExternalRepInviteStart;
import app.protocol.thin.codec.RepGenerateSupportSessionKey;
import app.protocol.thin.codec.RepGenerateSupportSessionKeyEmail;
import app.protocol.thin.codec.RepGetNextSession;
import app.protocol.thin.codec.RepInviteRep;
import app.protocol.thin.codec.RepJoinedSession;
import app.protocol.thin.codec.RepJumpGroupsRequest;
import app.protocol.thin.codec.RepJumpGroupsResponse;
import app.protocol.thin.codec.RepLeftSession;
import app.protocol.thin.codec.RepLogin;
import app.protocol.thin.codec.RepLoginAlternate;
import app.protocol.thin.codec.RepLoginChallenge;
import app.protocol.thin.codec.RepLoginRequest;
import app.protocol.thin.codec.RepLoginResult;
import app.protocol.thin.codec.RepLoginWithKey;
import app.protocol.thin.codec.RepLogout;
import app.protocol.thin.codec.RepLogoutRequest;
import app.protocol.thin.codec.RepMemberStateChanged;
import app.protocol.thin.codec.RepPinSession;
import app.protocol.thin.codec.RepPinSessionResponse;
import app.protocol.thin.codec.RepPublicSitesRequest;
import app.protocol.thin.codec.RepPublicSitesResponse;
import app.protocol.thin.codec.RepRemoveMember;
import app.protocol.thin.codec.RepRunScript;
import app.protocol.thin.codec.RepSessionMoved;
import app.protocol.thin.codec.RepSessionNoteAdded;
import app.protocol.thin.codec.RepSessionNotesRequest;
import app.protocol.thin.codec.RepShareTargetsRequest;
import app.protocol.thin.codec.RepShareTargetsResponse;
import app.protocol.thin.codec.RepSupportSessionKeyEmailGenerated;
import app.protocol.thin.codec.RepSupportSessionKeyGenerated;
import app.protocol.thin.codec.RepSystemInfoCategoryAdded;
import app.protocol.thin.codec.RepSystemInfoCategoryData;
import app.protocol.thin.codec.RepSystemInfoCategoryFlush;
import app.protocol.thin.codec.RepSystemInfoCategoryReset;
import app.protocol.thin.codec.RepSystemInfoRefresh;
import app.protocol.thin.codec.RepSystemInfoRefused;
import app.protocol.thin.codec.RepSystemInfoRequest;
import app.protocol.thin.codec.RepTakeSession;
import app.protocol.thin.codec.RepTransferSession;
import app.protocol.thin.codec.RepTransferTargetsRequest;
import app.protocol.thin.codec.RepTransferTargetsResponse;
import app.protocol.thin.codec.RepUnpinSession;
import app.protocol.thin.codec.RepUnpinSessionResponse;
import app.protocol.thin.codec.SessionActivateHelperInfo;
import app.protocol.thin.codec.SessionAssignmentAlertRequest;
import app.protocol.thin.codec.SessionAssignmentAlertResponse;
import app.protocol.thin.codec.SessionCloseHelperInfo;
import app.protocol.thin.codec.SessionKeyTtlListRequest;
import app.protocol.thin.codec.SessionKeyTtlListResponse;
import app.protocol.thin.codec.SessionNoteAddRequest;
import app.protocol.thin.codec.SessionNotesClearRequest;
import app.protocol.thin.codec.WebBrowserControl;
import app.thin.message.Connection;
import app.thin.message.MessageHub;
import app.thin.message.ThinCredentials;
import app.util.ByteArray;
import app.util.events.ValueNotifier;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;

/**
 * The rep's own messages: login and logout, queues, sessions and their members, notes, system
 * information, Jump items, session keys, invitations, pinning and the other session commands.
 * Each reader is registered on the hub and is the signal its callers subscribe to.
 */
public class AccountRequests
{
  /** Login result: error text (empty on success), then the 2FA hash. */
  public final RepLoginResult loginResult;
  /** Login challenge: challenge id, prompt. */
  public final RepLoginChallenge loginChallenge;
  /** The appliance logged the rep out, with a message (empty when the rep asked for it). */
  public final RepLogoutRequest loggedOut;
  /**
   * A control message carrying a URL; it is a ControlOpenUrl, not the PromptingOpenUrl that
   * FileRequestSender exposes under the same field name.
   */
  public final ControlOpenUrl openUrl;
  /** A message for the user: text, title. Held until the main screen releases it. */
  public final ControlShowMessage showMessage;
  /** The main screen releases held messages through this name. */
  public final ControlShowMessage starter;
  /**
   * Queue list changes; removal arrives on a DeleteQueueRequest, which despite its name is
   * registered below as an incoming reader.
   */
  public final RepAddQueue queueAdded;
  public final DeleteQueueRequest queueRemoved;
  /**
   * Session list changes: added, moved and removed; sessionRemoved is likewise a
   * DeleteSessionRequest type registered as a reader.
   */
  public final RepAddSession sessionAdded;
  public final RepSessionMoved sessionMoved;
  public final DeleteSessionRequest sessionRemoved;
  /** The rep joined a session. */
  public final RepJoinedSession joinedSession;
  /** The rep left a session. */
  public final RepLeftSession leftSession;
  /**
   * Changes to the members of a session: one added, one removed, or a change of a member's state.
   */
  public final RepAddMember memberAdded;
  public final RepRemoveMember memberRemoved;
  public final RepMemberStateChanged memberStateChanged;
  /**
   * Jump item search results; jumpItemsSignal is this same object, so subscribers under either
   * name receive the same values.
   */
  public final JumpItemSearchResults jumpItemSearchResults;
  /** The same results, for the main screen. */
  public final JumpItemSearchResults jumpItemsSignal;
  /**
   * Reports a failed Jump item search, separately from the results reader.
   */
  public final JumpItemSearchError jumpItemSearchError;
  /**
   * Incoming Jump Groups list, the kind requestJumpGroups asks for in full or pinnable form.
   */
  public final RepJumpGroupsResponse jumpGroups;
  public final RepPublicSitesResponse publicSites;
  public final SessionKeyTtlListResponse sessionKeyTtls;
  /**
   * Session notes: one note added, or all notes cleared; notesCleared is a
   * SessionNotesClearRequest type registered as a reader.
   */
  public final RepSessionNoteAdded noteAdded;
  public final SessionNotesClearRequest notesCleared;
  /**
   * System information readers: refusal, category reset, category added, category flush and
   * category data; of these only the flush is forwarded to systemInfoScreenFlush in the
   * constructor.
   */
  public final RepSystemInfoRefused systemInfoRefused;
  public final RepSystemInfoCategoryReset systemInfoCategoryReset;
  public final RepSystemInfoCategoryAdded systemInfoCategoryAdded;
  public final RepSystemInfoCategoryFlush systemInfoCategoryFlush;
  /**
   * The category flushes again, for the system information screen, which holds them while it is
   * paused (without holding them from the model).
   */
  public final ValueNotifier<ByteArray> systemInfoScreenFlush = new ValueNotifier<ByteArray>();
  public final RepSystemInfoCategoryData systemInfoCategoryData;
  /**
   * An incoming assignment alert; answerAssignmentAlert writes the reply with an alert id and 1 or
   * 0.
   */
  public final SessionAssignmentAlertRequest assignmentAlert;
  /**
   * Registered readers despite Request in their type names; each carries the appliance's answer to
   * the matching startJump method.
   */
  public final JumpItemStartV0Request jumpStartV0Response;
  public final JumpItemStartV1Request jumpStartV1Response;
  public final CallbackInfoResponse callbackInfoResponse;
  /**
   * A generated session key; keyDialogSignal is the same object, so a subscriber on either name
   * sees every key.
   */
  public final RepSupportSessionKeyGenerated sessionKeyReceived;
  /** The same key, for the main screen. */
  public final RepSupportSessionKeyGenerated keyDialogSignal;
  /**
   * Incoming readers for key e-mail text, invitation profiles, invitation keys and invitation
   * starts; all are registered in the constructor.
   */
  public final RepSupportSessionKeyEmailGenerated sessionKeyEmailReady;
  public final RepExternalRepInviteProfilesResponse inviteProfilesResponse;
  public final RepExternalRepInviteKeyGenerated inviteKeyGenerated;
  public final RepExternalRepInviteStart inviteStart;
  /**
   * Incoming transfer and share target lists, then pin and unpin answers; all four are registered
   * readers, not writers.
   */
  public final RepTransferTargetsResponse transferTargetsResponse;
  public final RepShareTargetsResponse shareTargetsResponse;
  public final RepPinSessionResponse pinResponse;
  public final RepUnpinSessionResponse unpinResponse;

  /**
   * Outgoing writers, never registered with the hub; each is reached only through the request
   * methods below, and elevateWithCredentials serves both requestElevation and sendCredentials.
   */
  private final RepLoginWithKey loginWithKey;
  private final RepLogin login;
  private final RepLoginRequest loginRequest;
  private final RepLoginAlternate loginAlternate;
  private final RepLogout logout;
  private final RepJumpGroupsRequest jumpGroupsRequest;
  private final RepPublicSitesRequest publicSitesRequest;
  private final SessionKeyTtlListRequest ttlListRequest;
  private final RepGetNextSession nextSession;
  private final SessionAssignmentAlertResponse alertResponse;
  private final RepTakeSession takeSession;
  private final DeclineSessionRequest declineSession;
  private final RepEndSession endSession;
  private final KickMemberRequest kickMember;
  private final RepInviteRep inviteRep;
  private final RepTransferSession transferSession;
  private final RepTransferTargetsRequest transferTargets;
  private final RepShareTargetsRequest shareTargets;
  private final RepExternalRepGenerateInviteKey generateInviteKey;
  private final RepExternalRepInviteProfilesRequest inviteProfiles;
  private final RepGenerateSupportSessionKey generateKey;
  private final RepGenerateSupportSessionKeyEmail generateKeyEmail;
  private final JumpItemSearch jumpItemSearch;
  private final JumpItemStartSessionRequestV0 jumpStartV0;
  private final JumpItemStartSessionRequestV1 jumpStartV1;
  private final RepCallbackInfoRequest callbackInfo;
  private final RepCallbackDeploy callbackDeploy;
  private final CallbackUndeploy callbackUndeploy;
  private final RepSystemInfoRefresh systemInfoRefresh;
  private final RepSystemInfoRequest systemInfoRequest;
  private final RepSessionNotesRequest notesRequest;
  private final SessionNoteAddRequest noteAdd;
  private final RepElevate elevate;
  private final RepElevateWithCredentials elevateWithCredentials;
  private final SessionActivateHelperInfo activateHelperInfo;
  private final SessionCloseHelperInfo closeHelperInfo;
  private final WebBrowserControl webBrowserControl;
  private final CredentialInjectionRequest credentialInjection;
  private final RepRunScript runScript;
  private final RepPinSession pinSession;
  private final RepUnpinSession unpinSession;

  /**
   * Creates the readers first, registers them, sets up the flush forwarding, then creates the
   * writers; registration involves readers only.
   */
  public AccountRequests(MessageHub hub)
  {
    // Read once: every reader and writer below is bound to this same connection object.
    Connection connection = hub.getConnection();
    loginResult = new RepLoginResult(connection);
    loginChallenge = new RepLoginChallenge(connection);
    loggedOut = new RepLogoutRequest(connection);
    openUrl = new ControlOpenUrl(connection);
    showMessage = new ControlShowMessage(connection);
    // An alias, not a second reader: starter and showMessage are one object, registered once below
    // as showMessage, so messages released through starter are that same stream.
    starter = showMessage;
    queueAdded = new RepAddQueue(connection);
    queueRemoved = new DeleteQueueRequest(connection);
    sessionAdded = new RepAddSession(connection);
    sessionMoved = new RepSessionMoved(connection);
    sessionRemoved = new DeleteSessionRequest(connection);
    joinedSession = new RepJoinedSession(connection);
    leftSession = new RepLeftSession(connection);
    memberAdded = new RepAddMember(connection);
    memberRemoved = new RepRemoveMember(connection);
    memberStateChanged = new RepMemberStateChanged(connection);
    jumpItemSearchResults = new JumpItemSearchResults(connection);
    // Same aliasing as starter: jumpItemsSignal is the results reader itself, so it is not
    // registered a second time.
    jumpItemsSignal = jumpItemSearchResults;
    jumpItemSearchError = new JumpItemSearchError(connection);
    jumpGroups = new RepJumpGroupsResponse(connection);
    publicSites = new RepPublicSitesResponse(connection);
    sessionKeyTtls = new SessionKeyTtlListResponse(connection);
    noteAdded = new RepSessionNoteAdded(connection);
    notesCleared = new SessionNotesClearRequest(connection);
    systemInfoRefused = new RepSystemInfoRefused(connection);
    systemInfoCategoryReset = new RepSystemInfoCategoryReset(connection);
    systemInfoCategoryAdded = new RepSystemInfoCategoryAdded(connection);
    systemInfoCategoryFlush = new RepSystemInfoCategoryFlush(connection);
    systemInfoCategoryData = new RepSystemInfoCategoryData(connection);
    assignmentAlert = new SessionAssignmentAlertRequest(connection);
    jumpStartV0Response = new JumpItemStartV0Request(connection);
    jumpStartV1Response = new JumpItemStartV1Request(connection);
    callbackInfoResponse = new CallbackInfoResponse(connection);
    sessionKeyReceived = new RepSupportSessionKeyGenerated(connection);
    // Same aliasing again; keyDialogSignal needs no registration of its own.
    keyDialogSignal = sessionKeyReceived;
    sessionKeyEmailReady = new RepSupportSessionKeyEmailGenerated(connection);
    inviteProfilesResponse = new RepExternalRepInviteProfilesResponse(connection);
    inviteKeyGenerated = new RepExternalRepInviteKeyGenerated(connection);
    inviteStart = new RepExternalRepInviteStart(connection);
    transferTargetsResponse = new RepTransferTargetsResponse(connection);
    shareTargetsResponse = new RepShareTargetsResponse(connection);
    pinResponse = new RepPinSessionResponse(connection);
    unpinResponse = new RepUnpinSessionResponse(connection);

    // Every reader built above is registered exactly once; the three alias fields are skipped
    // because they hold objects already in this list.
    hub.register(loginResult);
    hub.register(loginChallenge);
    hub.register(loggedOut);
    hub.register(openUrl);
    hub.register(showMessage);
    hub.register(queueAdded);
    hub.register(queueRemoved);
    hub.register(sessionAdded);
    hub.register(sessionMoved);
    hub.register(sessionRemoved);
    hub.register(joinedSession);
    hub.register(leftSession);
    hub.register(memberAdded);
    hub.register(memberRemoved);
    hub.register(memberStateChanged);
    hub.register(jumpItemSearchResults);
    hub.register(jumpItemSearchError);
    hub.register(jumpGroups);
    hub.register(publicSites);
    hub.register(sessionKeyTtls);
    hub.register(noteAdded);
    hub.register(notesCleared);
    hub.register(systemInfoRefused);
    hub.register(systemInfoCategoryReset);
    hub.register(systemInfoCategoryAdded);
    hub.register(systemInfoCategoryFlush);
    hub.register(systemInfoCategoryData);
    hub.register(assignmentAlert);
    hub.register(jumpStartV0Response);
    hub.register(jumpStartV1Response);
    hub.register(callbackInfoResponse);
    hub.register(sessionKeyReceived);
    hub.register(sessionKeyEmailReady);
    hub.register(inviteProfilesResponse);
    hub.register(inviteKeyGenerated);
    hub.register(inviteStart);
    hub.register(transferTargetsResponse);
    hub.register(shareTargetsResponse);
    hub.register(pinResponse);
    hub.register(unpinResponse);

    // The forwarding lives as long as this object, so its Lifecycle is never cleared.
    systemInfoCategoryFlush.subscribe(new Lifecycle(), new ValueCallback<ByteArray>()
    {
      @Override
      public void onValue(ByteArray sessionId)
      {
        // Passes each flushed session id on unchanged, so the screen-side notifier fires once for
        // every flush this reader delivers.
        systemInfoScreenFlush.fire(sessionId);
      }
    });

    // Writers need only the connection; nothing from here on is registered, since the request
    // methods call write on them directly.
    loginWithKey = new RepLoginWithKey(connection);
    login = new RepLogin(connection);
    loginRequest = new RepLoginRequest(connection);
    loginAlternate = new RepLoginAlternate(connection);
    logout = new RepLogout(connection);
    jumpGroupsRequest = new RepJumpGroupsRequest(connection);
    publicSitesRequest = new RepPublicSitesRequest(connection);
    ttlListRequest = new SessionKeyTtlListRequest(connection);
    nextSession = new RepGetNextSession(connection);
    alertResponse = new SessionAssignmentAlertResponse(connection);
    takeSession = new RepTakeSession(connection);
    declineSession = new DeclineSessionRequest(connection);
    endSession = new RepEndSession(connection);
    kickMember = new KickMemberRequest(connection);
    inviteRep = new RepInviteRep(connection);
    transferSession = new RepTransferSession(connection);
    transferTargets = new RepTransferTargetsRequest(connection);
    shareTargets = new RepShareTargetsRequest(connection);
    generateInviteKey = new RepExternalRepGenerateInviteKey(connection);
    inviteProfiles = new RepExternalRepInviteProfilesRequest(connection);
    generateKey = new RepGenerateSupportSessionKey(connection);
    generateKeyEmail = new RepGenerateSupportSessionKeyEmail(connection);
    jumpItemSearch = new JumpItemSearch(connection);
    jumpStartV0 = new JumpItemStartSessionRequestV0(connection);
    jumpStartV1 = new JumpItemStartSessionRequestV1(connection);
    callbackInfo = new RepCallbackInfoRequest(connection);
    callbackDeploy = new RepCallbackDeploy(connection);
    callbackUndeploy = new CallbackUndeploy(connection);
    systemInfoRefresh = new RepSystemInfoRefresh(connection);
    systemInfoRequest = new RepSystemInfoRequest(connection);
    notesRequest = new RepSessionNotesRequest(connection);
    noteAdd = new SessionNoteAddRequest(connection);
    elevate = new RepElevate(connection);
    elevateWithCredentials = new RepElevateWithCredentials(connection);
    activateHelperInfo = new SessionActivateHelperInfo(connection);
    closeHelperInfo = new SessionCloseHelperInfo(connection);
    webBrowserControl = new WebBrowserControl(connection);
    credentialInjection = new CredentialInjectionRequest(connection);
    runScript = new RepRunScript(connection);
    pinSession = new RepPinSession(connection);
    unpinSession = new RepUnpinSession(connection);
  }

  /** Logs in with user name, password and the stored 2FA hash. */
  public void loginUserPass(String user, String password, String hash)
  {
    // Uses RepLoginWithKey with thinCredentialsUserPass; each login style pairs its own writer
    // class with its own ThinCredentials constant.
    loginWithKey.write(ThinCredentials.thinCredentialsUserPass, user, password, hash, 0, null);
  }

  /**
   * Answers a login challenge: challengeId is the id from loginChallenge and answer is written as
   * given, through RepLogin with thinCredentialsChallenge.
   */
  public void answerChallenge(String challengeId, String answer)
  {
    login.write(ThinCredentials.thinCredentialsChallenge, challengeId, answer, 0, null);
  }

  /** Logs in with an invitation code. */
  public void loginWithInviteCode(String code)
  {
    // RepLoginRequest with thinCredentialsInviteCode; the code is the only credential sent.
    loginRequest.write(ThinCredentials.thinCredentialsInviteCode, code, 0, null);
  }

  /** Logs in with a single sign-on token. */
  public void loginWithToken(String token)
  {
    // RepLoginAlternate with thinCredentialsToken; the token is written unchanged.
    loginAlternate.write(ThinCredentials.thinCredentialsToken, token, 0, null);
  }

  /** Logs out; the appliance answers with loggedOut. */
  public void logout()
  {
    // Carries no arguments; since the rep asked, the loggedOut reply is the kind whose message is
    // empty.
    logout.write(0, null);
  }

  /** Asks for the Jump Groups: all of them, or (false) the pinnable ones. */
  public void requestJumpGroups(boolean full)
  {
    jumpGroupsRequest.write(full, 0, null);
  }

  /** Asks for the public sites (answered on publicSites). */
  public void requestPublicSites()
  {
    publicSitesRequest.write(0, null);
  }

  /** Asks for the session key lifetimes (answered on sessionKeyTtls). */
  public void requestSessionKeyTtls()
  {
    ttlListRequest.write(0, null);
  }

  /**
   * Takes no session id: the caller does not choose which session comes next.
   */
  public void requestNextSession()
  {
    nextSession.write(0, null);
  }

  /** Answers an assignment alert: 1 accepts, 0 rejects. */
  public void answerAssignmentAlert(ByteArray alertId, int answer)
  {
    // answer is written unchanged, so any value other than 1 or 0 reaches the appliance as is.
    alertResponse.write(alertId, answer, 0, null);
  }

  /**
   * Takes a session through RepTakeSession; declineSession below refuses one through
   * DeclineSessionRequest, and both send only the session id.
   */
  public void acceptSession(ByteArray sessionId)
  {
    takeSession.write(sessionId, 0, null);
  }

  public void declineSession(ByteArray sessionId)
  {
    declineSession.write(sessionId, 0, null);
  }

  /**
   * hold is a boxed Boolean written as given, so null reaches RepEndSession unchanged; how it
   * encodes null is up to that class.
   */
  public void closeSession(ByteArray sessionId, Boolean hold)
  {
    endSession.write(sessionId, hold, 0, null);
  }

  /** Removes a member from a session. */
  public void removeMember(ByteArray sessionId, ByteArray memberId)
  {
    kickMember.write(sessionId, memberId, 0, null);
  }

  /** Shares a session with a rep. */
  public void shareSession(ByteArray sessionId, ByteArray repId)
  {
    inviteRep.write(sessionId, repId, 0, null);
  }

  /** Transfers a session to a queue or rep. */
  public void transferSession(ByteArray sessionId, ByteArray targetId)
  {
    transferSession.write(sessionId, targetId, 0, null);
  }

  /**
   * Both target requests send only the session id; transferTargetsResponse and
   * shareTargetsResponse are the registered readers of the matching kind.
   */
  public void requestTransferTargets(ByteArray sessionId)
  {
    transferTargets.write(sessionId, 0, null);
  }

  public void requestShareTargets(ByteArray sessionId)
  {
    shareTargets.write(sessionId, 0, null);
  }

  /** Asks for an external rep invitation key (answered on inviteKeyGenerated). */
  public void requestInviteKey(ByteArray sessionId, String first, String second, String third, String fourth, String fifth)
  {
    // The five strings follow the session id in the order given; their meaning is set by
    // RepExternalRepGenerateInviteKey, so callers must keep that order.
    generateInviteKey.write(sessionId, first, second, third, fourth, fifth, 0, null);
  }

  /** Asks for the external rep invitation profiles (answered on inviteProfilesResponse). */
  public void requestInviteProfiles()
  {
    inviteProfiles.write(0, null);
  }

  /**
   * siteId, ttl and key are written unchanged in that order; no check is made on ttl here.
   */
  public void requestSessionKey(ByteArray siteId, int ttl, String key)
  {
    generateKey.write(siteId, ttl, key, 0, null);
  }

  /**
   * Both key strings are sent as given; no formatting of prettyKey happens here.
   */
  public void requestKeyEmail(ByteArray siteId, String key, String prettyKey)
  {
    generateKeyEmail.write(siteId, key, prettyKey, 0, null);
  }

  /**
   * groupId and search are written as given; nothing here trims or rejects an empty search.
   */
  public void searchJumpItems(ByteArray groupId, String search)
  {
    jumpItemSearch.write(groupId, search, 0, null);
  }

  /** Starts a Jump item session (ENV_REP_JUMP_VERSION 0; answered on jumpStartV0Response). */
  public void startJumpV0(ByteArray itemId, String note, boolean force)
  {
    // note and force exist only in the version 0 message; startJumpV1 sends the item id alone, so
    // callers must choose the method matching the appliance's version.
    jumpStartV0.write(itemId, note, force, 0, null);
  }

  /** Starts a Jump item session (ENV_REP_JUMP_VERSION 1; answered on jumpStartV1Response). */
  public void startJumpV1(ByteArray itemId)
  {
    jumpStartV1.write(itemId, 0, null);
  }

  /** Asks for the queues and profiles of a callback button (answered on callbackInfoResponse). */
  public void requestCallbackInfo(ByteArray sessionId)
  {
    callbackInfo.write(sessionId, 0, null);
  }

  /** Deploys a callback button. */
  public void deployCallback(ByteArray sessionId, String name, ByteArray queueId, int expiry, ByteArray profileId)
  {
    // Arguments go out in signature order: session, name, queue, expiry, profile; queueId and
    // profileId are the kinds of ids requestCallbackInfo asks for.
    callbackDeploy.write(sessionId, name, queueId, expiry, profileId, 0, null);
  }

  /** Removes a callback button. */
  public void undeployCallback(ByteArray sessionId)
  {
    // Needs only the session id; no name or queue is sent when removing.
    callbackUndeploy.write(sessionId, 0, null);
  }

  /** Asks for the data of one system information category again. */
  public void refreshSystemInfo(ByteArray sessionId, ByteArray categoryId)
  {
    // Targets one category by id, unlike requestSystemInfo below, which asks for the whole
    // session.
    systemInfoRefresh.write(sessionId, categoryId, 0, null);
  }

  /** Asks for the system information of a session. */
  public void requestSystemInfo(ByteArray sessionId)
  {
    systemInfoRequest.write(sessionId, 0, null);
  }

  /**
   * requestNotes and addNote both start with the session id; addNote writes the text as given.
   */
  public void requestNotes(ByteArray sessionId)
  {
    notesRequest.write(sessionId, 0, null);
  }

  public void addNote(ByteArray sessionId, String note)
  {
    noteAdd.write(sessionId, note, 0, null);
  }

  /** Elevates a session (ENV_REP_ELEVATE_VERSION 1). */
  public void elevate(ByteArray sessionId)
  {
    // Sends only the session id, unlike the credential-carrying elevation below.
    elevate.write(sessionId, 0, null);
  }

  /** Elevates a session; empty credentials prompt the customer. */
  public void requestElevation(ByteArray sessionId, ThinCredentials kind, String user, String password)
  {
    // kind, user and password go out unchanged after the session id.
    elevateWithCredentials.write(sessionId, kind, user, password, 0, null);
  }

  /** Elevates a session with the credentials the rep entered. */
  public void sendCredentials(ByteArray sessionId, ThinCredentials kind, String user, String password)
  {
    // Writes exactly the same message as requestElevation, through the same writer; the two
    // methods differ only in name.
    elevateWithCredentials.write(sessionId, kind, user, password, 0, null);
  }

  /**
   * openHelperInfo and ignoreHelperInfo send only the session id, through
   * SessionActivateHelperInfo and SessionCloseHelperInfo respectively.
   */
  public void openHelperInfo(ByteArray sessionId)
  {
    activateHelperInfo.write(sessionId, 0, null);
  }

  public void ignoreHelperInfo(ByteArray sessionId)
  {
    closeHelperInfo.write(sessionId, 0, null);
  }

  /**
   * command is a boxed Integer written as given, so null is not rejected here.
   */
  public void sendWebCommand(ByteArray sessionId, Integer command)
  {
    webBrowserControl.write(sessionId, command, 0, null);
  }

  /** Injects credentials into the remote screen. */
  public void injectCredentials(ByteArray sessionId)
  {
    // Sends only the session id; no credential text leaves the client in this call.
    credentialInjection.write(sessionId, 0, null);
  }

  /**
   * Unlike the session commands, no session id is sent: only the script text.
   */
  public void runScript(String script)
  {
    runScript.write(script, 0, null);
  }

  /** Pins a session to a Jump Group (answered on pinResponse when a choice is needed). */
  public void pinSession(ByteArray sessionKey, ByteArray groupKey, String password, int state)
  {
    // state is written unchanged after the password; the meaning of its values is set by
    // RepPinSession.
    pinSession.write(sessionKey, groupKey, password, state, 0, null);
  }

  /** Unpins a session (answered on unpinResponse when a password is needed). */
  public void unpinSession(ByteArray sessionKey, String password)
  {
    // The password is written as given, so the same call serves both the first attempt and a
    // retry.
    unpinSession.write(sessionKey, password, 0, null);
  }
}
