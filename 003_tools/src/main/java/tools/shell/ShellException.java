package tools.shell;

/**
 * Raised when a shell command cannot be parsed or started
 */
public class ShellException extends Exception {

    private static final long serialVersionUID = 1L;

    public ShellException(String s) {
        super(s);
    }

    public ShellException(Exception ex) {
        super(ex.getClass().getSimpleName() + ":" + ex.getMessage(), ex);
    }
}
