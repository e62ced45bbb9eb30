/*
 * A TypeException raised when reading or parsing usage tokens fails.
 */
package concise.types.usage;

import concise.types.TypeException;

public class UsageException extends TypeException {
    public UsageException(String message) {
        super(message);
    }
}
