package app.thin.message;

/** The kind of credentials a login carries (sent with Codecs.EnumType: the ordinal). */
public enum ThinCredentials
{
	thinCredentialsUserPass
}
