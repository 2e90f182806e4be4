/*
 * Ordinals follow declaration order, userPass 0 through token 3, so inserting a constant shifts
 * what is sent for those after it.
 */
package app.thin.message;

/** The kind of credentials a login carries (sent with Codecs.EnumType: the ordinal). */
public enum ThinCredentials
{
	thinCredentialsUserPass,
	/** The answer to a login challenge (RepLogin: challenge id, answer). */
	thinCredentialsChallenge,
	/** An invitation code (RepLoginRequest). */
	thinCredentialsInviteCode,
	/** A token from the company's single sign-on page (RepLoginAlternate). */
	thinCredentialsToken
}
