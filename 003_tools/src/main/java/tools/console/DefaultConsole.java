/*
 * Writes console output to standard output and standard error.
 */
package tools.console;

public class DefaultConsole implements Console {

	@Override
	public Console println(String s) {
		System.out.println(s);
		return this;
	}

	@Override
	public Console append(String s) {
		System.out.print(s);
		return this;
	}

	@Override
	public Console appenderr(String s) {
		System.err.print(s);
		return this;
	}

	@Override
	public void clear() {
		// Clearing only scrolls: each of the 15 println calls of "\n" prints two line breaks, so
		// 30 blank lines in all.
		for (int i = 0; i < 15; i++) {
			System.out.println("\n");
		}
	}

	@Override
	public Console printerr(String s) {
		System.err.println("ERROR: " + s);
		return this;
	}
}
