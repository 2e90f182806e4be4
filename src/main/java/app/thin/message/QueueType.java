/*
 * Ordinals are team 0, general 1, private 2; reordering changes what is sent.
 */
package app.thin.message;

/** The kind of a session queue (sent with Codecs.EnumType: the ordinal). */
public enum QueueType
{
	thinQueueTeam,
	thinQueueGeneral,
	thinQueuePrivate
}
