package tools.shell;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShellCommandTest {

    /**
     * The program writes 300 kB to stderr before its stdout line: reading one stream to the end
     * before the other would block it on a full pipe.
     */
    @Test(timeout = 20000)
    public void executeReturnsExitCodeAndBothStreams() throws Exception {
        ShellCommandResult res = new ShellCommand("sh", new String[]{"-c",
            "head -c 300000 /dev/zero | tr '\\0' e >&2; echo out; exit 3"}).execute();
        assertEquals(3, res.getExitCode());
        assertEquals("out\n", res.getOutputString());
        assertEquals(300001, res.getErrorString().length());
    }
}
