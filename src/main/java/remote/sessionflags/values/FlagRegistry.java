/*
 * Holds one session's flag states as typed public fields and indexes them by EnvKey, so an
 * incoming key can be resolved to the state that should take its value. The constructor builds the
 * EnumMap once from the fields, and getFlag is a plain lookup that returns null for any key that
 * was not registered. Callers update a flag through the returned ValueState, which is the same
 * object held by the matching public field.
 */
package remote.sessionflags.values;

import app.environment.BooleanState;
import app.environment.LongState;
import app.environment.StringState;
import app.environment.TriState;
import app.environment.ValueState;
import app.thin.message.EnvKey;
import app.util.ByteArray;

import java.util.EnumMap;

public class FlagRegistry {
	public StringState externalKey = new StringState();
	public EndOptionsValues endOptions = new EndOptionsValues();
	public TriState sessionTransfer = new TriState();
	public TriState sessionShare = new TriState();
	public TriState sessionKick = new TriState();
	public SessionLockValues sessionLock = new SessionLockValues();
	public SessionDeclineValues sessionDecline = new SessionDeclineValues();
	public SessionPinnedValues sessionPinned = new SessionPinnedValues();
	public SessionCallbackValues sessionCallback = new SessionCallbackValues();
	public CapRebootValues capReboot = new CapRebootValues();
	public CapElevateValues capElevate = new CapElevateValues();
	public CapLockValues capLock = new CapLockValues();
	public BooleanState capScreenSharing = new BooleanState();
	public BooleanState capShell = new BooleanState();
	public BooleanState capSysInfo = new BooleanState();
	public CapPinSessionValues capPinSession = new CapPinSessionValues();
	public TriState capPrivacy = new TriState();
	/**
	 * ENV_CAP_CHAT resolves here; it is the one key RepEnvironment buffers when no session matches
	 * the device.
	 */
	public CapChatValues capChat = new CapChatValues();
	public CapNotesValues capNotes = new CapNotesValues();
	/**
	 * Registered under ENV_SESSION_CREDENTIALINJECTION rather than an ENV_CAP_ key, despite the
	 * cap prefix.
	 */
	public CapCredentialInjectionValues capCredentialInjection = new CapCredentialInjectionValues();
	public CapSecurePromptValues capSecurePrompt = new CapSecurePromptValues();
	public BooleanState sessionSecuredDesktop = new BooleanState();
	public BooleanState nstvViewOnly = new BooleanState();
	public BooleanState nstvPrivacyDisplay = new BooleanState();
	public NstvDepthsValues nstvDepths = new NstvDepthsValues();
	public StringState webBrowserUrl = new StringState();
	/**
	 * As a non-static inner class, each instance belongs to an enclosing FlagRegistry. It differs
	 * from StringState only by supplying "0" as its default value.
	 */
	public class WebBrowserStateFlag extends StringState {
		@Override
		protected String defaultValue(){
			return "0";
		}
	}
	public WebBrowserStateFlag webBrowserState = new WebBrowserStateFlag();
	public SessionSpecialActionsValues sessionSpecialActions = new SessionSpecialActionsValues();
	public StringState helperInformation = new StringState();
	public BooleanState helperInformationActionable = new BooleanState();
	public StringState sessionCtrlAltDel = new StringState();
	public LongState repIdleSince = new LongState();
	public StringState pinnableJumpGroups = new StringState();
	
	private EnumMap<EnvKey, ValueState> flagMap = new EnumMap<>(EnvKey.class);
	
