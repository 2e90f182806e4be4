/*
 * Decodes thinScreenSetMonitors by hand, overriding DualFieldMessage.readFrom instead of supplying
 * codecs. It reads a session atom and a list of monitors, each a Triple of id, (x, y) location and
 * (width, height) size. It then logs the outcome and calls fire with both values only when parsing
 * succeeded and at least one monitor was read.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.util.ByteArray;
import app.util.EmptyConstants;
import app.util.Logger;
import app.codec.io.CompressedInputStream;
import app.codec.tuple.Pair;
import app.codec.tuple.Triple;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScreenSetMonitors extends DualFieldMessage<ByteArray, List<Triple<ByteArray, Pair<Integer, Integer>, Pair<Integer, Integer>>>> {
    public ScreenSetMonitors(Connection thinClient) {
        super(thinClient, ThinMessageType.thinScreenSetMonitors, null, null); // no codecs: readFrom parses the payload itself

        // payload: session id, monitor count (var int), then per monitor an id and four var ints
    }

    @Override
    public void readFrom(ThinMessage message) {
        CompressedInputStream data = new CompressedInputStream(message.getPayload());
        boolean success = true;
        // This default is replaced by the first read; if that read throws, fire is suppressed, so
        // the default is never fired.
        ByteArray sessionInfo = EmptyConstants.EMPTY_WRAPPED;
        List<Triple<ByteArray, Pair<Integer, Integer>, Pair<Integer, Integer>>> monitors = new ArrayList<>();
        try {
            sessionInfo = new ByteArray(ThinListReader.readAtom(data));
            int monitorCount = data.readVarInt();
            // A count of zero or less skips the loop and nothing is fired; a count of 2 reads two
            // ids and eight var ints.
            for (int i = 0; i < monitorCount; i++) {
                // Monitor ids are read with readBytes, not with ThinListReader.readAtom as the
                // session is.
                ByteArray monitorId = new ByteArray(data.readBytes());
                int x = data.readVarInt();
                int y = data.readVarInt();
                int width = data.readVarInt();
                int height = data.readVarInt();
                Pair<Integer, Integer> monitorLocation = new Pair<>(x, y);
                Pair<Integer, Integer> monitorSize = new Pair<>(width, height);
                Triple<ByteArray, Pair<Integer, Integer>, Pair<Integer, Integer>> monitor = new Triple<>(monitorId, monitorLocation, monitorSize);
                monitors.add(monitor);
            }
        } catch (IOException e) {
            success = false;
            Logger.logWarning(logTag, e);
        }
        if (!success) {
            Logger.warning(logTag, "Reading " + messageType.toString() + " FAILED");
        } else {
            Logger.debug(logTag, "Reading " + messageType.toString() + " -----[[ " + "sessionId = " + sessionInfo + ", monitors = " + monitors.toString() + " ]]-----");
            if (!monitors.isEmpty()) {
                fire(sessionInfo, monitors);
            }
        }
    }
}
