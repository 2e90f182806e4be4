/*
 * Wraps a property map decoded from a string and reads individual settings from it.
 * toEncodedString encodes the same map back. The mechanism checks split the semicolon-separated
 * "mechs" value again on each call and compare entries exactly and case-sensitively.
 */
package app.conference.settings;

import app.util.PropertyMap;
import app.util.StringCodec;

/**
 * Encapsulates server config.
 */
public class ServerConfig implements ServerSettings {
    private PropertyMap properties;

    /**
     * Load server config from its encoded string form
     * @param data source
     */
    public ServerConfig(String data) {
        properties = StringCodec.decodeMap(data);
    }

    @Override
    public String toEncodedString() {
        return StringCodec.encodeMap(properties);
    }

    public String getCompany() {
        return properties.get("company");
    }

    public String getDefaultMech() {
        return properties.get("default_mech");
    }

    public String[] getMechs() {
        // An empty value splits into one empty entry, so no mechanism check matches.
        return properties.get("mechs").split(";");
    }

    public String getProduct() {
        return properties.get("product");
    }

    /**
     * Only the exact value "1" turns caching on; an absent value or any other text, such as
     * "true", leaves it off.
     */
    public boolean isCacheEnabled() {
        String value = properties.get("cache");
        return value != null && value.equals("1");
    }

    public boolean hasInviteeMech() {
        for (String mech : getMechs()) {
            if (mech.equals("invitee")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPasswordMech() {
        for (String mech : getMechs()) {
            if (mech.equals("password")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSamlMech() {
        for (String mech : getMechs()) {
            if (mech.equals("saml")) {
                return true;
            }
        }
        return false;
    }
}
