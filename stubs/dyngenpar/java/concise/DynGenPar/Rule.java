// Stand-in for the Rule class of the native DynGenPar parser library (cannot be had): plain Java.
package concise.DynGenPar;

import java.util.ArrayList;
import java.util.List;

/** Right-hand side of a grammar rule, a sequence of categories, with a label for the parse tree. */
public class Rule extends ArrayList<Integer> {
    private final Object label;

    public Rule(List<Integer> cats, Object label) {
        super(cats);
        this.label = label;
    }

    public Object label() {
        return label;
    }
}
