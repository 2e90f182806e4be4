/*
 * Reports an install to a license service on a background thread. run builds a URL whose query
 * carries device and session details, then opens, connects and disconnects one HTTPS connection.
 * The response is never read, and failures are only logged under the thread's name.
 */
package app.appliance;

import android.content.Context;

import app.util.DeviceInfo;
import app.util.Logger;
import app.util.QueryBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;

public class TouchLogThread extends Thread
{
    private Context context;
    private String installId;
    private String sessionType;

    public TouchLogThread(Context context, String installId, String sessionType)
    {
        this.setName("Touch Log Thread");
        this.installId = installId;
        this.sessionType = sessionType;
        this.context = context;
    }

    protected String buildLogUrl(String urlIn)
    {
        String urlOut = urlIn.endsWith("?") ? urlIn : (urlIn + '?');

        QueryBuilder builder = new QueryBuilder();
        builder.add("a", DeviceInfo.getAbis());
        builder.add("c", sessionType);
        builder.add("i", installId);
        builder.add("O", DeviceInfo.getProductId());
        builder.add("o", DeviceInfo.getOsVersion());
        builder.add("l", DeviceInfo.getLocaleName());
        builder.add("v", DeviceInfo.getAppVersion(context));
        return urlOut + builder.toString();
    }

    @Override
    public void run()
    {
        HttpURLConnection connection = null;
        try {
            connection = SslConnector.openSslConnection(buildLogUrl("https://license.service.example/"));
            // connect sends the request; the finally block disconnects whenever a connection
            // object was created, whether or not connect succeeded.
            connection.connect();
        } catch (IOException e) {
            Logger.logError(this.getName(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
