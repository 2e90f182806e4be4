/*
 * Names the fields of a jump item's stats and maps wire numbers back to them with fromValue.
 */
package app.thin.message;

/**
 * The fields of a jump item's stats. The wire value is the ordinal (as Codecs.EnumType sends it),
 * so new fields go at the end.
 */
public enum JumpStatField
{
	thinJumpStatApplicationCustomArgs,
	thinJumpStatApplicationCustomName,
	thinJumpStatApplicationInfo,
	thinJumpStatApplicationSQLDatabase,
	thinJumpStatApplicationSQLHost,
	thinJumpStatApplicationSQLPort,
	thinJumpStatAttendedSessionPolicy,
	thinJumpStatAuthorizationRequests,
	thinJumpStatComments,
	thinJumpStatComputerName,
	thinJumpStatConsoleSession,
	thinJumpStatConsoleUser,
	thinJumpStatCpuUsage,
	thinJumpStatDiskUsage,
	thinJumpStatDisplaySize,
	thinJumpStatDomain,
	thinJumpStatGroup,
	thinJumpStatIgnoreUntrustedCert,
	thinJumpStatInstallMode,
	thinJumpStatIsQuiet,
	thinJumpStatJumpPolicy,
	thinJumpStatJumpoint,
	thinJumpStatKeepAlive,
	thinJumpStatName,
	thinJumpStatOsDisplayName,
	thinJumpStatPort,
	thinJumpStatPrivateIP,
	thinJumpStatProtocol,
	thinJumpStatPublicIP,
	thinJumpStatQuality,
	thinJumpStatStatus,
	thinJumpStatTag,
	thinJumpStatTerminalType,
	thinJumpStatTypeName,
	thinJumpStatUnattendedSessionPolicy,
	thinJumpStatUrl,
	thinJumpStatVerifyCertificate,
	/**
	 * From here the order is no longer alphabetical; moving any constant would change the
	 * ordinals, and so the wire values, of those after it.
	 */
	thinJumpStatType,
	thinJumpStatUptime,
	thinJumpStatOnlineSince,
	thinJumpStatLastAccessed,
	thinJumpStatPasswordProtected,
	thinJumpStatPromptForPassword,
	thinJumpStatStartPossible;

	/** The field with this wire value, or null if the value is unknown. */
	public static JumpStatField fromValue(int value)
	{
		JumpStatField[] fields = values();
		// There are 44 fields, so 0 gives thinJumpStatApplicationCustomArgs, 43 gives
		// thinJumpStatStartPossible, and -1 or 44 give null.
		return value >= 0 && value < fields.length ? fields[value] : null;
	}
}
