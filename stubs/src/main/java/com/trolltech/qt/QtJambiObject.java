// Stand-in for Qt Jambi 4's com.trolltech.qt.QtJambiObject (Qt Jambi 4 cannot be had): plain Java,
// no native object behind it, so nativeId() is always 0.
package com.trolltech.qt;

public class QtJambiObject {
    /** Marks the constructor that makes no native object. */
    public static class QPrivateConstructor {
    }

    protected QtJambiObject() {
    }

    protected QtJambiObject(QPrivateConstructor p) {
    }

    /** @return id of the native object, always 0 here */
    public long nativeId() {
        return 0;
    }
}
