/*
 * Queries a host for its appliance configuration over HTTPS and turns the reply into a
 * ServerConfig. query builds the mechanism-list URL for the host. fetchApplianceInfo then checks
 * the network, connects, reads the whole body and checks its first line as a status. Only the text
 * after that line reaches the ServerConfig constructor. Every failure surfaces as an
 * ApplianceException carrying an ErrorCode, or carrying the server's own text when the status line
 * starts with "1 ".
 */
package app.appliance;

import android.content.Context;

import app.conference.settings.ServerConfig;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.HttpsURLConnection;

public class ApplianceClient
{
    private static final String TAG = "ApplianceClient";

    public static ServerConfig query(Context context, String host) throws ApplianceException
    {
        // The locale is null here, so no Accept-Language header is sent for this query.
        final String configText = fetchApplianceInfo(context, ApplianceUrl.forHost(host), null);
        return new ServerConfig(configText);
    }

    private static String fetchApplianceInfo(Context context, ApplianceUrl url, String locale) throws ApplianceException
    {
        String resultText = null;

        Logger.debug(TAG, "Testing network.");
        // The network is checked before any connection is made, so an offline device reports
        // NETWORK_DOWN rather than a host or timeout error.
        if (!NetworkChecker.isAvailable(context)) {
            throw new ApplianceException(ErrorCode.NETWORK_DOWN);
        }

        HttpsURLConnection connection;
        try {
            Logger.debug(TAG, "Creating https connection.");
            String urlString = url.getUrl().trim();
            // Validates the URL syntax before connecting.
            new URI(urlString);
            connection = SslConnector.openSslConnection(urlString);
            if (locale != null && locale.length() > 0) {
                connection.setRequestProperty("Accept-Language", locale);
            }

            // The 5000 ms limit covers only establishing the connection; reads use whatever
            // timeout the connection already has.
            connection.setConnectTimeout(5000);
            Logger.debug(TAG, "Downloading appliance information.");
            connection.connect();
        } catch (URISyntaxException e) {
            Logger.error(TAG, "URISyntaxException: " + e.getMessage());
            throw new ApplianceException(ErrorCode.INVALID_HOST);
        } catch (MalformedURLException e) {
            Logger.error(TAG, "MalformedURLException: " + e.getMessage());
            throw new ApplianceException(ErrorCode.INVALID_HOST);
        } catch (SocketTimeoutException e) {
            Logger.error(TAG, "SocketTimeoutException: " + e.getMessage());
            throw new ApplianceException(ErrorCode.TIMED_OUT);
        } catch (IOException e) {
            Logger.error(TAG, "I/O Exception, assuming bad host: " + e.getMessage());
            throw new ApplianceException(ErrorCode.HOST_NOT_FOUND);
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[8192];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop; a count of zero appends
            // nothing and the loop reads again.
            while (count >= 0) {
                count = reader.read(buffer, 0, buffer.length);
                if (count > 0) {
                    builder.append(buffer, 0, count);
                }
            }
            resultText = builder.toString();
            Logger.debug(TAG, "Received: " + resultText);
            // A limit of 2 keeps later newlines inside the body. For "0 Successful\nkey=a\nkey=b"
            // the pieces are the status line and "key=a\nkey=b". A reply with no newline gives one
            // piece and is rejected.
            String[] pieces = resultText.split("\n", 2);
            if (pieces.length != 2) {
                Logger.error(TAG, "Not enough data!");
                throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
            } else if (pieces[0].startsWith("1 ")) {
                throw new ApplianceException(pieces[1]);
            } else if (!pieces[0].equals("0 Successful")) {
                Logger.error(TAG, "Determined this host is not an appliance.");
                throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
            } else {
                Logger.info(TAG, "Successful query!");
                resultText = pieces[1];
            }
        } catch (IOException e) {
            Logger.error(TAG, "Catch all exception determined that this host is not an appliance. " + e.getMessage());
            throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
        } finally {
            // This runs on every exit, including the ApplianceExceptions thrown by the status
            // checks.
            connection.disconnect();
        }

        return resultText;
    }

}
