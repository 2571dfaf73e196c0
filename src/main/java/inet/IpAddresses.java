/*
 * Any host containing a colon is judged as IPv6 by one loose character-class pattern; any other
 * host must split into exactly four decimal parts.
 */
package inet;

/**
 * Tells IP address literals from host names.
 */
public final class IpAddresses {

    private IpAddresses() {
    }

    /**
     * True for a dotted IPv4 address (four numbers 0 to 255) or an IPv6 address (hex groups with
     * colons, optionally in brackets or ending in an IPv4 part).
     */
    public static boolean isIpAddress(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (host.indexOf(':') >= 0) {
            return host.matches("\\[?[0-9a-fA-F:.]+(%[^\\]]+)?\\]?");
        }
        // The -1 limit keeps empty trailing parts, so "1.2.3.4." yields five parts and fails.
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // Up to three digits, then a range check: "256" fails, and "010" passes as 10.
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
