/*
 * Callbacks a Shell listener supplies, for an executed or failed command and for the shell
 * closing, being interrupted or timing out.
 */
package tools.shell;

import java.util.EventListener;

/**
 * Observer of a Shell
 */
public interface ShellListener extends EventListener {

    void commandExecuted(ShellEvent se);

    void commandExceutionFailed(ShellEvent se);

    void shellClosed(ShellEvent se);

    void shellInterrupted(ShellEvent se);

    void shellTimeout(ShellEvent se);
}
