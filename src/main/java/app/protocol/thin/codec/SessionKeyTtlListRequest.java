package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepSessionKeyTtlListRequest;

import app.thin.message.Connection;

/**
 * Command with no fields; only the message type is passed on.
 */
public class SessionKeyTtlListRequest extends ThinWriteCommand
{
    public SessionKeyTtlListRequest(Connection connection)
    {
        super(connection, thinRepSessionKeyTtlListRequest);
    }
}
