/*
 * Lists every message type with its wire id and looks a type up by id through a map built once
 * when the enum loads. ThinMessage calls fromId for incoming frames and getId for outgoing ones.
 */
package app.thin.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Every message of the thin protocol, with the wire id that the frame header carries (u16). Ids
 * are grouped by area: chat 100, control 200, prompting 300, rep 400, screen 500, shell 600,
 * environment 700. New messages take the next free id of their area.
 */
public enum ThinMessageType
{
	/**
	 * Chat area, ids 100 to 108.
	 */
	thinChatMemberIsTyping(100),
	thinChatSimple(101),
	thinChatStatus(102),
	thinChatDisableLink(103),
	thinChatFlush(104),
	thinChatFormatted(105),
	thinChatLink(106),
	thinChatLinkClicked(107),
	thinChatTyping(108),

	thinControlOpenUrl(200),
	thinControlShowMessage(201),

	/**
	 * Prompting area; most prompts have a Response id, but not in adjacent order everywhere
	 * (GetText is 312, its response 306).
	 */
	thinPromptingGetCredentials(300),
	thinPromptingGetCredentialsResponse(301),
	thinPromptingGetDuration(302),
	thinPromptingGetDurationResponse(303),
	thinPromptingGetNumber(304),
	thinPromptingGetNumberResponse(305),
	thinPromptingGetTextResponse(306),
	thinPromptingGetTime(307),
	thinPromptingOpenUrl(308),
	thinPromptingPopupNotify(309),
	thinPromptingShowPrompt(310),
	thinPromptingShowPromptResponse(311),
	thinPromptingGetText(312),
	thinPromptingGetTimeResponse(313),

	/**
	 * Rep area, ids 400 to 477, in one sequence without gaps.
	 */
	thinRepCallbackInfoResponse(400),
	thinRepCallbackUndeploy(401),
	thinRepCredentialInjectionRequest(402),
	thinRepDashboardMonitorRep(403),
	thinRepDashboardTakeSession(404),
	thinRepDeclineSession(405),
	thinRepDeleteQueue(406),
	thinRepDeleteSession(407),
	thinRepEndSession(408),
	thinRepExternalRepGenerateInviteKey(409),
	thinRepExternalRepInviteKeyGenerated(410),
	thinRepExternalRepInviteProfilesRequest(411),
	thinRepExternalRepInviteProfilesResponse(412),
	thinRepGenerateSupportSessionKey(413),
	thinRepGenerateSupportSessionKeyEmail(414),
	thinRepGetNextSession(415),
	thinRepInviteRep(416),
	thinRepJumpItemSearch(417),
	thinRepJumpItemSearchError(418),
	thinRepJumpItemSearchResults(419),
	/**
	 * V0 and V1 requests and responses have their own ids, so both versions can be told apart on
	 * the wire.
	 */
	thinRepJumpItemStartSessionRequestV0(420),
	thinRepJumpItemStartSessionRequestV1(421),
	thinRepJumpItemStartSessionResponseV0(422),
	thinRepJumpItemStartSessionResponseV1(423),
	thinRepKickMember(424),
	thinRepLogin(425),
	thinRepLoginResult(426),
	thinRepLogout(427),
	thinRepMemberStateChanged(428),
	thinRepSessionActivateHelperInfo(429),
	thinRepSessionAssignmentAlertRequest(430),
	thinRepSessionAssignmentAlertResponse(431),
	thinRepSessionCloseHelperInfo(432),
	thinRepSessionKeyTtlListRequest(433),
	thinRepSessionKeyTtlListResponse(434),
	thinRepSessionNoteAdd(435),
	thinRepSessionNotesClear(436),
	thinRepSessionPanicButtonPressed(437),
	thinRepSupportSessionKeyEmailGenerated(438),
	thinRepSupportSessionKeyGenerated(439),
	thinRepSystemInfoCategoryAdded(440),
	thinRepSystemInfoCategoryData(441),
	thinRepSystemInfoCategoryFlush(442),
	thinRepSystemInfoRefresh(443),
	thinRepSystemInfoRefused(444),
	thinRepSystemInfoRequest(445),
	thinRepWebBrowserControl(446),
	thinRepAddMember(447),
	thinRepAddQueue(448),
	thinRepAddSession(449),
	thinRepCallbackDeploy(450),
	thinRepCallbackInfoRequest(451),
	thinRepElevate(452),
	thinRepElevateWithCredentials(453),
	thinRepExternalRepInviteStart(454),
	thinRepJoinedSession(455),
	thinRepJumpGroupsRequest(456),
	thinRepJumpGroupsResponse(457),
	thinRepLeftSession(458),
	thinRepLoginChallenge(459),
	thinRepPinSession(460),
	thinRepPinSessionResponse(461),
	thinRepPublicSitesRequest(462),
	thinRepPublicSitesResponse(463),
	thinRepRemoveMember(464),
	thinRepRunScript(465),
	thinRepSessionMoved(466),
	thinRepSessionNoteAdded(467),
	thinRepSessionNotesRequest(468),
	thinRepShareTargetsRequest(469),
	thinRepShareTargetsResponse(470),
	thinRepSystemInfoCategoryReset(471),
	thinRepTakeSession(472),
	thinRepTransferSession(473),
	thinRepTransferTargetsRequest(474),
	thinRepTransferTargetsResponse(475),
	thinRepUnpinSession(476),
	thinRepUnpinSessionResponse(477),

	/**
	 * Screen area, ids 500 to 520.
	 */
	thinScreenCacheDelete(500),
	thinScreenGetUpdates(501),
	thinScreenKeyboardEvent(502),
	thinScreenPointerCacheIds(503),
	thinScreenPointerEvent(504),
	thinScreenPointerImageChanged(505),
	thinScreenReboot(506),
	thinScreenRequestFormat(507),
	thinScreenSelectMonitor(508),
	thinScreenSetMonitors(509),
	thinScreenSetSize(510),
	thinScreenSetSpecialActions(511),
	thinScreenSharingStarted(512),
	thinScreenSpecialAction(513),
	thinScreenStartSharing(514),
	thinScreenUpdateNSTVCopyRect(515),
	thinScreenAutoQuality(516),
	thinScreenCursorPosition(517),
	thinScreenMouseWheel(518),
	thinScreenUpdate(519),
	thinScreenUpdateDone(520),

	/**
	 * Shell area, ids 600 to 609.
	 */
	thinShellGetUpdates(600),
	thinShellKeyboard(601),
	thinShellSetScrollPosition(602),
	thinShellSetTerminalSize(603),
	thinShellStart(604),
	thinShellStarted(605),
	thinShellStop(606),
	thinShellFlush(607),
	thinShellOutput(608),
	thinShellStopped(609),

	/** Environment values, both ways: data session id (empty = global), vint n, n x (vint EnvKey id, string). */
	thinEnvironmentValues(700);

	/**
	 * Declared after the constants, so they all exist when the static block below fills it.
	 */
	private static final Map<Integer, ThinMessageType> BY_ID = new HashMap<Integer, ThinMessageType>();

	static
	{
		for (ThinMessageType type : values())
		{
			// Two constants with the same id would leave only the later one here.
			BY_ID.put(type.id, type);
		}
	}

	private final int id;

	ThinMessageType(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/** The type with this wire id, or null if the id is unknown. */
	public static ThinMessageType fromId(int id)
	{
		// e.g. 700 gives thinEnvironmentValues, while 699 gives null because no constant has that
		// id.
		return BY_ID.get(id);
	}
}
