/*
 * Schedules int-coded messages with data for a given time, and checks or removes pending ones.
 */
package app.messages;

public interface MessageQueue {
    boolean sendMessageAt(int what, Object data, long when);

    boolean hasMessages(int what);

    void removeMessages(int what);

    void removeMessages(int what, Object data);
}
