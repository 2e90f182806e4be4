/*
 * Receives a message identified by an int code with an optional payload object.
 */
package app.messages;

public interface MessageHandler {
    void handleMessage(int what, Object data);
}
