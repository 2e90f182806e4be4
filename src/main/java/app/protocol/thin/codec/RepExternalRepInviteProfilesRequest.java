/*
 * Sends thinRepExternalRepInviteProfilesRequest through ThinWriteCommand as a bare command with no
 * encoded fields.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class RepExternalRepInviteProfilesRequest extends ThinWriteCommand {
    public RepExternalRepInviteProfilesRequest(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepExternalRepInviteProfilesRequest);
    }
}
