/*
 * Compiles a regular expression once, with flags taken from an option bitmask, and wraps a new
 * matcher for each text in a scanner.
 */
package BellaNo;

import java.util.regex.Pattern;

class RegexMatcherFactory {
    private int flags = 0;
    private Pattern pattern = null;

    public RegexMatcherFactory(String pattern) {
        this(pattern, 0);
    }

    public RegexMatcherFactory(String pattern, int options) {
        this.flags = 0;
        // Bit 1 selects DOTALL, and bit 2 selects MULTILINE only when bit 1 is clear; bit 4 adds
        // CASE_INSENSITIVE. Example: options 7 give DOTALL plus CASE_INSENSITIVE.
        if ((options & 1) == 1) {
            this.flags |= Pattern.DOTALL;
        } else if ((options & 2) == 2) {
            this.flags |= Pattern.MULTILINE;
        }

        if ((options & 4) == 4) {
            this.flags |= Pattern.CASE_INSENSITIVE;
        }

        // An invalid pattern throws PatternSyntaxException here.
        this.pattern = java.util.regex.Pattern.compile(pattern, this.flags);
    }

    public RegexScanner matcher(String text) {
        return new RegexScanner(text, this.pattern.matcher(text));
    }
}
