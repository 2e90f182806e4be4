/*
 * The only constant has ordinal 0, which is what is sent.
 */
package app.thin.message;

/** The flag of a session queue (sent with Codecs.EnumType: the ordinal). */
public enum QueueFlag
{
	thinQueueFlagNone
}
