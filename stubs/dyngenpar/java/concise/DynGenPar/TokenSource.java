// Stand-in for the TokenSource class of the native DynGenPar parser library (cannot be had): plain
// Java, buffering the tokens read so that they can be read again after a rewind.
package concise.DynGenPar;

import com.trolltech.qt.QtJambiObject;

import java.util.ArrayList;

/**
 * Source of int tokens for the parser; 0 is the end of input. Subclasses read tokens in
 * {@link #readToken()} and may attach a tree to the token being read with {@link #setTree(Node)}.
 */
public abstract class TokenSource extends QtJambiObject {
    private final ArrayList<Integer> tokens = new ArrayList<Integer>();
    /**
     * Position of the next token to deliver
     */
    private int pos;

    protected TokenSource() {
    }

    protected TokenSource(QPrivateConstructor p) {
        super(p);
    }

    /** @return the next token of the input, 0 at its end */
    protected abstract int readToken();

    int __qt_readToken(long nativeId) {
        return readToken();
    }

    /**
     * @return next token, taken from the buffer after a rewind, otherwise read; 0 at the end
     */
    public int nextToken() {
        if (pos < tokens.size()) return tokens.get(pos++);
        int token = readToken();
        if (token != 0) {
            tokens.add(token);
            pos++;
        }
        return token;
    }

    /**
     * Goes back to a position already read, so the tokens from there are delivered again.
     *
     * @return false if pos has not been read yet
     */
    public boolean rewindTo(int pos) {
        if (pos < 0 || pos > tokens.size()) return false;
        this.pos = pos;
        return true;
    }

    public boolean rewindTo(int pos, LexerState state) {
        return rewindTo(pos);
    }

    boolean __qt_rewindTo_int_LexerState(long nativeId, int pos, long state) {
        return rewindTo(pos);
    }

    /**
     * Sets the position and forgets the tokens read from there on, so they are read anew.
     */
    protected void simpleRewind(int pos) {
        this.pos = Math.min(pos, tokens.size());
        tokens.subList(this.pos, tokens.size()).clear();
    }

    /**
     * Attaches a tree (e.g. with data) to the token being read; not kept, as the stand-in parser
     * cannot parse.
     */
    protected void setTree(Node tree) {
    }
}
