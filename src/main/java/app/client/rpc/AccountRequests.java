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
import app.protocol.thin.codec.SessionKeyTtlListRequest2;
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
  public final RepLoginResult importOps;
  /** Login challenge: challenge id, prompt. */
  public final RepLoginChallenge syncOps;
  /** The appliance logged the rep out, with a message (empty when the rep asked for it). */
  public final RepLogoutRequest backupOps;
  public final ControlOpenUrl inboxOps;
  /** A message for the user: text, title. Held until the main screen releases it. */
  public final ControlShowMessage mailboxOps;
  /** The main screen releases held messages through this name. */
  public final ControlShowMessage starter;
  public final RepAddQueue queueOps;
  public final DeleteQueueRequest avatarOps;
  public final RepAddSession statusOps;
  public final RepSessionMoved presenceOps;
  public final DeleteSessionRequest settingsOps;
  /** The rep joined a session. */
  public final RepJoinedSession contactOps;
  /** The rep left a session. */
  public final RepLeftSession chatOps;
  public final RepAddMember alertOps;
  public final RepRemoveMember shareOps;
  public final RepMemberStateChanged fileOps;
  public final JumpItemSearchResults outboxOps;
  /** The same results, for the main screen. */
  public final JumpItemSearchResults jumpItemsSignal;
  public final JumpItemSearchError trashOps;
  public final RepJumpGroupsResponse draftOps;
  public final RepPublicSitesResponse pinOps;
  public final SessionKeyTtlListRequest2 tagOps;
  public final RepSessionNoteAdded licenseOps;
  public final SessionNotesClearRequest deviceListOps;
  public final RepSystemInfoRefused sessionOps;
  public final RepSystemInfoCategoryReset resetOps;
  public final RepSystemInfoCategoryAdded sortOps;
  public final RepSystemInfoCategoryFlush historyOps;
  /**
   * The category flushes again, for the system information screen, which holds them while it is
   * paused (without holding them from the model).
   */
  public final ValueNotifier<ByteArray> tokenOps = new ValueNotifier<ByteArray>();
  public final RepSystemInfoCategoryData systemInfoDataOps;
  public final SessionAssignmentAlertRequest assignmentAlertOps;
  public final JumpItemStartV0Request archiveOps;
  public final JumpItemStartV1Request labelOps;
  public final CallbackInfoResponse folderOps;
  public final RepSupportSessionKeyGenerated sessionKeyReceived;
  /** The same key, for the main screen. */
  public final RepSupportSessionKeyGenerated keyDialogSignal;
  public final RepSupportSessionKeyEmailGenerated sessionKeyEmailReady;
  public final RepExternalRepInviteProfilesResponse voteOps;
  public final RepExternalRepInviteKeyGenerated reportOps;
  public final RepExternalRepInviteStart pollOps;
  public final RepTransferTargetsResponse participantEvents;
  public final RepShareTargetsResponse sessionEvents;
  public final RepPinSessionResponse filterOps;
  public final RepUnpinSessionResponse unpinOps;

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

  public AccountRequests(MessageHub hub)
  {
    Connection connection = hub.getConnection();
    importOps = new RepLoginResult(connection);
    syncOps = new RepLoginChallenge(connection);
    backupOps = new RepLogoutRequest(connection);
    inboxOps = new ControlOpenUrl(connection);
    mailboxOps = new ControlShowMessage(connection);
    starter = mailboxOps;
    queueOps = new RepAddQueue(connection);
    avatarOps = new DeleteQueueRequest(connection);
    statusOps = new RepAddSession(connection);
    presenceOps = new RepSessionMoved(connection);
    settingsOps = new DeleteSessionRequest(connection);
    contactOps = new RepJoinedSession(connection);
    chatOps = new RepLeftSession(connection);
    alertOps = new RepAddMember(connection);
    shareOps = new RepRemoveMember(connection);
    fileOps = new RepMemberStateChanged(connection);
    outboxOps = new JumpItemSearchResults(connection);
    jumpItemsSignal = outboxOps;
    trashOps = new JumpItemSearchError(connection);
    draftOps = new RepJumpGroupsResponse(connection);
    pinOps = new RepPublicSitesResponse(connection);
    tagOps = new SessionKeyTtlListRequest2(connection);
    licenseOps = new RepSessionNoteAdded(connection);
    deviceListOps = new SessionNotesClearRequest(connection);
    sessionOps = new RepSystemInfoRefused(connection);
    resetOps = new RepSystemInfoCategoryReset(connection);
    sortOps = new RepSystemInfoCategoryAdded(connection);
    historyOps = new RepSystemInfoCategoryFlush(connection);
    systemInfoDataOps = new RepSystemInfoCategoryData(connection);
    assignmentAlertOps = new SessionAssignmentAlertRequest(connection);
    archiveOps = new JumpItemStartV0Request(connection);
    labelOps = new JumpItemStartV1Request(connection);
    folderOps = new CallbackInfoResponse(connection);
    sessionKeyReceived = new RepSupportSessionKeyGenerated(connection);
    keyDialogSignal = sessionKeyReceived;
    sessionKeyEmailReady = new RepSupportSessionKeyEmailGenerated(connection);
    voteOps = new RepExternalRepInviteProfilesResponse(connection);
    reportOps = new RepExternalRepInviteKeyGenerated(connection);
    pollOps = new RepExternalRepInviteStart(connection);
    participantEvents = new RepTransferTargetsResponse(connection);
    sessionEvents = new RepShareTargetsResponse(connection);
    filterOps = new RepPinSessionResponse(connection);
    unpinOps = new RepUnpinSessionResponse(connection);

    hub.register(importOps);
    hub.register(syncOps);
    hub.register(backupOps);
    hub.register(inboxOps);
    hub.register(mailboxOps);
    hub.register(queueOps);
    hub.register(avatarOps);
    hub.register(statusOps);
    hub.register(presenceOps);
    hub.register(settingsOps);
    hub.register(contactOps);
    hub.register(chatOps);
    hub.register(alertOps);
    hub.register(shareOps);
    hub.register(fileOps);
    hub.register(outboxOps);
    hub.register(trashOps);
    hub.register(draftOps);
    hub.register(pinOps);
    hub.register(tagOps);
    hub.register(licenseOps);
    hub.register(deviceListOps);
    hub.register(sessionOps);
    hub.register(resetOps);
    hub.register(sortOps);
    hub.register(historyOps);
    hub.register(systemInfoDataOps);
    hub.register(assignmentAlertOps);
    hub.register(archiveOps);
    hub.register(labelOps);
    hub.register(folderOps);
    hub.register(sessionKeyReceived);
    hub.register(sessionKeyEmailReady);
    hub.register(voteOps);
    hub.register(reportOps);
    hub.register(pollOps);
    hub.register(participantEvents);
    hub.register(sessionEvents);
    hub.register(filterOps);
    hub.register(unpinOps);

    // The forwarding lives as long as this object, so its Lifecycle is never cleared.
    historyOps.subscribe(new Lifecycle(), new ValueCallback<ByteArray>()
    {
      @Override
      public void onValue(ByteArray sessionId)
      {
        tokenOps.fire(sessionId);
      }
    });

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
    loginWithKey.write(ThinCredentials.thinCredentialsUserPass, user, password, hash, 0, null);
  }

  public void answerChallenge(String challengeId, String answer)
  {
    login.write(ThinCredentials.thinCredentialsChallenge, challengeId, answer, 0, null);
  }

  /** Logs in with an invitation code. */
  public void loginWithCredentials(String code)
  {
    loginRequest.write(ThinCredentials.thinCredentialsInviteCode, code, 0, null);
  }

  /** Logs in with a single sign-on token. */
  public void elevateSession(String token)
  {
    loginAlternate.write(ThinCredentials.thinCredentialsToken, token, 0, null);
  }

  /** Logs out; the appliance answers with backupOps. */
  public void clearPresence()
  {
    logout.write(0, null);
  }

  /** Asks for the Jump Groups: all of them, or (false) the pinnable ones. */
  public void setOfflineMode(boolean full)
  {
    jumpGroupsRequest.write(full, 0, null);
  }

  /** Asks for the public sites (answered on pinOps). */
  public void flushQueue()
  {
    publicSitesRequest.write(0, null);
  }

  /** Asks for the session key lifetimes (answered on tagOps). */
  public void resetSessions()
  {
    ttlListRequest.write(0, null);
  }

  public void requestNextSession()
  {
    nextSession.write(0, null);
  }

  /** Answers an assignment alert: 1 accepts, 0 rejects. */
  public void removeMailItem(ByteArray alertId, int answer)
  {
    alertResponse.write(alertId, answer, 0, null);
  }

  public void acceptSession(ByteArray sessionId)
  {
    takeSession.write(sessionId, 0, null);
  }

  public void declineSession(ByteArray sessionId)
  {
    declineSession.write(sessionId, 0, null);
  }

  public void closeSession(ByteArray sessionId, Boolean hold)
  {
    endSession.write(sessionId, hold, 0, null);
  }

  /** Removes a member from a session. */
  public void mergeProfiles(ByteArray sessionId, ByteArray memberId)
  {
    kickMember.write(sessionId, memberId, 0, null);
  }

  /** Shares a session with a rep. */
  public void bindRoom(ByteArray sessionId, ByteArray repId)
  {
    inviteRep.write(sessionId, repId, 0, null);
  }

  /** Transfers a session to a queue or rep. */
  public void linkAvatar(ByteArray sessionId, ByteArray targetId)
  {
    transferSession.write(sessionId, targetId, 0, null);
  }

  public void requestTransferTargets(ByteArray sessionId)
  {
    transferTargets.write(sessionId, 0, null);
  }

  public void requestShareTargets(ByteArray sessionId)
  {
    shareTargets.write(sessionId, 0, null);
  }

  /** Asks for an external rep invitation key (answered on reportOps). */
  public void updateProfileFields(ByteArray sessionId, String first, String second, String third, String fourth, String fifth)
  {
    generateInviteKey.write(sessionId, first, second, third, fourth, fifth, 0, null);
  }

  /** Asks for the external rep invitation profiles (answered on voteOps). */
  public void flushPending()
  {
    inviteProfiles.write(0, null);
  }

  public void requestSessionKey(ByteArray siteId, int ttl, String key)
  {
    generateKey.write(siteId, ttl, key, 0, null);
  }

  public void requestKeyEmail(ByteArray siteId, String key, String prettyKey)
  {
    generateKeyEmail.write(siteId, key, prettyKey, 0, null);
  }

  public void searchJumpItems(ByteArray groupId, String search)
  {
    jumpItemSearch.write(groupId, search, 0, null);
  }

  /** Starts a Jump item session (ENV_REP_JUMP_VERSION 0; answered on archiveOps). */
  public void setFolderFlag(ByteArray itemId, String note, boolean force)
  {
    jumpStartV0.write(itemId, note, force, 0, null);
  }

  /** Starts a Jump item session (ENV_REP_JUMP_VERSION 1; answered on labelOps). */
  public void closeChat(ByteArray itemId)
  {
    jumpStartV1.write(itemId, 0, null);
  }

  /** Asks for the queues and profiles of a callback button (answered on folderOps). */
  public void acknowledgeEvent(ByteArray sessionId)
  {
    callbackInfo.write(sessionId, 0, null);
  }

  /** Deploys a callback button. */
  public void transferItem(ByteArray sessionId, String name, ByteArray queueId, int expiry, ByteArray profileId)
  {
    callbackDeploy.write(sessionId, name, queueId, expiry, profileId, 0, null);
  }

  /** Removes a callback button. */
  public void muteRoom(ByteArray sessionId)
  {
    callbackUndeploy.write(sessionId, 0, null);
  }

  /** Asks for the data of one system information category again. */
  public void copyPresence(ByteArray sessionId, ByteArray categoryId)
  {
    systemInfoRefresh.write(sessionId, categoryId, 0, null);
  }

  /** Asks for the system information of a session. */
  public void unpinAll(ByteArray sessionId)
  {
    systemInfoRequest.write(sessionId, 0, null);
  }

  public void requestNotes(ByteArray sessionId)
  {
    notesRequest.write(sessionId, 0, null);
  }

  public void addNote(ByteArray sessionId, String note)
  {
    noteAdd.write(sessionId, note, 0, null);
  }

  /** Elevates a session (ENV_REP_ELEVATE_VERSION 1). */
  public void refreshStatus(ByteArray sessionId)
  {
    elevate.write(sessionId, 0, null);
  }

  /** Elevates a session; empty credentials prompt the customer. */
  public void requestElevation(ByteArray sessionId, ThinCredentials kind, String user, String password)
  {
    elevateWithCredentials.write(sessionId, kind, user, password, 0, null);
  }

  /** Elevates a session with the credentials the rep entered. */
  public void sendCredentials(ByteArray sessionId, ThinCredentials kind, String user, String password)
  {
    elevateWithCredentials.write(sessionId, kind, user, password, 0, null);
  }

  public void openHelperInfo(ByteArray sessionId)
  {
    activateHelperInfo.write(sessionId, 0, null);
  }

  public void ignoreHelperInfo(ByteArray sessionId)
  {
    closeHelperInfo.write(sessionId, 0, null);
  }

  public void sendWebCommand(ByteArray sessionId, Integer command)
  {
    webBrowserControl.write(sessionId, command, 0, null);
  }

  /** Injects credentials into the remote screen. */
  public void sendAch(ByteArray sessionId)
  {
    credentialInjection.write(sessionId, 0, null);
  }

  public void runScript(String script)
  {
    runScript.write(script, 0, null);
  }

  /** Pins a session to a Jump Group (answered on filterOps when a choice is needed). */
  public void replyToThread(ByteArray sessionKey, ByteArray groupKey, String password, int state)
  {
    pinSession.write(sessionKey, groupKey, password, state, 0, null);
  }

  /** Unpins a session (answered on unpinOps when a password is needed). */
  public void setAvatarName(ByteArray sessionKey, String password)
  {
    unpinSession.write(sessionKey, password, 0, null);
  }
}
