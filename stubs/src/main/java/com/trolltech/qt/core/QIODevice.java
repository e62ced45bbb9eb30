// Stand-in for Qt Jambi 4's com.trolltech.qt.core.QIODevice (Qt Jambi 4 cannot be had): type only.
package com.trolltech.qt.core;

import com.trolltech.qt.QtJambiObject;

public abstract class QIODevice extends QtJambiObject {
}
