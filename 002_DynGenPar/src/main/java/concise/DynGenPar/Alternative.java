package concise.DynGenPar;

import com.trolltech.qt.QNativePointer;
import com.trolltech.qt.QNoNativeResourcesException;
import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.QtJambiGeneratedClass;
import com.trolltech.qt.QtJambiObject;

import java.util.List;

/**
* A sequence of nodes with an optional label.
*/
@QtJambiGeneratedClass
public class Alternative extends QtJambiObject implements Cloneable {
    static {
        // The native library must be loaded before any constructor makes its native call.
        QtJambi_LibraryInitializer.init();
    }

    /** Empty Node sequence */
    public Alternative() {
        super((QtJambiObject.QPrivateConstructor)null);
        __qt_Alternative();
    }
    native void __qt_Alternative();
    
    /** No label */
    public Alternative(List<Node> nodes) {
        super((QtJambiObject.QPrivateConstructor)null);
        // The Java list is handed over in one call; its elements are not checked in Java.
        __qt_Alternative_List(nodes);
    }
    native void __qt_Alternative_List(List<Node> nodes);
    
    /** Labelled alternative */
    public Alternative(List<Node> nodes, Object label) {
        super((QtJambiObject.QPrivateConstructor)null);
        // The label can be any Object and is passed unchanged.
        __qt_Alternative_List_Object(nodes,  label);
    }
    native void __qt_Alternative_List_Object(List<Node> nodes,  Object label);
    
    /** Empty Node sequence with a label */
    public Alternative(Object label) {
        super((QtJambiObject.QPrivateConstructor)null);
        __qt_Alternative_Object(label);
    }
    native void __qt_Alternative_Object(Object label);
    
    /** Adds an Node at the end. */
    @QtBlockedSlot
    public final void add(Node value) {
        // Every method below first checks for id 0, so a call on an object with no native storage
        // throws QNoNativeResourcesException instead of reaching native code.
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // A null node is not rejected in Java; it is sent as id 0.
        __qt_add_Node(nativeId(), value == null ? 0 : value.nativeId());
    }
    @QtBlockedSlot
    native void __qt_add_Node(long __this__nativeId, long value);
    
