/*
 * Abstract contract for turning a peer's certificate list into a verified chain for a hostname;
 * forTrustManager gets the implementation from the TlsPlatform singleton.
 */
package net.talrarel;

import platform.TlsPlatform;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateCleaner {


    public abstract List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException;

    public static CertificateCleaner forTrustManager(X509TrustManager trustManager) {
        return TlsPlatform.getInstance().createCertificateCleaner(trustManager);
    }
}
