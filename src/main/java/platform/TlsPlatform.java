/*
 * Provides one shared platform object whose only service is building a certificate cleaner over
 * the issuers a trust manager accepts.
 */
package platform;

import javax.net.ssl.X509TrustManager;

import net.talrarel.BasicCertificateCleaner;
import net.talrarel.CertificateCleaner;
import net.talrarel.TrustRootIndex;

/**
 * TLS helpers of the platform the app runs on.
 */
public class TlsPlatform {
    private static final TlsPlatform INSTANCE = new TlsPlatform();

    public static TlsPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * A cleaner that rebuilds chains up to the CA certificates the trust manager accepts.
     */
    public CertificateCleaner createCertificateCleaner(X509TrustManager trustManager) {
        // Every accepted issuer becomes a candidate root; an empty array gives an index in which
        // no issuer is ever found.
        return new BasicCertificateCleaner(new TrustRootIndex(trustManager.getAcceptedIssuers()));
    }
}
