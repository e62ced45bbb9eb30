/*
 * Splits a string into an ordered list of text tokens and delimiter tokens at construction, then
 * hands them out through one shared iterator. The constructor fills the list and both counters.
 * nextElement returns every entry, while nextToken skips delimiters, and each call lowers the
 * counters so the has-more checks reflect what is left.
 */
package tools.parser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A String tokenizer that takes several delimiters and returns an array of tokens
 */
public class ImprovedStringTokenizer {

    private ArrayList tokens = new ArrayList();
    /**
     * tn counts the text tokens left and en counts all entries left, delimiters included.
     */
    private int tn, en;
    private Iterator it;

    public ImprovedStringTokenizer(String s, String[] delims) {
        int dn = delims.length;
        boolean first = true;
        while (s.length() > 0) {
            int di = -1;      //Delimiter id
            int sl = s.length();
            int pos = sl;
            // Picks the earliest match; on a tie the delimiter listed first wins because the test
            // is strictly less-than.
            for (int i = 0; i < dn; i++) {
                int ii = s.indexOf(delims[i]);
                if ((ii != -1) && (ii < pos)) {
                    di = i;
                    pos = ii;
                }
            }
            if (di != -1) {
                String ss = s.substring(0, pos);
                // Only an empty leading segment is dropped; later empty segments become tokens, so
                // "a,,b" split on "," gives a, ",", "", ",", b.
                if (!first || ss.length() > 0) {
                    tokens.add(new ImprovedStringTokenizerToken(ss, false));
                    tn++;
                    en++;
                }
                first = false;
                tokens.add(new ImprovedStringTokenizerToken(delims[di], true));
                en++;
                int ind = pos + delims[di].length();
                // A delimiter at the very end leaves nothing behind, so no trailing empty token is
                // added.
                if (ind < sl) {
                    s = s.substring(ind, sl);
                } else {
                    s = "";
                }
            } else {
                tokens.add(new ImprovedStringTokenizerToken(s, false));
                tn++;
                en++;
                s = "";
            }
        }

        it = tokens.iterator();
    }

    public int countTokens() {
        return this.tn;
    }

    public boolean hasMoreElements() {
        return en > 0;
    }

    public boolean hasMoreTokens() {
        return tn > 0;
    }

    public ImprovedStringTokenizerToken nextElement() {
        if (it.hasNext()) {
            ImprovedStringTokenizerToken t = (ImprovedStringTokenizerToken) it.next();
            en--;
            if (!t.isDelim()) {
                tn--;
            }
            return t;
        } else {
            return null;
        }
    }

    public String nextToken() {
        while (it.hasNext()) {
            ImprovedStringTokenizerToken t = (ImprovedStringTokenizerToken) it.next();
            en--;
            if (!t.isDelim()) {
                tn--;
                return t.getData();
            }
        }
        return null;
    }
}
