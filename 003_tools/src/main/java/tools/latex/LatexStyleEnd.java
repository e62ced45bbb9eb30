/*
 * Closes a style group: writes one closing brace per bracket counted on the shared output state,
 * then a dollar sign if math mode was open.
 */
package tools.latex;

public class LatexStyleEnd implements LatexContent {

    public LatexStyleEnd() { }

    @Override
    public String getLatexText(LatexOutputInfo info) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < info.getOpenBrackets(); i++) sb.append("}");
        info.closeStyle();
        if(info.isInMathMode()) {
            sb.append("$");
            info.setMathMode(false);
        }
        return sb.toString();
    }
    
}
