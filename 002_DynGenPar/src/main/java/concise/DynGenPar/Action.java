/*
 * Lets an action run against parse information held in native code. Java subclasses implement
 * execute. The private ConcreteWrapper instead forwards execute to the native implementation and
 * passes the ActionInfo as its native id. Each forwarding call first checks that the object still
 * has a native counterpart.
 */
package concise.DynGenPar;

import com.trolltech.qt.QNativePointer;
import com.trolltech.qt.QNoNativeResourcesException;
import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.QtJambiGeneratedClass;
import com.trolltech.qt.QtJambiObject;

/**
* An interface representing the actions that can be performed on an AST.
*/
@QtJambiGeneratedClass
public abstract class Action extends QtJambiObject {
    static {
        QtJambi_LibraryInitializer.init();
    }

    public Action() {
        super((QtJambiObject.QPrivateConstructor)null);
        __qt_Action();
    }
    native void __qt_Action();
    
    @QtBlockedSlot
    public abstract void execute(ActionInfo info);
    @QtBlockedSlot
    native void __qt_execute_ActionInfo(long __this__nativeId,  long info);
    
    public static native Action fromNativePointer(QNativePointer nativePointer);
    protected Action(QtJambiObject.QPrivateConstructor p) { super(p); } 

    private static class ConcreteWrapper extends Action
    {
        protected ConcreteWrapper(QtJambiObject.QPrivateConstructor p) { super(p); } 
    
        @Override
        @QtBlockedSlot
        public void execute(ActionInfo info)
        {
            if (nativeId() == 0) {
                throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
            }
            // A null info is sent to native code as id 0, so it does not fail in Java.
            super.__qt_execute_ActionInfo(nativeId(),  info == null ? 0 : info.nativeId());
        }
        
    }
    
}
