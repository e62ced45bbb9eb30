package tools.parser;

/**
 * An element of an ImprovedStringTokenizer: a text token or a delimiter
 */
public class ImprovedStringTokenizerToken {

    private String data;
    private boolean delim;

    public ImprovedStringTokenizerToken(String data, boolean isDelimiter) {
        this.data = data;
        this.delim = isDelimiter;
    }

    public boolean isDelim() {
        return delim;
    }

    public String getData() {
        return data;
    }
}
