package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepJumpItemSearchError;
import static app.protocol.thin.codec.Codecs.stringCodec;

import app.thin.message.Connection;

/**
 * Reads a single string field for thinRepJumpItemSearchError through BaseReader.
 */
public class JumpItemSearchError extends BaseReader<String>
{
    public JumpItemSearchError(Connection connection)
    {
        super(connection, thinRepJumpItemSearchError, stringCodec);
    }
}
