/*
 * Rebuilds a verified chain from a peer's certificate list by starting at its first certificate
 * and repeatedly appending an issuer, preferring one the trust root index knows over one among the
 * remaining supplied certificates. It returns once a self-signed trusted certificate is reached,
 * or once no issuer remains after a trusted one was reached, and throws SSLPeerUnverifiedException
 * otherwise.
 */
package net.talrarel;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class BasicCertificateCleaner extends CertificateCleaner {

    private final TrustRootIndex trustRootIndex;

    public BasicCertificateCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    /**
     * The cheap name check runs first: the issuer DN must equal the candidate's subject DN before
     * the costlier public-key check, and any GeneralSecurityException from verify counts as no
     * match.
     */
    private boolean verifySignature(X509Certificate toVerify, X509Certificate signingCertificate) {
        if (!toVerify.getIssuerDN().equals(signingCertificate.getSubjectDN())) {
            return false;
        }
        try {
            toVerify.verify(signingCertificate.getPublicKey());
            return true;
        } catch (GeneralSecurityException verifyFailed) {
            return false;
        }
    }

    @Override
    public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
        // Certificates still usable as issuers; a matched one is removed so it cannot be appended
        // twice. An empty chain makes removeFirst throw NoSuchElementException.
        Deque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> cleaned = new ArrayList<>();
        cleaned.add(queue.removeFirst());
        boolean foundTrustedCA = false;

        followIssuerChain:
        for (int i = 0; i < 9; i++) {
            X509Certificate toVerify = (X509Certificate) cleaned.get(cleaned.size() - 1);

            X509Certificate toClean = trustRootIndex.findTrustedIssuer(toVerify);
            if (toClean != null) {
                // A lone leaf that is itself the trusted certificate is not appended a second
                // time.
                if (cleaned.size() > 1 || !toVerify.equals(toClean)) {
                    cleaned.add(toClean);
                }
                // A trusted certificate that verifies against its own key ends the chain;
                // otherwise the next pass looks for its issuer.
                if (verifySignature(toClean, toClean)) {
                    return cleaned;
                }
                foundTrustedCA = true;
                continue;
            }

            for (Iterator<Certificate> i1 = queue.iterator(); i1.hasNext(); ) {
                X509Certificate signingCertificate = (X509Certificate) i1.next();
                if (verifySignature(toVerify, signingCertificate)) {
                    i1.remove();
                    cleaned.add(signingCertificate);
                    continue followIssuerChain;
                }
            }

            // No supplied issuer is left, so a chain that already reached a trusted CA is accepted
            // as it stands.
            if (foundTrustedCA) {
                return cleaned;
            }

            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + cleaned);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof BasicCertificateCleaner
                && ((BasicCertificateCleaner) other).trustRootIndex.equals(trustRootIndex);
    }

    @Override
    public int hashCode() {
        return trustRootIndex.hashCode();
    }
}