    /** Removes all elements from the Elements container. */
    @QtBlockedSlot
    public final void clear() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        __qt_clear(nativeId());
    }
    @QtBlockedSlot
    native void __qt_clear(long __this__nativeId);
    
    /** Same as size(). */
    @QtBlockedSlot
    public final int count() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // count, size and length each make their own native call, so each call crosses into native
        // code.
        return __qt_count(nativeId());
    }
    @QtBlockedSlot
    native int __qt_count(long __this__nativeId);
    
    /** Ensures the data is not shared with some other Alternative. */
    @QtBlockedSlot
    public final void detachShared() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        __qt_detachShared(nativeId());
    }
    @QtBlockedSlot
    native void __qt_detachShared(long __this__nativeId);
    
    /** Same as isEmpty(). */
    @QtBlockedSlot
    public final boolean empty() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return __qt_empty(nativeId());
    }
    @QtBlockedSlot
    native boolean __qt_empty(long __this__nativeId);
    
    /** Returns true if the Elements container contains no items; otherwise returns false. */
    @QtBlockedSlot
    public final boolean isEmpty() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return __qt_isEmpty(nativeId());
    }
    @QtBlockedSlot
    native boolean __qt_isEmpty(long __this__nativeId);
    
    /** Returns the label for the Alternative. */
    @QtBlockedSlot
    public final Object label() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return __qt_label(nativeId());
    }
    @QtBlockedSlot
    native Object __qt_label(long __this__nativeId);
    
    /** Returns the length of the sequence */
    @QtBlockedSlot
    public final int length() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return __qt_length(nativeId());
    }
    @QtBlockedSlot
    native int __qt_length(long __this__nativeId);
    
    /** Moves the item at index position from to index position to. */
    @QtBlockedSlot
    public final void move(int from, int to) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // from and to are not range-checked in Java; they go straight to native code.
        __qt_move_int_int(nativeId(),  from,  to);
    }
    @QtBlockedSlot
    native void __qt_move_int_int(long __this__nativeId, int from, int to);
    
    /** This is an overloaded function. Adds an Node at the end. Same as append(value). */
    @QtBlockedSlot
    public final QNativePointer operator_add_assign(Node value) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Returns a QNativePointer, not this Alternative, so further calls cannot be chained on
        // the Java object.
        return __qt_operator_add_assign_Node(nativeId(), value == null ? 0 : value.nativeId());
    }
    @QtBlockedSlot
    native QNativePointer __qt_operator_add_assign_Node(long __this__nativeId, long value);
    
    /** Copies all items from another sequence to the end of this vector. */
    @QtBlockedSlot
    public final QNativePointer operator_add_assign(List<Node> other) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // The whole list is passed in one call; null elements are not filtered in Java.
        return __qt_operator_add_assign_List(nativeId(), other);
    }
    @QtBlockedSlot
    native QNativePointer __qt_operator_add_assign_List(long __this__nativeId, List<Node> other);
    
    /** This is an overloaded function. Appends value to the vector. Same as append(value). */
    @QtBlockedSlot
    public final QNativePointer operator_shift_left(Node value) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Same null-to-0 mapping as add.
        return __qt_operator_shift_left_Node(nativeId(), value == null ? 0 : value.nativeId());
    }
    @QtBlockedSlot
    native QNativePointer __qt_operator_shift_left_Node(long __this__nativeId, long value);
    
    /** Copies all items from another sequence to the end of this vector. */
    @QtBlockedSlot
    public final QNativePointer operator_shift_left(List<Node> other) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return __qt_operator_shift_left_List(nativeId(), other);
    }
    @QtBlockedSlot
    native QNativePointer __qt_operator_shift_left_List(long __this__nativeId, List<Node> other);
    
    /** Removes the last item from the vector. Calling this function is equivalent to calling remove with size() - 1. */
    @QtBlockedSlot
    public final void pop_back() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Java does not check for emptiness; the sequence must hold at least one item.
        __qt_pop_back(nativeId());
    }
    @QtBlockedSlot
    native void __qt_pop_back(long __this__nativeId);
    
    /** Removes the first item from the vector. Calling this function is equivalent to calling remove with index 0. */
    @QtBlockedSlot
    public final void pop_front() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Like pop_back, this runs without an emptiness check in Java.
        __qt_pop_front(nativeId());
    }
    @QtBlockedSlot
    native void __qt_pop_front(long __this__nativeId);
    
    /** Removes the item at the index position i. */
    @QtBlockedSlot
    public final void removeAt(int i) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // i is not range-checked in Java; it must lie in 0 to size() - 1.
        __qt_removeAt_int(nativeId(),  i);
    }
    @QtBlockedSlot
    native void __qt_removeAt_int(long __this__nativeId, int i);
    
    /** Removes the first item in the vector. Calling this function is equivalent to calling remove(0). The vector must not be empty. If the vector can be empty, call isEmpty() before calling this function. */
    @QtBlockedSlot
    public final void removeFirst() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        __qt_removeFirst(nativeId());
    }
    @QtBlockedSlot
    native void __qt_removeFirst(long __this__nativeId);
    
    /** Removes the last item in the vector. Calling this function is equivalent to calling remove(size() - 1). The vector must not be empty. If the vector can be empty, call isEmpty() before calling this function. */
    @QtBlockedSlot
    public final void removeLast() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        __qt_removeLast(nativeId());
    }
    @QtBlockedSlot
    native void __qt_removeLast(long __this__nativeId);
    
    /** Attempts to allocate memory for at least size nodes. */
    @QtBlockedSlot
    public final void reserve(int size) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // size is passed unchecked, negative values included.
        __qt_reserve_int(nativeId(),  size);
    }
    @QtBlockedSlot
    native void __qt_reserve_int(long __this__nativeId, int size);
    
    /** Sets the label of this Alternative. */
    @QtBlockedSlot
    public final void setLabel(Object label) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Any Object, null included, is passed unchanged.
        __qt_setLabel_Object(nativeId(),  label);
    }
    @QtBlockedSlot
    native void __qt_setLabel_Object(long __this__nativeId, Object label);
    
    /** Sets this Alternative to be sharable or not. */
    @QtBlockedSlot
    public final void setSharable(boolean sharable) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        __qt_setSharable_boolean(nativeId(),  sharable);
    }
    @QtBlockedSlot
    native void __qt_setSharable_boolean(long __this__nativeId, boolean sharable);
    
    /** Same as length(). */
    @QtBlockedSlot
    public final int size() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return __qt_size(nativeId());
    }
    @QtBlockedSlot
    native int __qt_size(long __this__nativeId);
    
    /** Exchange the item at index position i with the item at index position j. This function assumes that both i and j are at least 0 and less than size(). To avoid failure, test that both i and j are at least 0 and less than size(). */
    @QtBlockedSlot
    public final void swap(int i, int j) {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // Java does no bounds check, so keeping the precondition above falls to the caller.
        __qt_swap_int_int(nativeId(),  i,  j);
    }
    @QtBlockedSlot
    native void __qt_swap_int_int(long __this__nativeId, int i, int j);
    
    /** Returns the nodes of this Alternative as a list */
    @QtBlockedSlot
    public final List<Node> toList() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        return __qt_toList(nativeId());
    }
    @QtBlockedSlot
    native List<Node> __qt_toList(long __this__nativeId);
    
    public static native Alternative fromNativePointer(QNativePointer nativePointer);
    /**
     * Lets subclasses build the Java wrapper without creating a native object.
     */
    protected Alternative(QtJambiObject.QPrivateConstructor p) { super(p); } 
    public static native QNativePointer nativePointerArray(Alternative nativePointerArray[]);
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Alternative clone() {
        if (nativeId() == 0) {
            throw new QNoNativeResourcesException("Function call on incomplete object of type: " +getClass().getName());
        }
        // The copy is made on the native side; the cast requires it to return an Alternative.
        return (Alternative) __qt_clone(nativeId());
    }
    native Alternative __qt_clone(long __this__nativeId);
    
}
