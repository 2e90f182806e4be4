/*
 * Lets the sender of one message learn when that message reached the socket.
 */
package app.thin.message;

/**
 * Told when the writer has put a message on the socket (called on the writer thread, after the
 * flush). A message that is never written (writer stopped, socket failed) is never reported.
 */
public interface MessageCallback
{
	void onSent(ThinMessage message);
}
