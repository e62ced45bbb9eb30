// Stand-in for the Parser class of the native DynGenPar parser library (cannot be had): it cannot
// parse and reports so through the parse state.
package concise.DynGenPar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Parser {
    static final String NOT_AVAILABLE =
        "DynGenPar: the parser library is not available (stand-in), no input can be parsed";

    private final TokenSource tokenSource;
    private Cfg cfg = new Cfg();

    public Parser(TokenSource tokenSource) {
        this.tokenSource = tokenSource;
    }

    public void loadCfg(Cfg cfg) {
        this.cfg = cfg;
    }

    public HashMap<Integer, List<Rule>> rules() {
        return cfg.getRules();
    }

    /**
     * Says on stderr that the parser library is missing and sets a parse error at position 0 with
     * the first token of the input.
     *
     * @return no matches
     */
    public List<Match> parse(ParseState state) {
        System.err.println(NOT_AVAILABLE);
        state.setError(0, tokenSource.nextToken());
        return new ArrayList<Match>();
    }
}
