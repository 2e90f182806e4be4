/*
 * Sends a ThinMessage that has a type, flags and a callback but no encoded fields, using
 * EmptyConstants.EMPTY_BYTES as the payload.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.MessageCallback;
import app.thin.message.ThinMessageType;
import app.util.EmptyConstants;
import app.util.Logger;

class ThinWriteCommand extends BaseSender {
    protected ThinWriteCommand(Connection thinClient, ThinMessageType type) {
        super(thinClient, type);
    }

    public void write(int flags, MessageCallback callback) {
        // With nothing to encode there is no failure branch, so every call builds and sends
        // exactly one message.
        if (shouldLog()) Logger.debug(className, "Writing " + type);
        ThinMessage message = new ThinMessage(type, flags, EmptyConstants.EMPTY_BYTES, callback);
        send(message);
    }
}
