/*
 * Splits a string into tokens separated by any character of a delimiter set, and hands them out
 * through nextToken or the Enumeration methods. Every step goes through scanNextToken, which moves
 * a cursor (position, -1 once past the end) and reports whether that step produced a token.
 * nextToken, hasMoreTokens and countTokens repeat that step until the cursor stops moving.
 * hasMoreTokens and countTokens save and restore the cursor, so they only look ahead. countTokens
 * caches its result, and nextToken decrements it. With the public constructor, runs of delimiters
 * are skipped and no empty tokens are produced.
 */
package multiapp;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Tokenizer used to split the server's comma-separated stats response.
 */
public final class DelimitedTokenizer implements Enumeration {

    protected String  text;
    /**
     * Cached text.length(), used for every end-of-text check.
     */
    protected int     length;

    protected String  delimiters;
    protected String  extraDelimiters;

    /**
     * Index of the next character to scan, or -1 when the text is empty or fully consumed.
     */
    protected int     position;
    /**
     * Set when a step produced an empty token for a delimiter; nextToken then returns "" instead
     * of a substring.
     */
    protected boolean atDelimiter;
    /**
     * Lets a scan reject most characters with one comparison before doing the indexOf lookups.
     */
    protected char    maxDelimiter;   // highest char value in any delimiter

    protected boolean returnDelimiters;
    /**
     * Where scanning began; the returnDelimiters checks compare the cursor with it to spot a
     * delimiter at the very start.
     */
    protected int     endPosition;
    /**
     * Token count from countTokens; any negative value means unknown and forces a fresh scan.
     * Because nextToken decrements it even when uncounted, -1 can drift to -2 and still reads as
     * unknown.
     */
    protected int     cachedCount;

    private DelimitedTokenizer(String s, String d, String extra) {
        this(s, d, extra, false);
    }

    /**
     * setText runs after setDelimiters and resets position, endPosition and cachedCount, so the
     * endPosition that setDelimiters computed is always overwritten.
     */
    private DelimitedTokenizer(String s, String d, String extra, boolean returnDelimiters) {
        setDelimiters(d, extra);
        setText(s);
        setReturnDelimiters(returnDelimiters);
    }

    /**
     * No extra delimiters and no empty tokens: "12,5,,7" split on "," yields "12", "5", "7".
     */
    public DelimitedTokenizer(String str, String delim) {
        this(str, delim, null);
    }

    private void setText(String text) {
        if (text == null)
            throw new NullPointerException();
        this.text  = text;
        length     = text.length();
        atDelimiter = false;
        // Empty text starts at -1, so the first scan finds nothing and nextToken throws at once.
        position    = (length > 0) ? 0 : -1;
        endPosition = 0;
        cachedCount = -1;
    }

    private void setDelimiters(String delimiters, String extraDelimiters) {
        this.delimiters      = delimiters;
        this.extraDelimiters = extraDelimiters;
        this.endPosition     = (position != -1) ? position : length;
        maxDelimiter         = 0;

        // maxDelimiter ends up as the largest char over both sets, so the ch <= maxDelimiter
        // pre-checks never reject a real delimiter.
        for (int i = 0; delimiters != null && i < delimiters.length(); i++) {
            if (maxDelimiter < delimiters.charAt(i))
                maxDelimiter = delimiters.charAt(i);
        }
        for (int i = 0; extraDelimiters != null && i < extraDelimiters.length(); i++) {
            if (maxDelimiter < extraDelimiters.charAt(i))
                maxDelimiter = extraDelimiters.charAt(i);
        }
        cachedCount = -1;
    }

    /**
     * A known count answers at once; otherwise this scans ahead until a step yields a token or the
     * cursor stops, then puts the cursor back, so nothing is consumed.
     */
    public final boolean hasMoreTokens() {
        if (cachedCount == 0)
            return false;
        if (cachedCount > 0)
            return true;

        int     savedPosition     = position;
        boolean savedAtDelimiter  = atDelimiter;
        boolean foundToken        = false;
        int     prevPos           = position;
        boolean prevAtDelim       = atDelimiter;

        // The loop ends when a step leaves both position and atDelimiter unchanged, which happens
        // once the cursor is at -1 with no trailing empty token pending.
        for (foundToken = scanNextToken();
             position != prevPos || atDelimiter != prevAtDelim;
             prevPos = position, prevAtDelim = atDelimiter, foundToken = scanNextToken()) {

            if (foundToken) {
                position   = savedPosition;
                atDelimiter = savedAtDelimiter;
                return true;
            }
        }
        position   = savedPosition;
        atDelimiter = savedAtDelimiter;
        return false;
    }