	/**
	 * Each put binds a key to the object the field holds at construction. Reassigning a public
	 * field afterwards would leave the map still pointing at the old state.
	 */
	public FlagRegistry(ByteArray sourceDeviceIdentifier){
		flagMap.put(EnvKey.ENV_CAP_CHAT, this.capChat);
		flagMap.put(EnvKey.ENV_CAP_PRIVACY, this.capPrivacy);
		flagMap.put(EnvKey.ENV_SESSION_ENDOPTIONS, this.endOptions);
		flagMap.put(EnvKey.ENV_SESSION_LOCK, this.sessionLock);
		flagMap.put(EnvKey.ENV_SESSION_EXTERNALKEY, this.externalKey);
		flagMap.put(EnvKey.ENV_CAP_SHELL, this.capShell);
		flagMap.put(EnvKey.ENV_CAP_SCREENSHARING, this.capScreenSharing);
		// Two keys share one state here: ENV_CAP_SCREENSHARING and ENV_CAP_NSTV both resolve to
		// capScreenSharing, so whichever arrives last sets it.
		flagMap.put(EnvKey.ENV_CAP_NSTV, this.capScreenSharing);
		flagMap.put(EnvKey.ENV_NSTV_VIEWONLY, this.nstvViewOnly);
		flagMap.put(EnvKey.ENV_CAP_LOCK, this.capLock);
		flagMap.put(EnvKey.ENV_CAP_REBOOT, this.capReboot);
		flagMap.put(EnvKey.ENV_CAP_SYSINFO, this.capSysInfo);
		flagMap.put(EnvKey.ENV_CAP_ELEVATE, this.capElevate);
		flagMap.put(EnvKey.ENV_CAP_PINSESSION, this.capPinSession);
		flagMap.put(EnvKey.ENV_CAP_NOTES, this.capNotes);
		flagMap.put(EnvKey.ENV_CAP_SECUREPROMPT, this.capSecurePrompt);
		flagMap.put(EnvKey.ENV_SESSION_PINNED, this.sessionPinned);
		flagMap.put(EnvKey.ENV_SESSION_CALLBACK, this.sessionCallback);
		flagMap.put(EnvKey.ENV_SESSION_TRANSFER, this.sessionTransfer);
		flagMap.put(EnvKey.ENV_SESSION_SHARE, this.sessionShare);
		flagMap.put(EnvKey.ENV_SESSION_KICK, this.sessionKick);
		flagMap.put(EnvKey.ENV_SESSION_SECUREDESKTOP, this.sessionSecuredDesktop);
		flagMap.put(EnvKey.ENV_NSTV_PRIVACYDISPLAY, this.nstvPrivacyDisplay);
		flagMap.put(EnvKey.ENV_SESSION_DECLINE, this.sessionDecline);
		flagMap.put(EnvKey.ENV_SESSION_CREDENTIALINJECTION, this.capCredentialInjection);
		flagMap.put(EnvKey.ENV_SESSION_SPECIALACTIONS, this.sessionSpecialActions);
		flagMap.put(EnvKey.ENV_SESSION_WEBBROWSER_STATE, this.webBrowserState);
		flagMap.put(EnvKey.ENV_SESSION_WEBBROWSER_URL, this.webBrowserUrl);
		flagMap.put(EnvKey.ENV_SESSION_HELPERINFORMATION, this.helperInformation);
		flagMap.put(EnvKey.ENV_SESSION_HELPERINFORMATIONISACTIONABLE, this.helperInformationActionable);
		flagMap.put(EnvKey.ENV_SESSION_CTRLALTDEL, this.sessionCtrlAltDel);
		// Per-session copy of the idle-since value; RepEnvironment keeps a separate
		// environment-wide state under the same key.
		flagMap.put(EnvKey.ENV_REP_IDLESINCE, this.repIdleSince);
		flagMap.put(EnvKey.ENV_SESSION_PINNABLE_JUMP_GROUPS, this.pinnableJumpGroups);
		flagMap.put(EnvKey.ENV_NSTV_DEPTHS, this.nstvDepths);
	}
	
	/**
	 * Returns null for keys without an entry, such as ENV_REP_JUMP_VERSION, which only
	 * RepEnvironment maps. Callers must check for null before calling setByKey.
	 */
	public ValueState getFlag(EnvKey envkey){
		return this.flagMap.get(envkey);
	}
}
