package app.appliance;

public class ConnectionOptions
{
    public final boolean sslValidation;
    public final String language;

    public ConnectionOptions(boolean sslValidation, String lang)
    {
        this.sslValidation = sslValidation;
        this.language = lang;
    }
}
