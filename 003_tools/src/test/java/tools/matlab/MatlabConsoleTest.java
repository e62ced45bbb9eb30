/*
 * Runs MATLAB commands through one MatlabConsole shared by all tests: it is created once on a free
 * local port before the tests and its local server is stopped after them. The tests check numeric,
 * string, cell and logical results and that an unknown function raises MatlabException.
 */
package tools.matlab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs MATLAB commands through the console and its local server, the MATLAB stand-in that hands
 * them to Octave; skipped where octave-cli is not installed.
 */
public class MatlabConsoleTest {

	private static MatlabConsole console;

	@BeforeClass
	public static void startConsole() throws Exception {
		boolean octave = false;
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			// An executable octave-cli in any PATH directory is enough.
			octave |= new File(dir, "octave-cli").canExecute();
		}
		assumeTrue("octave-cli is not installed", octave);
		int port;
		// Binding port 0 and closing the socket yields a port free at this moment, which the
		// console then uses.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The command history goes to a temporary file deleted when the JVM exits.
		File hist = File.createTempFile("commHist", ".txt");
		hist.deleteOnExit();
		console = new MatlabConsole("localhost", port, -1, hist.getPath(), "starting", true);
	}

	@AfterClass
	public static void stopConsole() {
		// console stays null when the setup was skipped or failed before creating it.
		if (console != null) {
			console.stopLocalServer();
		}
	}

	@Test
	public void returnsNumbersAndStrings() throws MatlabException {
		// size(ones(2,3)) yields the two dimensions as separate results 0 and 1.
		MatlabReturnValue r = console.executeMatlabCommand("size(ones(2,3))", 2, false, true);
		assertEquals(2, r.getDouble(0), 0);
		assertEquals(3, r.getDouble(1), 0);
		// find on sparse [0 2;3 0] gives, in column order, rows [2,1], columns [1,2] and values
		// [3,2].
		r = console.executeMatlabCommand("find(sparse([0 2;3 0]))", 3, true, false);
		assertArrayEquals(new double[] { 2, 1 }, r.getDoubleArray(0), 0);
		assertArrayEquals(new double[] { 3, 2 }, r.getDoubleArray(2), 0);
		// Builds s = 'x ;yz ' by appending each cell followed by ' ;' and dropping the last ';'.
		console.executeMatlabCommand("s=[];V={'x','yz'};for i=1:length(V); s=[s V{i} ' ;'];end;s=s(1:end-1);", 0, false, false);
		assertEquals("x ;yz ", console.executeMatlabCommand("s", -2, true, false).getString(0));
		r = console.executeMatlabCommand("{'a', ''}", 1, true, false);
		assertArrayEquals(new String[] { "a", "" }, (String[]) r.getObjects().get(0));
		assertArrayEquals(new int[] { 1, 0 }, (int[]) console.executeMatlabCommand("[true false]", 1, true, false).getObjects().get(0));
	}

	@Test
	public void reportsErrors() {
		try {
			console.executeMatlabCommand("undefined_fun(1)", 1, false, true);
		} catch (MatlabException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("undefined"));
			return;
		}
		throw new AssertionError("no MatlabException");
	}
}
