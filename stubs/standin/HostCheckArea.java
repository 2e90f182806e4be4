package standin;

import app.util.PropertyMap;
import app.util.StringCodec;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The HTTPS pages: {@code GET /get_mech_list.ns?version=2}, answered as ApplianceClient and
 * ServerConfig read it ("0 Successful", then a StringCodec map: company, product, mechs,
 * default_mech, cache), and {@code GET /saml/mobile}, the company's sign-in page, which hands the
 * SAML token of a {@code saml} entry to the app through an element with {@code data-rep-token}
 * (SamlLoginFragment looks for it and passes it to its samlTokenReceiver bridge).
 *
 * Data file: company, product, mechs (password;invitee;saml), default_mech, cache (1 lets the app
 * remember credentials), saml (token | user).
 */
public class HostCheckArea implements Area {
    @Override
    public void attach(final Appliance appliance) {
        appliance.onHttp("/get_mech_list.ns", new Appliance.HttpHandler() {
            @Override
            public Appliance.HttpReply handle(String method, String target, Map<String, String> headers) {
                DataFile data = appliance.getData();
                PropertyMap config = new PropertyMap();
                config.put("company", data.value("company", "Example Support"));
                config.put("product", data.value("product", "rep"));
                config.put("mechs", data.value("mechs", "password"));
                config.put("default_mech", data.value("default_mech", "password"));
                config.put("cache", data.value("cache", "1"));
                return new Appliance.HttpReply(200, "text/plain; charset=utf-8", "0 Successful\n" + StringCodec.encodeMap(config));
            }
        });
        appliance.onHttp("/saml/mobile", new Appliance.HttpHandler() {
            @Override
            public Appliance.HttpReply handle(String method, String target, Map<String, String> headers) {
                List<DataFile.Entry> tokens = appliance.getData().all("saml");
                String company = appliance.getData().value("company", "Example Support");
                if (tokens.isEmpty()) {
                    return new Appliance.HttpReply(200, "text/html; charset=utf-8",
                            "<html><body><h1>" + company + "</h1><p>Single sign-on is not set up.</p></body></html>");
                }
                DataFile.Entry token = tokens.get(0);
                return new Appliance.HttpReply(200, "text/html; charset=utf-8",
                        "<html><head><title>" + company + " sign-in</title></head><body>"
                        + "<h1>" + company + "</h1><p>Signed in as " + token.field(1) + ".</p>"
                        + "<div id=\"rep-token\" data-rep-token=\"" + token.field(0) + "\"></div>"
                        + "</body></html>");
            }
        });
    }
}
