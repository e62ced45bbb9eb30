// Stand-in for Qt Jambi 4's com.trolltech.qt.QtBlockedSlot (Qt Jambi 4 cannot be had): marker only.
package com.trolltech.qt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface QtBlockedSlot {
}
