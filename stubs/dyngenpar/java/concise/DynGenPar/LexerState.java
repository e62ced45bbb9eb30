// Stand-in for the LexerState class of the native DynGenPar parser library (cannot be had): type
// only, the plain token sources keep no lexer state.
package concise.DynGenPar;

import com.trolltech.qt.QtJambiObject;

public class LexerState extends QtJambiObject {
}
