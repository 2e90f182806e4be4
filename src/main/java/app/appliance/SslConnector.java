/*
 * Opens HTTP(S) connections stamped with the app's User-Agent, and builds raw TLS tunnels to an
 * appliance. connectTunnel picks a socket factory according to the sslValidation flag, connects
 * within 3 s and checks the host name against the TLS session. It then tries an HTTP CONNECT
 * upgrade. If the reply status is not 101, it reconnects and tries a GET handshake that carries
 * the path and product name in its body. On success the Tunnel holds the socket and its data
 * streams with the read timeout removed; every failure closes the socket and throws an
 * ApplianceException with an ErrorCode.
 */
package app.appliance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import app.util.DeviceInfo;
import app.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class SslConnector
{
    private static final String TAG = "SslConnector";

    /**
     * This is the read timeout in ms during both handshakes: a stalled server makes readByte throw
     * SocketTimeoutException after 30 s, which maps to TIMED_OUT.
     */
    private static final int SOTIMEOUT_LENGTH = 30000;
    private static final int CONNECT_TIMEOUT_IN_MILLISECONDS = 3000;
    /**
     * Zero means no read timeout; it is applied only once the tunnel is ready, so long idle
     * periods on the tunnel do not end it.
     */
    private static final int TASK_SOCKET_SOTIMEOUT_LENGTH = 0;

    public static HttpURLConnection openConnection(String urlString) throws IOException
    {
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        connection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
        return (HttpURLConnection) connection;
    }

    public static HttpsURLConnection openSslConnection(String urlString) throws IOException
    {
        return (HttpsURLConnection) openConnection(urlString);
    }

    @SuppressLint("SSLCertificateSocketFactoryGetInsecure")
    public static Tunnel connectTunnel(Context context, boolean sslValidation, String host, int port, String path, String productName) throws ApplianceException
    {
        Logger.debug(TAG, "Opening SSL socket to appliance.");
        Tunnel tunnel = new Tunnel();
        SSLSocket socket = null;
        SSLCertificateSocketFactory sslFactory;
        if (!sslValidation) {
            Logger.warning(TAG, "SSL Validation is turned OFF.");
            // Both branches use a 5000 ms handshake timeout and a session cache for this context;
            // only the certificate validation of the factory differs.
            sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getInsecure(5000, new SSLSessionCache(context));
        } else {
            Logger.info(TAG, "SSL Validation is turned ON.");
            sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(5000, new SSLSessionCache(context));
        }

        InetSocketAddress address = new InetSocketAddress(host, port);

        // An unresolved address means the name lookup failed when the InetSocketAddress was built,
        // so no socket is created.
        if (address.isUnresolved()) {
            throw new ApplianceException(ErrorCode.HOST_NOT_FOUND);
        }

        try {
            socket = (SSLSocket) sslFactory.createSocket();
            socket.setSoTimeout(SOTIMEOUT_LENGTH);
        } catch (IOException e) {
            Logger.logError(TAG, e);
            throw new ApplianceException(ErrorCode.UNKNOWN);
        }
        // This enables every protocol the socket supports, not only its default set.
        socket.setEnabledProtocols(socket.getSupportedProtocols());

        try {
            socket.connect(address, CONNECT_TIMEOUT_IN_MILLISECONDS);
            if (!socket.isConnected()) {
                throw new IOException("Connection failed.");
            }
        } catch (IOException e) {
            Logger.logError(TAG, e);
            close(socket);
            throw new ApplianceException(ErrorCode.TIMED_OUT);
        }

        // getSession completes the TLS handshake if it has not run yet. The default verifier then
        // matches host against the peer's certificate, and a mismatch closes the socket with
        // SSL_ERROR.
        SSLSession session = socket.getSession();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        if (!verifier.verify(host, session)) {
            close(socket);
            throw new ApplianceException(ErrorCode.SSL_ERROR);
        }
        tunnel.socket = socket;

        String connectResponse;
        try {
            tunnel.input = new DataInputStream(tunnel.socket.getInputStream());
            tunnel.output = new DataOutputStream(tunnel.socket.getOutputStream());
            // The request asks the server to switch this connection to the protocol named by
            // productName; the empty line ends the headers.
            String connectionRequest = "CONNECT /ns HTTP/1.1\r\n";
            connectionRequest += "Host: " + host + "\r\n";
            connectionRequest += "Connection: Upgrade\r\n";
            connectionRequest += "Upgrade: " + productName + "\r\n\r\n";
            tunnel.output.write(connectionRequest.getBytes());
            tunnel.output.flush();
            StringBuilder builder = new StringBuilder();
            // Bytes are read one at a time up to the blank line, so nothing past the headers is
            // consumed. Each byte is cast straight to a char, which suits ASCII headers. If the
            // server closes first, readByte throws EOFException, which the IOException handler
            // maps to UNKNOWN.
            while (!builder.toString().endsWith("\r\n\r\n")) {
                builder.append((char) tunnel.input.readByte());
            }
            connectResponse = builder.toString();
            // Skip any response body so the stream starts at the upgraded protocol.
            if (connectResponse.contains("Content-Length: ")) {
                // 16 is the length of "Content-Length: ", so start points at the digits; for
                // "Content-Length: 42\r\n", skipStr is "42".
                int start = connectResponse.indexOf("Content-Length: ") + 16;
                int end = connectResponse.indexOf("\r\n", start);
                String skipStr = connectResponse.substring(start, end);
                long skipnum = Long.parseLong(skipStr);
                tunnel.input.skip(skipnum);
            }
        } catch (SocketTimeoutException e) {
            Logger.logError(TAG, e);
            close(socket);
            throw new ApplianceException(ErrorCode.TIMED_OUT);
        } catch (IOException e) {
            Logger.logError(TAG, e);
            close(socket);
            throw new ApplianceException(ErrorCode.UNKNOWN);
        }

        // Offset 9 is just past "HTTP/1.1 ", so this tests the status code. "HTTP/1.1 101
        // Switching Protocols" passes, while "HTTP/1.1 400 Bad Request" falls back to GET.
        if (!connectResponse.startsWith("101", 9)) {
            Logger.info(TAG, "Failed CONNECT handshake, falling back to GET handshake...");
            try {
                // The GET handshake runs on a fresh connection, so the CONNECT socket is closed
                // and the whole create, connect and verify sequence repeats with the same factory,
                // address and verifier.
                tunnel.socket.close();
                socket = (SSLSocket) sslFactory.createSocket();
                socket.setSoTimeout(SOTIMEOUT_LENGTH);
            } catch (IOException e) {
                Logger.logError(TAG, e);
                throw new ApplianceException(ErrorCode.UNKNOWN);
            }
            socket.setEnabledProtocols(socket.getSupportedProtocols());

            try {
                socket.connect(address, CONNECT_TIMEOUT_IN_MILLISECONDS);
                if (!socket.isConnected()) {
                    throw new IOException("Connection failed.");
                }
            } catch (IOException e) {
                Logger.logError(TAG, e);
                close(socket);
                throw new ApplianceException(ErrorCode.TIMED_OUT);
            }

            session = socket.getSession();
            if (!verifier.verify(host, session)) {
                close(socket);
                throw new ApplianceException(ErrorCode.SSL_ERROR);
            }
            tunnel.socket = socket;

            try {
                tunnel.input = new DataInputStream(tunnel.socket.getInputStream());
                tunnel.output = new DataOutputStream(tunnel.socket.getOutputStream());
                // The headers end right after the request line; the body starts with NS01,
                // followed by path and productName, each ending in a newline.
                String getRequest = "GET /ns HTTP/1.1\r\n\r\nNS01" + path + "\n" + productName + "\n";
                tunnel.output.write(getRequest.getBytes());
                tunnel.output.flush();

                StringBuilder getResponseBuffer = new StringBuilder();
                // The single status line is read byte by byte up to its newline.
                while (!getResponseBuffer.toString().endsWith("\n")) {
                    getResponseBuffer.append((char) tunnel.input.readByte());
                }
                String getResponse = getResponseBuffer.toString();
                // The reply must start with "0 "; the length check keeps substring(0, 2) from
                // throwing on a one-character line such as "\n".
                if (getResponse.length() <= 1 || !getResponse.substring(0, 2).equals("0 ")) {
                    Logger.error(TAG, "Failed GET handshake.");
                    close(socket);
                    throw new ApplianceException(ErrorCode.NOT_AN_APPLIANCE);
                }
                Logger.info(TAG, "Successful GET handshake.");
            } catch (SocketTimeoutException e) {
                Logger.logError(TAG, e);
                close(socket);
                throw new ApplianceException(ErrorCode.TIMED_OUT);
            } catch (IOException e) {
                Logger.logError(TAG, e);
                close(socket);
                throw new ApplianceException(ErrorCode.UNKNOWN);
            }
        } else {
            Logger.info(TAG, "Successful CONNECT handshake.");
        }

        // This runs after either handshake; socket is then the same object as tunnel.socket,
        // whichever connection succeeded.
        try {
            socket.setSoTimeout(TASK_SOCKET_SOTIMEOUT_LENGTH);
        } catch (SocketException e) {
            Logger.logError(TAG, e);
            close(socket);
            throw new ApplianceException(ErrorCode.UNKNOWN);
        }
        return tunnel;
    }

    /** Closes a socket that a failed connect leaves behind. */
    private static void close(Socket socket)
    {
        try {
            // Close errors are only logged, so the caller's own ApplianceException still
            // propagates.
            socket.close();
        } catch (IOException e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * connectTunnel returns it with all three fields set; input and output wrap the socket's own
     * streams, and this class never closes the socket.
     */
    public static class Tunnel
    {
        public Socket socket;
        public DataInputStream input;
        public DataOutputStream output;
    }
}
