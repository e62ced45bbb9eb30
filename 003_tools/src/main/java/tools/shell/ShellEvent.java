package tools.shell;

import java.util.EventObject;

/**
 * Event sent by a Shell to its ShellListener: the command concerned (null when none) and its
 * output, error text or status message.
 */
public class ShellEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private ShellCommand comm;
    private String result;

    public ShellEvent(Object source, ShellCommand comm, String result) {
        super(source);
        this.comm = comm;
        this.result = result;
    }

    public ShellCommand getCommand() {
        return comm;
    }

    public String getResult() {
        return result;
    }
}
