/*
 * Scans text with the URL regex from LinkPatterns and returns one LinkSpan of type URL for each
 * kept match. The offsets come from the matcher, so each span's start and end index into the
 * original string. Trailing characters are trimmed with the trailing pattern, and the end offset
 * is then recomputed. requireDot decides which character the quick pre-check looks for and how
 * matches without a protocol are filtered.
 */
package text.links;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public class LinkExtractor {

    protected boolean requireDot = true;

    public LinkExtractor() { }

    public List<LinkSpan> extractLinks(final String text) {
        // Quick exit: text without '.' (or ':' when no dot is required) returns the shared
        // immutable empty list, so callers must not add to the result.
        if (text == null || text.length() == 0 || text.indexOf(requireDot ? '.' : ':') == -1) {
            return Collections.emptyList();
        }
        List<LinkSpan> spans = new ArrayList<>();
        Matcher urlMatcher = LinkPatterns.urlPattern.matcher(text);
        while (urlMatcher.find()) {
            // without a protocol, a match is only kept when a dot is required and the domain pattern does not match
            if (urlMatcher.group(4) != null || (requireDot && !LinkPatterns.domainPattern.matcher(urlMatcher.group(2)).matches())) {
                // Offsets are taken from group 3, so the span covers only that part of the match
                // and not the whole match.
                int start = urlMatcher.start(3), end = urlMatcher.end(3);
                String url = urlMatcher.group(3);
                // trimming trailing non-url (pipes, quotes, etc) characters
                Matcher trailingMatcher = LinkPatterns.trailingPattern.matcher(url);
                if (trailingMatcher.find()) {
                    url = trailingMatcher.group();
                    // The end is recomputed as start plus the trimmed length, so the span keeps
                    // its start and loses the removed tail.
                    end = start + url.length();
                }
                // Spans created here always have type URL and a null scheme.
                spans.add(new LinkSpan(start, end, url, LinkSpan.LinkType.URL));
            }
        }
        return spans;
    }

    public static class LinkSpan {

        protected int start, end;
        protected final String value;
        protected final String scheme;
        protected final LinkType type;
        protected String displayText = null;
        protected String extraInfo = null;

        public LinkSpan(int start, int end, String value, LinkType type) {
            this(start, end, value, null, type);
        }

        public LinkSpan(int start, int end, String value, String scheme, LinkType type) {
            this.start = start;
            this.end = end;
            this.value = value;
            this.scheme = scheme;
            this.type = type;
        }

        public enum LinkType {
            URL, HASHTAG, MENTION, CASHTAG
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LinkSpan)) return false;
            LinkSpan other = (LinkSpan) o;
            // Equality compares type, offsets and value only; scheme, displayText and extraInfo
            // are ignored, and hashCode uses the same fields.
            return type.equals(other.type) && start == other.start && end == other.end && value.equals(other.value);
        }

        @Override
        public int hashCode() {
            return type.hashCode() + value.hashCode() + start + end;
        }

        @Override
        public String toString() {
            // Example output: "a.com(URL) [0,5]".
            return value + "(" + type + ")" + " [" + start + "," + end + "]";
        }
    }
}
