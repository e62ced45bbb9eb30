/*
 * Feeds a parser with tokens read as bytes from a named file, standard input, a Java string or a
 * QByteArray, with the work done by the native implementation. A setInput method or the file-name
 * constructor picks the source. readToken then yields each next token as an int. rewindTo asks to
 * return to a position with a saved LexerState and reports the outcome as a boolean. Subclasses
 * can reach the underlying QIODevice through reset and the protected stream accessors. Every
 * method throws QNoNativeResourcesException when nativeId is 0.
 */
package concise.DynGenPar;

import com.trolltech.qt.QNativePointer;
import com.trolltech.qt.QNoNativeResourcesException;
import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.QtJambiGeneratedClass;
import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QByteArray;
import com.trolltech.qt.core.QIODevice;

/**
* A TokenSource that reads its tokens as bytes from a file, stdin, a string
* or a byte array.
*/
@QtJambiGeneratedClass
public class ByteTokenSource extends TokenSource {
    /**
     * These are fixed token codes. Nul and Error, at 256 and 257, lie above 255, the largest value
     * an unsigned byte can hold, and both differ from Epsilon's 0.
     */
    public final static int Epsilon = 0;
    public final static int Nul = 256;
    public final static int Error = 257;

    public ByteTokenSource() {
        // Passes null to the base, so only the native constructor call below creates the
        // underlying object.
        super((QPrivateConstructor)null);
        __qt_ByteTokenSource();
    }
    native void __qt_ByteTokenSource();
    
    /** Gets bytes from the file specified by file name. */
    public ByteTokenSource(String fileName) {
        super((QPrivateConstructor)null);
        // No Java-side check is made on fileName before it reaches native code.
        __qt_ByteTokenSource_String(fileName);
    }
    native void __qt_ByteTokenSource_String(String fileName);
    
    @QtBlockedSlot
    public final void setInputBytes(QByteArray bytes) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // A null array is sent as native id 0 instead of throwing here.
        __qt_setInputBytes_QByteArray(nativeId(), bytes == null ? 0 : bytes.nativeId());
    }
    @QtBlockedSlot
    native void __qt_setInputBytes_QByteArray(long __this__nativeId, long bytes);
    
    @QtBlockedSlot
    public final void setInputFile(String fileName) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // This takes the same path as the file-name constructor, but on an object that already
        // exists.
        __qt_setInputFile_String(nativeId(),  fileName);
    }
    @QtBlockedSlot
    native void __qt_setInputFile_String(long __this__nativeId, String fileName);
    
    @QtBlockedSlot
    public final void setInputStdin() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        __qt_setInputStdin(nativeId());
    }
    @QtBlockedSlot
    native void __qt_setInputStdin(long __this__nativeId);
    
    @QtBlockedSlot
    public final void setInputString(String string) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        __qt_setInputString_String(nativeId(),  string);
    }
    @QtBlockedSlot
    native void __qt_setInputString_String(long __this__nativeId, String string);
    
    /** Reads the next token. */
    @Override
    @QtBlockedSlot
    protected int readToken() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Overrides TokenSource.readToken by handing the work to the native implementation, and
        // returns its int token code unchanged.
        return __qt_readToken(nativeId());
    }
    @Override
    @QtBlockedSlot
    native int __qt_readToken(long __this__nativeId);
    
    @QtBlockedSlot
    protected void reset() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Protected and not final, so a subclass may override it. This version forwards to native
        // code after the usual nativeId check.
        __qt_reset(nativeId());
    }
    @QtBlockedSlot
    native void __qt_reset(long __this__nativeId);
    
    @Override
    @QtBlockedSlot
    public boolean rewindTo(int pos, LexerState state) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // A null state is sent as id 0, and the boolean result comes straight from the native
        // side.
        return __qt_rewindTo_int_LexerState(nativeId(),  pos,  state == null ? 0 : state.nativeId());
    }
    @Override
    @QtBlockedSlot
    native boolean __qt_rewindTo_int_LexerState(long __this__nativeId, int pos, long state);
    
    @QtBlockedSlot
    protected final void setStream(QIODevice stream) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Replaces the device through its native id, with null sent as 0. stream() below reads
        // back whatever device the native side now holds.
        __qt_setStream_QIODevice(nativeId(), stream == null ? 0 : stream.nativeId());
    }
    @QtBlockedSlot
    native void __qt_setStream_QIODevice(long __this__nativeId, long stream);
    
    @QtBlockedSlot
    protected final QIODevice stream() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // The native result is cast to QIODevice, and a null result passes the cast unchanged.
        return (QIODevice) __qt_stream(nativeId());
    }
    @QtBlockedSlot
    native QIODevice __qt_stream(long __this__nativeId);
    
    public static native ByteTokenSource fromNativePointer(QNativePointer nativePointer);
    protected ByteTokenSource(QPrivateConstructor p) { super(p); } 
}
