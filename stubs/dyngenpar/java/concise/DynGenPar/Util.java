// Stand-in for the Util class of the native DynGenPar parser library (cannot be had).
package concise.DynGenPar;

public class Util {
    public static Node parseTreeToPmcfgSyntaxTree(Node tree) {
        throw new UnsupportedOperationException(Parser.NOT_AVAILABLE);
    }
}
