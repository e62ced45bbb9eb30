// Stand-in for the Cfg class of the native DynGenPar parser library (cannot be had): plain Java.
package concise.DynGenPar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Context-free grammar: the rules of each category and a start category. */
public class Cfg {
    private HashMap<Integer, List<Rule>> rules = new HashMap<Integer, List<Rule>>();
    private int startCat;

    public HashMap<Integer, List<Rule>> getRules() {
        return rules;
    }

    public void setRules(HashMap<Integer, List<Rule>> rules) {
        this.rules = rules;
    }

    public void addRule(int cat, Rule rule) {
        rules.computeIfAbsent(cat, c -> new ArrayList<Rule>()).add(rule);
    }

    public int getStartCat() {
        return startCat;
    }

    public void setStartCat(int startCat) {
        this.startCat = startCat;
    }
}
