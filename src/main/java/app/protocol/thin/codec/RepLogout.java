/*
 * Sends thinRepLogout as a command without fields through ThinWriteCommand.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class RepLogout extends ThinWriteCommand {
    public RepLogout(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepLogout);
    }
}
