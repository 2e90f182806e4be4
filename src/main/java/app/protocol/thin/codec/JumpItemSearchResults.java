package app.protocol.thin.codec;

import static app.thin.message.ThinMessageType.thinRepJumpItemSearchResults;
import static app.protocol.thin.codec.Codecs.dataCodec;
import static app.protocol.thin.codec.Codecs.stringCodec;

import java.io.IOException;
import java.util.Map;

import app.thin.message.Connection;
import app.thin.message.JumpStatField;
import app.protocol.thin.codec.Codecs.EnumType;
import app.protocol.thin.codec.Codecs.HashMapType;
import app.protocol.thin.codec.Codecs.LinkedHashMapType;
import app.protocol.thin.codec.Codecs.ProtocolAdditionMarkerType;
import app.util.ByteArray;
import app.util.Logger;
import app.util.holder.ValueHolder;
import app.codec.io.CompressedInputStream;

/**
 * The first field maps a data key to a table of stats. The last string is wrapped in
 * ProtocolAdditionMarkerType.
 */
public class JumpItemSearchResults extends TripleFieldMessage<Map<ByteArray, Map<JumpStatField, String>>, String, String>
{
    public JumpItemSearchResults(Connection connection)
    {
        super(connection, thinRepJumpItemSearchResults,
              new LinkedHashMapType<ByteArray, Map<JumpStatField, String>>(
                dataCodec,
                new HashMapType<JumpStatField, String>(
                  new EnumType<JumpStatField>() {
                      @Override
                      public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<JumpStatField> out) throws IOException
                      {
                          int val = in.readVarInt();
                          JumpStatField stat = JumpStatField.fromValue(val);
                          // An unknown value is not an error. It is logged and stored as a null
                          // key, so the rest of the map still decodes.
                          if (stat == null) {
                              Logger.warning("JumpItemSearchResults",
                                      "ThinProtocolJumpStat has no enum defined with value "+val+" (\"stat\" parameter). Ignoring.");
                          }
                          out.set(stat);
                          // Returning true here keeps the enclosing map and message decoding going
                          // past an unknown stat.
                          return true;
                      }
                  },
                  stringCodec)
                {
                    // unknown stat values were decoded as null keys; drop them
                    @Override
                    public boolean decode(CompressedInputStream in, Connection connection, ValueHolder<Map<JumpStatField, String>> out) throws IOException
                    {
                        super.decode(in, connection, out);
                        // Several unknown values share one null key, so a single remove clears
                        // them all.
                        out.get().remove(null);
                        return true;
                    }
                }),
              stringCodec,
              new ProtocolAdditionMarkerType<String>(stringCodec));
    }
}
