/*
 * Receives environment value updates through two EnvironmentWatcher callbacks and passes each one
 * to a state object. An update without a device identifier is looked up in an EnumMap that the
 * constructor fills, and it is written to one of this object's public fields. An update tied to a
 * device identifier goes through the SessionList to the matching session's own flag lookup. A chat
 * capability value that arrives before its session exists is held back so getPendingValue can hand
 * it over later.
 */
package remote.sessionflags;

import app.environment.BooleanState;
import app.environment.EnvironmentWatcher;
import app.environment.IntState;
import app.environment.LongState;
import app.environment.ValueState;
import app.session.model.SessionList;
import app.session.model.ThinSession;
import app.thin.message.EnvKey;
import app.thin.message.EnvironmentManager;
import app.util.ByteArray;
import app.util.Logger;
import app.util.events.Lifecycle;

import java.util.EnumMap;
import java.util.HashMap;

public class RepEnvironment extends EnvironmentWatcher {
	//Maps device identifiers to chat capability values that arrived before a matching session was found.
	private HashMap<ByteArray, String> pendingValues = new HashMap<>();
	
	//Reflects a flag that indicates what version of the jump software should be used.
	public JumpVersionValues jumpVersion = new JumpVersionValues();
	/**
	 * ENV_REP_IDLESINCE also has a per-session counterpart in each session's flags. Which one is
	 * written depends on whether the update arrives through onValueChanged or
	 * onValueChangedDetailed.
	 */
	public LongState idleSince = new LongState();
	public IntState elevateVersion = new ElevateVersionValues();
	public BooleanState showOnPublicList = new BooleanState();
	public BooleanState jumpItems = new BooleanState();
	public BooleanState autoAssign = new BooleanState();
	public BooleanState sessionKeyGenerate = new BooleanState();
	
	public BooleanState capShowOnPublicList = new BooleanState();
	public BooleanState capAutoAssign = new BooleanState();
	
	/**
	 * Filled once in the constructor. Any key without an entry here makes onValueChanged log the
	 * update and drop it.
	 */
	private EnumMap<EnvKey, ValueState> flagMap = new EnumMap<>(EnvKey.class);
	
	//The SessionList implementation that maintains the active sessions.
	private SessionList supportManager;
	
	public RepEnvironment(EnvironmentManager envManager, Lifecycle broker, SessionList supportManager){
		super(envManager, broker);
		this.supportManager = supportManager;
		
		flagMap.put(EnvKey.ENV_REP_JUMP_VERSION, jumpVersion);
		flagMap.put(EnvKey.ENV_REP_IDLESINCE, idleSince);
		flagMap.put(EnvKey.ENV_REP_ELEVATE_VERSION, elevateVersion);
		flagMap.put(EnvKey.ENV_REP_SHOWONPUBLICLIST, showOnPublicList);
		flagMap.put(EnvKey.ENV_REP_JUMPITEMS, jumpItems);
		flagMap.put(EnvKey.ENV_REP_AUTOASSIGN, autoAssign);
		flagMap.put(EnvKey.ENV_REP_SESSIONKEYGENERATE, sessionKeyGenerate);
		
		flagMap.put(EnvKey.ENV_CAP_REPSHOWONPUBLICLIST, capShowOnPublicList);
		flagMap.put(EnvKey.ENV_CAP_REPAUTOASSIGN, capAutoAssign);
	}
	
	@Override
	protected void onValueChanged(EnvKey key, String value){
		// EnumMap.get returns null for an absent key, so unmapped keys reach the warning branch
		// instead of throwing.
		ValueState valueState = this.flagMap.get(key);
		if(valueState == null)
			Logger.warning(this, "Unable to find flag match for " + key.name() + ".");
		else
			valueState.setByKey(value);
	}
	
	@Override
	protected void onValueChangedDetailed(EnvKey key, String value, ByteArray deviceIdentifier){
		ThinSession session = this.supportManager.getSession(deviceIdentifier);
		
		// Only ENV_CAP_CHAT is buffered; every other key for an unknown device is logged and lost.
		// A later chat value for the same device replaces the earlier one.
		if(session == null){
			Logger.warning(this, "Unable to find support session to match " + deviceIdentifier.toString() + " for " + key.name());
			
			//If the key is CAP_CHAT, then save the value as a pending value.
			if(key == EnvKey.ENV_CAP_CHAT)
				this.pendingValues.put(deviceIdentifier, value);
			
			return;
		}
		
		ValueState valueState = session.getHostModel().getFlag(key);
		if(valueState == null)
			Logger.warning(this, "Unable to match session flag " + key.name() + " with an environment value.");
		else
			valueState.setByKey(value);
	}
	
	/**
	 * Returns the last buffered chat value for the device, or null if none was stored.
	 */
	public String getPendingValue(ByteArray deviceIdentifier){
		return this.pendingValues.get(deviceIdentifier);
	}
}
