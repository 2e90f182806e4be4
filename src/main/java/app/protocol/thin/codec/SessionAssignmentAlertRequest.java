package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepSessionAssignmentAlertRequest;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;

import app.thin.message.Connection;
import app.util.ByteArray;

/**
 * Six incoming fields in two identical groups of three. Each group is a data ByteArray followed by
 * two strings.
 */
public class SessionAssignmentAlertRequest extends SextFieldMessage<ByteArray,String,String,ByteArray,String,String>
{
    public SessionAssignmentAlertRequest(Connection connection)
    {
        super(connection, thinRepSessionAssignmentAlertRequest,
                dataCodec, stringCodec, stringCodec,
                dataCodec, stringCodec, stringCodec);
    }
}
