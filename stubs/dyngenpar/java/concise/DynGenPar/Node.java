// Stand-in for the Node class of the native DynGenPar parser library (cannot be had): plain Java.
package concise.DynGenPar;

import com.trolltech.qt.QtJambiObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a parse tree: a category (token or nonterminal), optional data and one Alternative per
 * derivation.
 */
public class Node extends QtJambiObject {
    private final int cat;
    private final Object data;
    private final List<Alternative> children = new ArrayList<Alternative>();

    public Node(int cat, Object data) {
        this.cat = cat;
        this.data = data;
    }

    public int cat() {
        return cat;
    }

    public Object data() {
        return data;
    }

    public List<Alternative> children() {
        return children;
    }
}
