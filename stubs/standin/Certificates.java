package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the appliance, a server that commands other machines, which these machines lack.
 *
 * The stand-in's certificate for localhost (and 127.0.0.1), made with keytool the first time it is
 * needed: its key store (appliance.p12) and a trust store holding only its certificate
 * (truststore.p12), both under target/standin/ unless the JVM names another trust store. The app
 * keeps its certificate checks; the JVM that runs it trusts the certificate by setting:
 * {@code -Djavax.net.ssl.trustStore=target/standin/truststore.p12 -Djavax.net.ssl.trustStorePassword=standin}.
 * The files must exist before that JVM's first TLS connection, so the stand-in makes them as it
 * starts. The certificate also names crashdump.example, for {@link CrashDumpServer}.
 */
public final class Certificates {
    public static final String PASSWORD = "standin";
    private static final String ALIAS = "appliance";

    private Certificates() {
    }

    /** The trust store: the JVM's setting, else target/standin/truststore.p12. */
    public static File trustStore() {
        String configured = System.getProperty("javax.net.ssl.trustStore");
        return new File(configured != null && !configured.isEmpty() ? configured : "target/standin/truststore.p12").getAbsoluteFile();
    }

    /** The key store, next to the trust store. */
    public static File keyStore() {
        return new File(trustStore().getParentFile(), "appliance.p12");
    }

    private static String trustStorePassword() {
        String configured = System.getProperty("javax.net.ssl.trustStorePassword");
        return configured != null && !configured.isEmpty() ? configured : PASSWORD;
    }

    /** Makes the key store and trust store unless both exist. */
    public static synchronized void ensure() throws IOException {
        File trust = trustStore();
        File keys = keyStore();
        if (trust.isFile() && keys.isFile() && names(keys, CrashDumpServer.HOST)) {
            return;
        }
        File dir = trust.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        File work = Files.createTempDirectory(dir.toPath(), "keytool").toFile();
        File newKeys = new File(work, "appliance.p12");
        File cert = new File(work, "appliance.cer");
        File newTrust = new File(work, "truststore.p12");
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost, O=Stand-in appliance", "-ext", "SAN=dns:localhost,ip:127.0.0.1,dns:" + CrashDumpServer.HOST,
                "-keystore", newKeys.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", ALIAS, "-keystore", newKeys.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.getPath(),
                "-keystore", newTrust.getPath(), "-storetype", "PKCS12", "-storepass", trustStorePassword());
        Files.move(newKeys.toPath(), keys.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(newTrust.toPath(), trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
        cert.delete();
        work.delete();
    }

    /** True when the key store's certificate names the host (stores made before the name was added are made again). */
    private static boolean names(File keys, String host) {
        try (InputStream in = new FileInputStream(keys)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            java.util.Collection<List<?>> names = ((java.security.cert.X509Certificate) store.getCertificate(ALIAS)).getSubjectAlternativeNames();
            return names != null && names.contains(Arrays.asList(2, host));
        } catch (IOException | GeneralSecurityException e) {
            return false;
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes());
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The server side: a TLS context with the stand-in's key. */
    public static SSLContext serverContext() throws IOException {
        ensure();
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
