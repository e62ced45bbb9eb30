/*
 * Checks that ImprovedStringTokenizer splits only at the whole delimiter &|, keeping a single & or
 * | inside a token.
 */
package tools.parser;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ImprovedStringTokenizerTest {

    /** Splits a literal-variable line into its branches as Alternative.parse reads them. */
    @Test
    public void splitsAtMultiCharDelimiterOnly() {
        // Adjacent delimiters &|&| must yield an empty token between them.
        ImprovedStringTokenizer t = new ImprovedStringTokenizer("a&b|c&|&|d", new String[]{"&|"});
        ArrayList<String> branches = new ArrayList<>();
        while (t.hasMoreTokens()) {
            branches.add(t.nextToken());
        }
        assertEquals(Arrays.asList("a&b|c", "", "d"), branches);
    }
}
