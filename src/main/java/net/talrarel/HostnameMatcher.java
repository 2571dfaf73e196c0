/*
 * Checks whether an X.509 certificate's subject alternative names cover a host: IP hosts are
 * compared case-insensitively with IP-address entries, and other hosts go through wildcard-aware
 * matching against DNS-name entries. As a HostnameVerifier it tests only the session's first peer
 * certificate, through the single shared instance.
 */
package net.talrarel;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import inet.IpAddresses;

public final class HostnameMatcher implements HostnameVerifier {
    public static final HostnameMatcher INSTANCE = new HostnameMatcher();

    private HostnameMatcher() {
    }

    /**
     * Returns IP-address entries (type 7) followed by DNS-name entries (type 2); a certificate
     * without alternative names gives an empty list.
     */
    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        List<String> altIpaNames = getSubjectAltNamesOfType(certificate, 7);
        List<String> altDnsNames = getSubjectAltNamesOfType(certificate, 2);
        List<String> result = new ArrayList(altIpaNames.size() + altDnsNames.size());
        result.addAll(altIpaNames);
        result.addAll(altDnsNames);
        return result;
    }

    /**
     * Each entry is a list holding a type code and then a value; entries that are null, shorter
     * than two, or have a null type or value are skipped, and a parsing failure gives an empty
     * list.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        List<String> result = new ArrayList();
        try {
            Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (Object subjectAltName : subjectAltNames) {
                List entry = (List) subjectAltName;
                if (!(entry == null || entry.size() < 2)) {
                    Integer altNameType = (Integer) entry.get(0);
                    if (altNameType != null) {
                        if (altNameType.intValue() == type) {
                            String altName = (String) entry.get(1);
                            if (altName != null) {
                                result.add(altName);
                            }
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    private boolean verifyDnsName(String host, X509Certificate certificate) {
        for (String e : getSubjectAltNamesOfType(certificate, 2)) {
            // Only the host is lowercased here; matchesHostname lowercases the pattern itself.
            if (matchesHostname(host.toLowerCase(Locale.US), e)) {
                return true;
            }
        }
        return false;
    }

    private boolean verifyIpAddress(String ipAddressToVerify, X509Certificate certificate) {
        List<String> altNames = getSubjectAltNamesOfType(certificate, 7);
        int i = 0;
        int size = altNames.size();
        while (i < size) {
            if (!ipAddressToVerify.equalsIgnoreCase(altNames.get(i))) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean matchesCertificate(String host, X509Certificate certificate) {
        if (IpAddresses.isIpAddress(host)) {
            return verifyIpAddress(host, certificate);
        }
        return verifyDnsName(host, certificate);
    }

    public boolean matchesHostname(String hostname, String pattern) {
        // Empty input, a leading dot or a trailing double dot on either side means no match.
        if (hostname == null || hostname.length() == 0 || hostname.startsWith(".") || hostname.endsWith("..")) {
            return false;
        }
        if (pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false;
        }
        // A trailing dot is added to both, so "example.com" and "example.com." compare equal.
        if (!hostname.endsWith(".")) {
            hostname = hostname + '.';
        }
        if (!pattern.endsWith(".")) {
            pattern = pattern + '.';
        }
        pattern = pattern.toLowerCase(Locale.US);
        if (!pattern.contains("*")) {
            return hostname.equals(pattern);
        }
        // A wildcard is accepted only as a leading "*." label with no further '*', on a host at
        // least as long as the pattern; a bare "*." is refused.
        if (!pattern.startsWith("*.") || pattern.indexOf(42, 1) != -1 || hostname.length() < pattern.length() || "*.".equals(pattern)) {
            return false;
        }
        pattern = pattern.substring(1);
        if (!hostname.endsWith(pattern)) {
            return false;
        }
        int dotIndex = hostname.length() - pattern.length();
        if (dotIndex <= 0 || hostname.lastIndexOf(46, dotIndex - 1) == -1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // SSLException from getPeerCertificates, such as for an unverified peer, gives false.
            return matchesCertificate(host, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
