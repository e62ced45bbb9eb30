package tools.shell;

/**
 * What an executed ShellCommand gave: its standard output, its error output and its exit code
 */
public class ShellCommandResult {

    private String output;
    private String error;
    private int exitCode;

    public ShellCommandResult(String output, String error, int exitCode) {
        this.output = output;
        this.error = error;
        this.exitCode = exitCode;
    }

    public String getOutputString() {
        return output;
    }

    public String getErrorString() {
        return error;
    }

    public int getExitCode() {
        return exitCode;
    }
}
