/*
 * Holds the tree handed to an Action, as a Java handle over a native object. The tree can be given
 * at construction or later through setTree, and is read back through tree. Clone copies through
 * the native side. Every method first checks nativeId and throws QNoNativeResourcesException when
 * it is 0, then passes its own id and any Node as native ids.
 */
package concise.DynGenPar;

import com.trolltech.qt.QNativePointer;
import com.trolltech.qt.QNoNativeResourcesException;
import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.QtJambiGeneratedClass;
import com.trolltech.qt.QtJambiObject;

/**
* ActionInfo contains the information that is passed to an Action when it
* is executed.
*/
@QtJambiGeneratedClass
public class ActionInfo extends QtJambiObject implements Cloneable {
    static {
        QtJambi_LibraryInitializer.init();
    }

    public ActionInfo() {
        super((QtJambiObject.QPrivateConstructor)null);
        __qt_ActionInfo();
    }
    native void __qt_ActionInfo();
    
    public ActionInfo(Node t) {
        super((QtJambiObject.QPrivateConstructor)null);
        // A null node is sent as id 0, so this constructor never dereferences t.
        __qt_ActionInfo_Node(t == null ? 0 : t.nativeId());
    }
    native void __qt_ActionInfo_Node(long t);
    
    @QtBlockedSlot
    public final void setTree(Node tree) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Passing null here also maps to id 0 rather than throwing in Java.
        __qt_setTree_Node(nativeId(), tree == null ? 0 : tree.nativeId());
    }
    @QtBlockedSlot
    native void __qt_setTree_Node(long __this__nativeId, long tree);
    
    @QtBlockedSlot
    public final Node tree() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return (Node) __qt_tree(nativeId());
    }
    @QtBlockedSlot
    native Node __qt_tree(long __this__nativeId);
    
    public static native ActionInfo fromNativePointer(QNativePointer nativePointer);
    protected ActionInfo(QtJambiObject.QPrivateConstructor p) { super(p); } 
    public static native QNativePointer nativePointerArray(ActionInfo nativePointerArray[]);
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public ActionInfo clone() {
        // Cloning a wrapper without native resources throws instead of returning an empty copy.
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return (ActionInfo) __qt_clone(nativeId());
    }
    native ActionInfo __qt_clone(long __this__nativeId);
    
}
