// Stand-in for the PmcfgComponentInfo class of the native DynGenPar parser library (cannot be had).
package concise.DynGenPar;

/** Label of a parse tree alternative made from a component of a PMCFG rule. */
public class PmcfgComponentInfo {
    private PmcfgRule pmcfgRule;

    public PmcfgRule pmcfgRule() {
        return pmcfgRule;
    }
}
