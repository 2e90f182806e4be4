package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the crash dump server, which these machines lack: the app's DumpSubmitter posts
 * each crash dump to https://crashdump.example. The JVM reaches it by its proxy setting: this
 * server listens on a loopback port as the HTTPS proxy ({@link #useAsProxy()} sets
 * {@code https.proxyHost} and {@code https.proxyPort}, which the JVM reads for each connection;
 * loopback addresses bypass proxies, so the app's other connections stay as they are). It answers
 * the CONNECT to crashdump.example:443 itself, then speaks TLS with the stand-in's certificate
 * (which names crashdump.example, see {@link Certificates}; the app keeps its checks) and keeps the
 * body of each POST ({@link #dumps()}).
 */
public class CrashDumpServer {
    public static final String HOST = "crashdump.example";

    private final ServerSocket serverSocket;
    private final List<String> dumps = new ArrayList<>();

    private CrashDumpServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** Starts it on a free loopback port. */
    public static CrashDumpServer start() throws IOException {
        Certificates.ensure();
        CrashDumpServer server = new CrashDumpServer(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        Appliance.serveEach(server.serverSocket, "crashdump", server::serve);
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** This JVM's HTTPS connections go through it (until {@link #stop()}). */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", serverSocket.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
    }

    /** The bodies of the dumps posted, in order. */
    public List<String> dumps() {
        synchronized (dumps) {
            return new ArrayList<>(dumps);
        }
    }

    public void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing
        }
    }

    private void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            OutputStream out = plain.getOutputStream();
            String connect = Appliance.readLine(in);
            Appliance.readHeaders(in);
            if (connect == null || !connect.startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket tls = (SSLSocket) Certificates.serverContext().getSocketFactory().createSocket(plain, HOST, 443, true)) {
                // the server side of the TLS in the tunnel (the factory the sandbox gives lacks the server-only overload)
                tls.setUseClientMode(false);
                InputStream request = tls.getInputStream();
                String requestLine = Appliance.readLine(request);
                String length = Appliance.readHeaders(request).get("content-length");
                byte[] body = request.readNBytes(length == null ? 0 : Integer.parseInt(length));
                if (requestLine != null && requestLine.startsWith("POST ")) {
                    synchronized (dumps) {
                        dumps.add(new String(body, StandardCharsets.UTF_8));
                    }
                }
                tls.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                tls.getOutputStream().flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }
}
