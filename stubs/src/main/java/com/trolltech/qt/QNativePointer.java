// Stand-in for Qt Jambi 4's com.trolltech.qt.QNativePointer (Qt Jambi 4 cannot be had): type only.
package com.trolltech.qt;

public class QNativePointer {
}
