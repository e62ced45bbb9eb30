// Stand-in for the PMCFG rule class of the native DynGenPar parser library (cannot be had).
package concise.DynGenPar;

public class PmcfgRule {
    private Object label;

    /** @return the GF function id of this rule */
    public Object label() {
        return label;
    }
}
