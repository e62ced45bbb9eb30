// Stand-in for the TextByteTokenSource class of the native DynGenPar parser library (cannot be
// had): plain Java.
package concise.DynGenPar;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text file byte by byte; each byte is a token (its value, {@link ByteTokenSource#Nul} for a
 * zero byte, {@link ByteTokenSource#Error} after a read error), 0 ends the input.
 */
public class TextByteTokenSource extends TokenSource {
    private final InputStream in;

    public TextByteTokenSource(String fileName) throws IOException {
        in = new BufferedInputStream(new FileInputStream(fileName));
    }

    @Override
    protected int readToken() {
        try {
            int b = in.read();
            if (b < 0) {
                in.close();
                return ByteTokenSource.Epsilon;
            }
            return b == 0 ? ByteTokenSource.Nul : b;
        } catch (IOException ex) {
            return ByteTokenSource.Error;
        }
    }
}
