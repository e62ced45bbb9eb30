// Stand-in for Qt Jambi 4's com.trolltech.qt.QNoNativeResourcesException (Qt Jambi 4 cannot be had).
package com.trolltech.qt;

/** Thrown when a method is called on an object without a native object. */
public class QNoNativeResourcesException extends RuntimeException {
    public QNoNativeResourcesException(String message) {
        super(message);
    }
}
