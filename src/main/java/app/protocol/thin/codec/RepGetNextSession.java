/*
 * Sends thinRepGetNextSession through ThinWriteCommand as a command without fields.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class RepGetNextSession extends ThinWriteCommand {
    public RepGetNextSession(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepGetNextSession);
    }
}
