/*
 * Keeps one shared registry of ExternalFunction objects, keyed first by subpackage name (the part
 * after this class's package) and then by function name. Static initialization builds the single
 * instance for four subpackages and then asks for each of their classes to be loaded. Each call to
 * register files the function it receives. The lookups return sorted copies, and getFunListing
 * renders every package and function as help text.
 */
package concise.external.functions;

import java.util.HashMap;
import java.util.TreeSet;

import tools.MyUtils;

/**
 * Registry of ExternalFunctions. The functions are grouped based on their package.
 */
public class ExternalFunRegistry {

    private final static String PCKG = ExternalFunRegistry.class.getPackage().getName();
    /**
     * This field must stay after PCKG and before ALLCLASSESREGISTERED. Static fields initialize in
     * textual order, and registerAllClasses and register both read PCKG and INSTANCE.
     */
    private final static ExternalFunRegistry INSTANCE = new ExternalFunRegistry(new String[]{"text", "tokensource", "system", "math"});
    /**
     * This is false when loading any listed package threw. The exception is printed, and packages
     * loaded before it stay registered.
     */
    private final static boolean ALLCLASSESREGISTERED = INSTANCE.registerAllClasses();
    private HashMap<String, HashMap<String, ExternalFunction>> packageNameFunMap;
    private String[] packageNames;

    private ExternalFunRegistry(String[] packageNames) {
        packageNameFunMap = new HashMap();
        this.packageNames = packageNames;
    }

    public static boolean register(ExternalFunction ef) {
        String pack = ef.getClass().getPackage().getName();
        // Strips the package prefix plus the dot, e.g. concise.external.functions.math becomes
        // "math". A function class must therefore sit in a subpackage, not directly in this
        // package.
        pack = pack.substring(PCKG.length() + 1);
        String fname = ef.getFunName();
        HashMap<String, ExternalFunction> nameFunMap = INSTANCE.packageNameFunMap.get(pack);
        if (nameFunMap == null) {
            nameFunMap = new HashMap<String, ExternalFunction>();
            INSTANCE.packageNameFunMap.put(pack, nameFunMap);
        } else if (nameFunMap.containsKey(fname)) {
            ExternalFunction other = nameFunMap.get(fname);
            System.err.println("Warning name collision of the functions '" + other + "' and " + ef + " in the package " + pack + ".");
            return false;
        }
        nameFunMap.put(ef.getFunName(), ef);
        return true;
    }

    public static TreeSet<String> getAllPacakgeNames() {
        // The names are copied into a TreeSet, so callers get them in alphabetical order and
        // changing the returned set leaves the registry untouched.
        return new TreeSet(INSTANCE.packageNameFunMap.keySet());
    }

    public static ExternalFunction getFunction(String packageName, String funName) {
        HashMap<String, ExternalFunction> nameFunMap = INSTANCE.packageNameFunMap.get(packageName);
        return (nameFunMap != null) ? nameFunMap.get(funName) : null;
    }

    public static boolean containsFunction(String packageName, String shortName) {
        HashMap<String, ExternalFunction> nameFunMap = INSTANCE.packageNameFunMap.get(packageName);
        return (nameFunMap != null && nameFunMap.containsKey(shortName));
    }

    public static TreeSet<ExternalFunction> getAllFunctions(String packageName) {
        HashMap<String, ExternalFunction> nameFunMap = INSTANCE.packageNameFunMap.get(packageName);
        // An unknown package name yields an empty set rather than null.
        return (nameFunMap != null) ? new TreeSet(nameFunMap.values()) : new TreeSet();
    }

    public static TreeSet<String> getAllFunNames(String packageName) {
        HashMap<String, ExternalFunction> nameFunMap = INSTANCE.packageNameFunMap.get(packageName);
        return (nameFunMap != null) ? new TreeSet(nameFunMap.keySet()) : new TreeSet();
    }

    public static TreeSet<String> getAllFunDefnitions(String packageName) {
        TreeSet<String> fdefs = new TreeSet();
        for (ExternalFunction ef : getAllFunctions(packageName)) {
            fdefs.add(ef.toString());
        }
        return fdefs;
    }

    private boolean registerAllClasses() {
        try {
            for (String s : packageNames) {
                s = PCKG + "." + s;
                // loading the classes runs their static registration
                MyUtils.getClassesForPackage(s);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static String getFunListing() {
        StringBuilder sb = new StringBuilder();
        sb.append("************************************* NOTATION ******************************\n");
        sb.append(" ! - required input parameter, <> - required in-out parameter\n");
        sb.append("******************************************************************************\n");
        for (String pack : getAllPacakgeNames()) {
            sb.append("->package: ").append(pack).append("\n");
            for (ExternalFunction fdef : getAllFunctions(pack)) {
                sb.append("  ").append(fdef.toString(true)).append("\n");
                String comm = fdef.getLongComment();
                if (comm == null || comm.isEmpty()) {
                    comm = fdef.getShortComment();
                }
                // Each comment is passed to MyUtils.wrapText with width 80, break characters "
                // .,;" and a five-space prefix, so it appears under its indented signature line.
                sb.append(MyUtils.wrapText(comm, 80, " .,;", "     ")).append("\n");
            }
        }
        return sb.toString();
    }
}
