package concise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import concise.session.Session;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * SystemVersion's main, run as its own program in the working folder, writes version.txt with
 * the session version, dots turned into underscores.
 */
public class SystemVersionTest {

	@Test
	public void writesVersionTxt() throws Exception {
		File f = new File("version.txt");
		f.delete();
		try {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"--add-exports", "java.desktop/sun.font=ALL-UNNAMED", "-Djava.awt.headless=true",
					"-cp", System.getProperty("java.class.path"), "concise.SystemVersion")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			assertEquals(0, p.waitFor());
			String v = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			assertEquals(Session.getVersionNumber().toString().replace(".", "_"), v);
			assertTrue(v, v.matches("\\d+_\\d+"));
		} finally {
			f.delete();
		}
	}
}
