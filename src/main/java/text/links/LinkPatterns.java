/*
 * Compiles the link patterns once as shared constants; the class cannot be instantiated.
 */
package text.links;

import java.util.regex.Pattern;

/**
 * Patterns LinkExtractor finds links with. In urlPattern, group 1 is what precedes the link (start
 * of text, space or an opening bracket or quote), group 2 the host part, group 3 the link and
 * group 4 its scheme, if it has one.
 */
final class LinkPatterns {

    /**
     * The lookahead captures group 2 without consuming it, so group 3 starts at the same place. A
     * link needs at least one dot between word parts, as in "example.com", and may carry a port
     * and a path, query or fragment.
     */
    static final Pattern urlPattern = Pattern.compile(
            "(^|[\\s(\\[{<\"'])(?=([^\\s/:?#]+))((?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?[\\w-]+(?:\\.[\\w-]+)+(?::\\d+)?(?:[/?#]\\S*)?)");

    /** Host parts that are plain numbers such as "3.5" or "1.2.3", not links. */
    static final Pattern domainPattern = Pattern.compile("\\d+(?:\\.\\d+)*");

    /** The link without trailing punctuation, quotes, brackets or pipes. */
    static final Pattern trailingPattern = Pattern.compile("^.*[^\\s.,;:!?'\")\\]}>|]");

    private LinkPatterns() {
    }
}
