// Stand-in for the Match class of the native DynGenPar parser library (cannot be had): plain Java.
package concise.DynGenPar;

/** A complete parse of the input. */
public class Match {
    private final Node tree;

    Match(Node tree) {
        this.tree = tree;
    }

    public Node tree() {
        return tree;
    }
}
