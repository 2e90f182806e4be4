/*
 * Holds the HTTPS URL of one appliance request; forHost builds the mechanism-list query URL for a
 * host, and getUrl returns it as built.
 */
package app.appliance;

public class ApplianceUrl
{
    enum RequestType
    {
        MECH_LIST,
        PORTAL_INFO,
        SUBMIT_ACCESS_KEY
    }

    private String url;

    private ApplianceUrl(RequestType type, String unformattedUrl)
    {
        this.url = unformattedUrl;
    }

    public String getUrl()
    {
        return url;
    }

    static ApplianceUrl forHost(String host)
    {
        return new ApplianceUrl(RequestType.MECH_LIST, "https://" + host + "/get_mech_list.ns?version=2");
    }

}
