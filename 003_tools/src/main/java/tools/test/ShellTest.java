/*
 * Runs one external command that opens a browser through a Shell, with a listener that prints the
 * result of each event it receives, whether success, failure, interruption, timeout or close.
 */
package tools.test;

import tools.shell.Shell;
import tools.shell.ShellCommand;
import tools.shell.ShellEvent;
import tools.shell.ShellException;
import tools.shell.ShellListener;

public class ShellTest {

	public static void main(String[] args) {
		Shell shell = new Shell();
		shell.addShellListener(new ShellListener() {
			@Override
			public void commandExecuted(ShellEvent se) {
				System.out.println(se.getResult());
			}

			@Override
			public void commandExceutionFailed(ShellEvent se) {
				System.out.println(se.getResult());
			}

			@Override
			public void shellInterrupted(ShellEvent se) {
				System.out.println(se.getResult());
			}

			@Override
			public void shellTimeout(ShellEvent se) {
				System.out.println(se.getResult());
			}

			@Override
			public void shellClosed(ShellEvent se) {
				System.out.println(se.getResult());
			}

		});
		try {
			ShellCommand comm = new ShellCommand(
					"firefox scholar.google.com");
			// Program and arguments are passed separately here, and this command replaces the
			// single-string one above.
			comm = new ShellCommand("firefox",new String[]{"scholar.google.com"});
			shell.setTimeout(0L);
			// The command is handed to exec before start is called.
			shell.exec(comm);
			shell.start();
		} catch (ShellException ex) {
			ex.printStackTrace();
		}
		
	}
}
