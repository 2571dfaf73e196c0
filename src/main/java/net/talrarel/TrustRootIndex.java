/*
 * Indexes trusted CA certificates by subject name so that a certificate's issuer can be found and
 * checked by signature. The constructor groups the certificates under their subject principal.
 * findTrustedIssuer looks up the group named as the certificate's issuer and returns the first
 * member whose public key verifies the certificate's signature.
 */
package net.talrarel;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * The trusted CA certificates, looked up by subject to find the one that signed a certificate.
 */
public final class TrustRootIndex {
    /**
     * Each subject maps to every CA certificate with that name, in the order given; because equals
     * compares these maps and their lists, the same certificates under one subject given in
     * another order make unequal indexes.
     */
    private final Map<X500Principal, List<X509Certificate>> caCertsBySubject = new LinkedHashMap<>();

    public TrustRootIndex(X509Certificate... caCerts) {
        for (X509Certificate caCert : caCerts) {
            List<X509Certificate> certs = caCertsBySubject.get(caCert.getSubjectX500Principal());
            if (certs == null) {
                certs = new ArrayList<>();
                caCertsBySubject.put(caCert.getSubjectX500Principal(), certs);
            }
            certs.add(caCert);
        }
    }

    /**
     * The trusted certificate named as the issuer whose key verifies the signature, or null.
     */
    public X509Certificate findTrustedIssuer(X509Certificate cert) {
        List<X509Certificate> candidates = caCertsBySubject.get(cert.getIssuerX500Principal());
        if (candidates == null) {
            return null;
        }
        for (X509Certificate candidate : candidates) {
            try {
                cert.verify(candidate.getPublicKey());
                return candidate;
            } catch (Exception notSigner) {
                // Same name but another key; try the next one.
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other == this
                || (other instanceof TrustRootIndex && ((TrustRootIndex) other).caCertsBySubject.equals(caCertsBySubject));
    }

    @Override
    public int hashCode() {
        return caCertsBySubject.hashCode();
    }
}
