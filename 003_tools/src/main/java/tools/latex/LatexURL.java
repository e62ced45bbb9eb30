package tools.latex;

public class LatexURL implements LatexContent {

    private String URL;
    private String URLText;

    public LatexURL(String URLText, String URL) {
        this.URL = URL;
        this.URLText = URLText;
    }
    
    public String getURL() {
        return URL;
    }

    public String getURLText() {
        return URLText;
    }

    @Override
    public String getLatexText(LatexOutputInfo info) {
        // The bold text is included only when non-empty. The URL is always appended in
        // parentheses.
        return (URLText != null && !URLText.isEmpty() ? "{\\bf " + URLText + "}" : "") + " (\\url{" + URL + "})";
    }

}
