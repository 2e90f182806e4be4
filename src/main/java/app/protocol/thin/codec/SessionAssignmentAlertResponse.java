package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepSessionAssignmentAlertResponse;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.variableIntCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Two-field writer: a data-encoded ByteArray, then a variableIntCodec integer, in that order.
 */
public class SessionAssignmentAlertResponse extends ThinPairWriter<ByteArray,Integer>
{
    public SessionAssignmentAlertResponse(Connection connection)
    {
        super(connection, thinRepSessionAssignmentAlertResponse, dataCodec, variableIntCodec);
    }
}
