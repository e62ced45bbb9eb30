/*
 * Runs code sheets through CodeSheetExecuter with System.out captured, then searches the printed
 * text for the expected variable dumps. run restores the previous stream in a finally block, so a
 * sheet that throws does not leave output redirected for later tests. execute also requires the
 * finish marker. run is called directly for a sheet that is expected to stop early.
 */
package concise;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import concise.matlab.MatlabConnector;
import concise.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Code sheets run (-x -n): the shipped example prints the greeting and the merged time text; the
 * external functions strApp, matDiv and executeMatlabComm hand their results back to the variables.
 */
public class CodeSheetExecuterTest {

	private static String run(String sheet) throws Exception {
		Session sess = Session.newInstance("Matilde", "testUser", "nopass");
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush and UTF-8 here, with the same charset when reading back, keep non-ASCII output
		// such as names intact.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			CodeSheetExecuter.execute(sess, new String[]{sheet}, true, false);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	private static String execute(String sheet) throws Exception {
		String s = run(sheet);
		// The whole output is the assertion message, so a failure shows everything the sheet
		// printed.
		assertTrue(s, s.contains("EXECUTION FINISED"));
		return s;
	}

	@Test
	public void executesTheExampleActs() throws Exception {
		String s = execute("../examples/hello.cnr");
		assertTrue(s, s.contains("Hello from the acts of CONCISE!\nThe time is: "));
	}

	@Test
	public void strAppChangesItsInOutVariable() throws Exception {
		String s = execute("src/test/resources/StrAppActs.cnr");
		assertTrue(s, s.contains("<var who=Grace Hopper, 1906>"));
	}

	@Test
	public void internalFunctionBindsPositionalRequiredAndOptionalInputs() throws Exception {
		String s = execute("src/test/resources/IntFunActs.cnr");
		assertTrue(s, s.contains("<var ab=AB>"));
	}

	@Test
	public void internalFunctionLeavesItsLocalEnvironmentWhenARequiredInputIsMissing() throws Exception {
		// run is used instead of execute because this sheet is expected not to reach the finish
		// marker.
		String s = run("src/test/resources/IntFunMissingArgActs.cnr");
		assertTrue(s, s.contains("missing required argument(s) found: a,"));
		// Output that ends right at the "Local Environments:" heading means no local environment
		// is listed after the failed call.
		assertTrue(s, s.trim().endsWith("Local Environments:"));
	}

	@Test
	public void matDivDividesTheFirstMatrixByTheSecond() throws Exception {
		String s = execute("src/test/resources/MatDivActs.cnr");
		assertTrue(s, s.contains("<var q=[1.0,1.0;3.0,1.0]>"));
	}

	@Test
	public void vcopyFromAVariableWithoutCategoryDropsTheRequiredCategory() throws Exception {
		String s = execute("src/test/resources/VcopyActs.cnr");
		assertTrue(s, s.contains("result: 'var t=Hi'"));
	}

	@Test
	public void assigningAnEmptyVariableEmptiesTheTarget() throws Exception {
		String s = execute("src/test/resources/AssignEmptyActs.cnr");
		assertTrue(s, s.contains("<var t=empty>"));
	}

	@Test
	public void returnOutOfASupervisedBlockEndsItsSupervision() throws Exception {
		// the ask after the call must reach the outer dialog, not the left inner one
		String s = execute("src/test/resources/SuperviseReturnActs.cnr");
		assertTrue(s, s.contains("<var by=outer>"));
	}

	@Test
	public void executeMatlabCommReturnsItsOutputsAsOneArray() throws Exception {
		// assumeTrue skips the test, rather than failing it, when octave-cli is not executable at
		// that path.
		assumeTrue("octave-cli is not installed", new File("/usr/bin/octave-cli").canExecute());
		try {
			String s = execute("src/test/resources/MatlabActs.cnr");
			assertTrue(s, s.contains("<var two=[9.0, 2.0]>"));
		} finally {
			// The connector is disposed in finally, so it is released even when the assertion
			// fails.
			MatlabConnector.dispose();
		}
	}
}