    /**
     * Each step either skips one delimiter or yields a token running from where that step began to
     * the new cursor (or to the end when the cursor became -1). Tracing "12,5": the step at 0
     * jumps to the comma at 2, giving "12". The next call skips the comma, then jumps from 3 to
     * -1, giving "5".
     */
    public final String nextToken() {
        int     prevPos      = position;
        boolean prevAtDelim  = atDelimiter;
        boolean foundToken   = scanNextToken();

        while (position != prevPos || atDelimiter != prevAtDelim) {
            if (foundToken) {
                cachedCount--;
                if (atDelimiter) {
                    return "";
                }
                int end = (position != -1) ? position : length;
                return text.substring(prevPos, end);
            }
            prevPos     = position;
            prevAtDelim = atDelimiter;
            foundToken  = scanNextToken();
        }
        // Reached when a step no longer moves the cursor; a stats reply with too few fields ends
        // here.
        throw new NoSuchElementException();
    }

    /**
     * Runs the same stepping over the whole remaining text, counts the token-producing steps,
     * restores the cursor and caches the count.
     */
    public final int countTokens() {
        if (cachedCount >= 0)
            return cachedCount;

        int     count        = 0;
        int     savedPosition = position;
        boolean savedAtDelim  = atDelimiter;
        int     prevPos      = position;
        boolean prevAtDelim  = atDelimiter;

        boolean foundToken   = scanNextToken();

        while (position != prevPos || atDelimiter != prevAtDelim) {
            if (foundToken)
                count++;
            prevPos     = position;
            prevAtDelim = atDelimiter;
            foundToken  = scanNextToken();
        }

        position    = savedPosition;
        atDelimiter = savedAtDelim;
        cachedCount = count;
        return count;
    }

    /**
     * One step of the cursor; returns true when the step produced a token. The blocks guarded by
     * returnDelimiters produce empty tokens for a leading delimiter, for consecutive delimiters
     * and for a trailing delimiter.
     */
    private boolean scanNextToken() {
        // Check if we're sitting at a delimiter with no preceding text
        if (returnDelimiters && !atDelimiter
                && (endPosition == position || (position == -1 && length == endPosition))) {

            // With returnDelimiters set, empty text yields exactly one empty token.
            if (length == endPosition) {
                atDelimiter = true;
                return true;
            }

            char ch = text.charAt(position);
            if ((ch <= maxDelimiter && delimiters != null && delimiters.indexOf(ch) != -1)
                    || (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1)) {
                atDelimiter = true;
                return true;
            }
        }

        if (position != -1) {
            char ch = text.charAt(position);

            // consecutive delimiters -> return empty token
            if (returnDelimiters && !atDelimiter && position > endPosition) {
                char prev = text.charAt(position - 1);
                if (ch <= maxDelimiter && prev <= maxDelimiter
                        && ((delimiters != null && delimiters.indexOf(ch) != -1) || (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1))
                        && ((delimiters != null && delimiters.indexOf(prev) != -1) || (extraDelimiters != null && extraDelimiters.indexOf(prev) != -1))) {
                    atDelimiter = true;
                    return true;
                }
            }

            // nextPos is -1 when the current character is the last one, so a final token extends
            // to the end of the text.
            int nextPos = -1;
            if (position < length - 1)
                nextPos = findNextDelimiter(position + 1);

            // A character from extraDelimiters comes back as a one-character token, because
            // nextToken takes the substring from it to the next index. A regular delimiter is
            // consumed silently.
            if (ch <= maxDelimiter
                    && ((delimiters != null && delimiters.indexOf(ch) != -1) || (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1))) {
                if (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1) {
                    atDelimiter = false;
                    position    = (position < length - 1) ? position + 1 : -1;
                    return true;
                }
                atDelimiter = false;
                position    = (position < length - 1) ? position + 1 : -1;
                return false;
            }
            // Non-delimiter: jump straight to the next delimiter; nextToken takes everything in
            // between as the token.
            position    = nextPos;
            atDelimiter = false;
            return true;
        }

        // With returnDelimiters set, a delimiter as the last character yields one trailing empty
        // token.
        if (returnDelimiters && !atDelimiter && length > 0) {
            char ch = text.charAt(length - 1);
            if ((ch <= maxDelimiter && delimiters != null && delimiters.indexOf(ch) != -1)
                    || (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1)) {
                atDelimiter = true;
                return true;
            }
        }
        return false;
    }

    /**
     * pos must be below length; the caller checks position < length - 1 first. Returns the index
     * of the first delimiter at or after pos, or -1 if there is none.
     */
    private int findNextDelimiter(int pos) {
        char ch;
        while (true) {
            ch = text.charAt(pos);
            if (ch <= maxDelimiter
                    && ((delimiters != null && delimiters.indexOf(ch) != -1) || (extraDelimiters != null && extraDelimiters.indexOf(ch) != -1))) {
                return pos;
            }
            if (pos == length - 1)
                return -1;
            pos++;
        }
    }

    /**
     * Enumeration view over the same cursor, so mixing these calls with nextToken consumes one
     * shared sequence.
     */
    public final boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public final Object nextElement() {
        return nextToken();
    }

    private void setReturnDelimiters(boolean returnDelimiters) {
        this.cachedCount       = -1;
        this.returnDelimiters = returnDelimiters;
    }
}
