// Stand-in for the PgfParser class of the native DynGenPar parser library (cannot be had): it can
// neither read PGF grammars nor parse, and reports so through the parse state.
package concise.DynGenPar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PgfParser {
    private final String pgfFile;

    public PgfParser(String pgfFile) {
        this.pgfFile = pgfFile;
    }

    public void setInputFile(String fileName) {
    }

    /**
     * Says on stderr that the parser library is missing and sets a parse error at position 0.
     *
     * @return no matches
     */
    public List<Match> parse(ParseState state) {
        System.err.println(Parser.NOT_AVAILABLE + ": grammar " + pgfFile + " not read");
        state.setError(0, 0);
        return new ArrayList<Match>();
    }

    public String catName(int cat) {
        return "category " + cat + " (no grammar loaded)";
    }

    public boolean isToken(int cat) {
        return false;
    }

    public String functionName(int function) {
        return "function " + function + " (no grammar loaded)";
    }

    /** @return no predictions, no grammar is loaded */
    public Set<Integer> computePredictions(ParseState state) {
        return new HashSet<Integer>();
    }

    /** @return no expansion, no grammar is loaded */
    public HashMap<Integer, Set<Integer>> expandNonterminalPrediction(int cat) {
        return new HashMap<Integer, Set<Integer>>();
    }

    public Node filterCoercionsFromSyntaxTree(Node tree) {
        throw new UnsupportedOperationException(Parser.NOT_AVAILABLE);
    }
}
