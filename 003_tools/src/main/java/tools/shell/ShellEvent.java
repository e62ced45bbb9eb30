package tools.shell;

import java.util.EventObject;

/**
 * Event sent by a Shell to its ShellListener: the output, error text or status message of the
 * command concerned (the command is not kept, as no listener reads it).
 */
public class ShellEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private String result;

    public ShellEvent(Object source, ShellCommand comm, String result) {
        super(source);
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
