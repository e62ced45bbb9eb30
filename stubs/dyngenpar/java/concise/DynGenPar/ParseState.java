// Stand-in for the ParseState class of the native DynGenPar parser library (cannot be had): plain
// Java, keeps only the error of the last parse.
package concise.DynGenPar;

public class ParseState {
    private int errorPos = -1;
    private int errorToken;

    /** @return token position of the parse error, -1 if none */
    public int errorPos() {
        return errorPos;
    }

    /** @return token at the error position */
    public int errorToken() {
        return errorToken;
    }

    void setError(int pos, int token) {
        errorPos = pos;
        errorToken = token;
    }
}
