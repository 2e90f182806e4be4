package app.conference.settings;

/**
 * Settings that can render themselves as an encoded string, as ServerConfig does with StringCodec.
 */
public interface ServerSettings {
    String toEncodedString();
}
