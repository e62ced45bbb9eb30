// Stand-in for Qt Jambi 4's com.trolltech.qt.core.QByteArray (Qt Jambi 4 cannot be had): type only.
package com.trolltech.qt.core;

import com.trolltech.qt.QtJambiObject;

public class QByteArray extends QtJambiObject {
}
