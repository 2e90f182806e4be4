/*
 * Binds thinRepSystemInfoCategoryData to TripleFieldMessage with an atomCodec field, a dataCodec
 * field and a table of strings. The table codec is an anonymous ArrayListType that overrides
 * decode to read the whole grid itself. It is built with a null element codec, and the decode
 * shown never consults that codec.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;
import app.util.holder.ValueHolder;
import app.codec.io.CompressedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RepSystemInfoCategoryData extends TripleFieldMessage<ByteArray, ByteArray, List<List<String>>> {
    public RepSystemInfoCategoryData(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepSystemInfoCategoryData, Codecs.atomCodec, Codecs.dataCodec, new Codecs.ArrayListType<List<String>>(null) {
            // row count, column count, then every row's strings in order
            @Override
            public boolean decode(CompressedInputStream in, Connection thinClient, ValueHolder<List<List<String>>> resultHolder) throws IOException {
                int outerSize = in.readVarInt();
                int innerSize = in.readVarInt();
                // A negative size aborts with IOException; zero rows or zero columns is accepted
                // and gives an empty table or empty rows.
                if (outerSize < 0 || innerSize < 0) {
                    throw new IOException("Invalid table size: " + outerSize + " x " + innerSize);
                }
                List<List<String>> result = new ArrayList<>();
                for (int i = 0; i < outerSize; i++) {
                    List<String> row = new ArrayList<>();
                    // Every row reads exactly innerSize strings, so sizes 2 and 3 read six
                    // strings, three per row.
                    for (int j = 0; j < innerSize; j++) {
                        String value = in.readString();
                        row.add(value);
                    }
                    result.add(row);
                }
                resultHolder.set(result);
                // True is reached only after the holder is set; a failed read throws before this
                // point instead.
                return true;
            }
        });
    }
}
