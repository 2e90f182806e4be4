/*
 * Binds thinRepExternalRepInviteProfilesResponse to one list codec whose elements Tuple3Type
 * builds from three string codecs, so the single field is a list of string triples.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;
import app.codec.tuple.Triple;
import java.util.List;

public class RepExternalRepInviteProfilesResponse extends BaseReader<List<Triple<String, String, String>>> {
    public RepExternalRepInviteProfilesResponse(Connection thinClient) {
        super(thinClient, ThinMessageType.thinRepExternalRepInviteProfilesResponse, new Codecs.ArrayListType<Triple<String, String, String>>(new Codecs.Tuple3Type<String, String, String>(Codecs.stringCodec, Codecs.stringCodec, Codecs.stringCodec)));
    }
}
