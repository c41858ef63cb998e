/*
 * TLS helpers: a default OkHttp client, and an SSLContext that trusts one CA certificate read from
 * a stream.
 */
package push.lite.pelmetra.com;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

public class SSLUtils {
    /**
     * Returns a default client; the context is not used.
     */
    public static OkHttpClient getOkHttpClient(Context context) {
        return new OkHttpClient();
    }


    /**
     * Reads one X.509 certificate, closing the stream even on failure, and builds a TLS context
     * whose trust store holds only that certificate. No key managers are supplied.
     */
    public static SSLContext getSSLContext(InputStream inputStream) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca;
        try {
            ca = cf.generateCertificate(inputStream);
        } finally {
            inputStream.close();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore); //keyStore: CA certificate to be trusted
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext;
    }
}
