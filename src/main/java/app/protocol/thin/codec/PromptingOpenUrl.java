/*
 * Binds thinPromptingOpenUrl to one string codec via BaseReader, the same one-string shape as
 * ControlOpenUrl.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessageType;

public class PromptingOpenUrl extends BaseReader<String> {
    public PromptingOpenUrl(Connection thinClient) {
        super(thinClient, ThinMessageType.thinPromptingOpenUrl, Codecs.stringCodec);
        // arg: the URL
    }
}
