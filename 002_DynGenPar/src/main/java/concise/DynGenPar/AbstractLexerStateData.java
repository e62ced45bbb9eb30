/*
 * Wraps a native lexer-state object so that Java code can hold it and copy it through clone.
 * Construction and each call go through the native side, and an instance whose nativeId is 0 has
 * no native counterpart. Subclasses must supply clone. The private ConcreteWrapper gives the
 * abstract type a concrete form whose clone forwards to the native implementation.
 */
package concise.DynGenPar;

import com.trolltech.qt.QNativePointer;
import com.trolltech.qt.QNoNativeResourcesException;
import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.QtJambiGeneratedClass;
import com.trolltech.qt.QtJambiObject;

/**
* Provides the interface for tracking the changes in lexer state between
* consecutive emissions of tokens.
*/
@QtJambiGeneratedClass
public abstract class AbstractLexerStateData extends QtJambiObject implements Cloneable {
    static {
        // Runs once when the class is initialized, before any constructor or native method below
        // is used.
        QtJambi_LibraryInitializer.init();
    }

    public AbstractLexerStateData() {
        super((QtJambiObject.QPrivateConstructor)null);
        // Creates the native object once the base constructor has run with a null
        // private-constructor token.
        __qt_AbstractLexerStateData();
    }
    native void __qt_AbstractLexerStateData();
    
    @Override
    @QtBlockedSlot
    public abstract AbstractLexerStateData clone();
    @QtBlockedSlot
    native AbstractLexerStateData __qt_clone(long __this__nativeId);
    
    public static native AbstractLexerStateData fromNativePointer(QNativePointer nativePointer);
    protected AbstractLexerStateData(QtJambiObject.QPrivateConstructor p) { super(p); } 

    private static class ConcreteWrapper extends AbstractLexerStateData
    {
        protected ConcreteWrapper(QtJambiObject.QPrivateConstructor p) { super(p); } 
    
        @Override
        @QtBlockedSlot
        public AbstractLexerStateData clone()
        {
            if (nativeId() == 0) {
                throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
            }
            // Throws above instead of cloning a wrapper that has no native object.
            return (AbstractLexerStateData) __qt_clone(nativeId());
        }
        
    }
    
}
