/*
 * Runs sh commands that write 300000 bytes to stderr before one stdout line, once directly with
 * ShellCommand.execute and once on a Shell with a listener. Both check that the large error stream
 * does not stall the command and arrives whole.
 */
package tools.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ShellCommandTest {

    /**
     * The program writes 300 kB to stderr before its stdout line: reading one stream to the end
     * before the other would block it on a full pipe.
     */
    @Test(timeout = 20000)
    public void executeReturnsExitCodeAndBothStreams() throws Exception {
        // 300000 zero bytes turned into 'e' go to stderr; exit 3 checks that the exit code is
        // passed on unchanged.
        ShellCommandResult res = new ShellCommand("sh", new String[]{"-c",
            "head -c 300000 /dev/zero | tr '\\0' e >&2; echo out; exit 3"}).execute();
        assertEquals(3, res.getExitCode());
        assertEquals("out\n", res.getOutputString());
        assertEquals(300001, res.getErrorString().length());
    }

    @Test
    public void shellReportsCommandWithLargeStderr() throws Exception {
        // Callbacks arrive on the shell's thread, so the latch lets the test wait for either one
        // and the AtomicReference hands the error text across threads.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> failure = new AtomicReference<String>();
        Shell shell = new Shell();
        shell.addShellListener(new ShellListener() {
            @Override
            public void commandExecuted(ShellEvent se) {
                done.countDown();
            }

            @Override
            public void commandExceutionFailed(ShellEvent se) {
                failure.set(se.getResult());
                done.countDown();
            }

            @Override
            public void shellClosed(ShellEvent se) {
            }

            @Override
            public void shellInterrupted(ShellEvent se) {
            }

            @Override
            public void shellTimeout(ShellEvent se) {
            }
        });
        // The command is given before start and, unlike the first test, exits with 0.
        shell.exec(new ShellCommand("sh", new String[]{"-c",
            "head -c 300000 /dev/zero | tr '\\0' e >&2; echo out"}));
        shell.start();
        try {
            assertTrue("no result from the shell", done.await(20, TimeUnit.SECONDS));
        } finally {
            // stop is called in finally so it runs even when the wait fails.
            shell.stop();
        }
        // The test expects the failure callback carrying the whole error text; if commandExecuted
        // fires instead, failure stays null and length() throws.
        assertEquals(300001, failure.get().length());
    }
}
