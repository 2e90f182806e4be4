/*
 * Replaces SSLCertificateSocketFactory.createSocket() in Robolectric tests with an unconnected
 * socket from the JVM's default SSLContext. It records each socket it hands out in one static
 * list, so tests can look at or close what the app opened.
 */
package standin.host;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A stand-in for the platform's TLS socket: under Robolectric, SSLCertificateSocketFactory.createSocket()
 * casts to a conscrypt class that Robolectric lacks. This shadow hands out the JVM's own TLS socket
 * instead, which keeps the certificate checks (the JVM trusts the stand-in appliance's certificate by
 * its trust store setting, see standin.Certificates). Applied with {@code @Config(shadows = ShadowSslSocketFactory.class)}.
 * The sockets it hands out are kept in {@link #CREATED}.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSslSocketFactory {
    /**
     * A CopyOnWriteArrayList, because app threads add sockets while a test thread may read the
     * list. Nothing in this class clears it, so it keeps growing across tests run in one JVM.
     */
    public static final List<Socket> CREATED = new CopyOnWriteArrayList<>();

    @Implementation
    protected Socket createSocket() throws IOException {
        try {
            Socket socket = SSLContext.getDefault().getSocketFactory().createSocket();
            CREATED.add(socket);
            return socket;
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that the method keeps the IOException signature of the method it shadows.
            throw new IOException(e);
        }
    }
}
