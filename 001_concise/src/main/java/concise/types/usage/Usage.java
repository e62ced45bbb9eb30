/*
 * Maps each target label to its definition, which is an array of usage tokens. When a label gets a
 * second definition, its entry is replaced by an Alternative that keeps every definition added so
 * far. getAllTokens merges all definitions into one Alternative, and toString prints one "#label>
 * " line per definition or per alternative.
 */
package concise.types.usage;

import concise.types.usage.expressions.Alternative;

public class Usage extends UsageTokenMap<UsageTokenArray> {
    
    /**
     * Registering at class load ties Usage to class id 52 in UsageTokenRegistry, where setType and
     * getClassId look it up.
     */
    public static final boolean ISREGISTERED = UsageTokenRegistry.register(Usage.class, 52);
    
    @Override
    public void put(String targetLabel, UsageTokenArray data) {
        super.put(targetLabel, data);
    }
    
    /**
     * For a first definition, an array argument is stored as it is and any other token is wrapped
     * in a new one-element array. On the second definition the stored array becomes an
     * Alternative; a one-element array is unwrapped so the Alternative holds the token itself.
     * Later definitions go straight into that Alternative. Example: addDef("x", a) and then
     * addDef("x", b) leaves Alternative[a, b] under "x".
     */
    public void addDef(String targetLabel, UsageToken data) {
        UsageTokenArray def = get(targetLabel);
        if(def == null) {
            if(data instanceof UsageTokenArray) {
                def = (UsageTokenArray)data;
            } else {
                def = new UsageTokenArray();
                def.add(data);
            }
            super.put(targetLabel, def);
        } else {
            if(!(def instanceof Alternative)) {
                Alternative al = new Alternative();
                if(def.size() == 1) {
                    al.add(def.get(0));
                } else {
                    al.add(def);
                }
                def = al;
                super.put(targetLabel, def);
            }
            def.add(data);
        }        
    }
    
    /**
     * A one-element definition adds its single token, a longer one adds the whole array, and an
     * empty one adds nothing.
     */
    public Alternative getAllTokens() {
        Alternative a = new Alternative();
        for(UsageTokenArray arr : values()) {
            if(arr.size() == 1) {
                a.add(arr.get(0));
            } else if(!arr.isEmpty()) {
                a.add(arr);
            }
        }       
        return a;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(String label: keySet()) {
            UsageTokenArray def = get(label);
            String defStr = "#" + label + "> ";
            if(def instanceof Alternative) {
                for(UsageToken ut : (Alternative)def) {
                    sb.append(defStr).append(ut).append("\n");
                }
            } else {
                sb.append(defStr).append(def.toString()).append("\n");
            }
        }
        return sb.toString();
    }    
}
