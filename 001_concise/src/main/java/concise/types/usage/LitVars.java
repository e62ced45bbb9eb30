/*
 * Collects literal variables by name, merging the definitions of same-named variables label by
 * label through LitVar.addDef, and prints them all in full form.
 */
package concise.types.usage;

public class LitVars extends UsageTokenMap<LitVar> {
    public static final boolean ISREGISTERED = UsageTokenRegistry.register(LitVars.class, 37);
    
    public LitVars() {
    }

    /**
     * Merging rather than replacing keeps the existing definitions of a variable with the same
     * name.
     */
    public void add(LitVar lv) {
        String name = lv.getName();
        for (String targetLabel : lv.keySet()) {
            addLitVar(name, targetLabel, lv.get(targetLabel));
        }
    }

    public void addLitVar(String name, String targetLabel, UsageToken data) {
        LitVar lv = get(name);
        if (lv == null) {
            lv = new LitVar(name);
            super.put(name, lv);
        }
        lv.addDef(targetLabel, data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (LitVar lv : values()) {
            sb.append(lv.toString(true));
        }
        return sb.toString();
    }
}
