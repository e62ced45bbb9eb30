package concise;

import static org.junit.Assert.assertTrue;

import concise.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The shipped example code sheet runs (-x -n): its acts print the greeting and the merged time
 * text.
 */
public class CodeSheetExecuterTest {

	@Test
	public void executesTheExampleActs() throws Exception {
		Session sess = Session.newInstance("Matilde", "testUser", "nopass");
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			CodeSheetExecuter.execute(sess, new String[]{"../examples/hello.cnr"}, true, false);
		} finally {
			System.setOut(old);
		}
		String s = out.toString("UTF-8");
		assertTrue(s, s.contains("Hello from the acts of CONCISE!\nThe time is: "));
		assertTrue(s, s.contains("EXECUTION FINISED"));
	}
}
