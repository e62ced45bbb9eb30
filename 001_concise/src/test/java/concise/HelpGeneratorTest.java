/*
 * Runs the help of a fresh session through LaTeX and checks that a non-empty Concise_Help.dvi
 * appears in the working folder. Each of the listener's two callbacks releases one latch, and only
 * the success callback sets the one-slot flag. The finally block deletes every file the LaTeX run
 * may leave.
 */
package concise;

import static org.junit.Assert.assertTrue;

import concise.core.Config;
import concise.session.Session;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import tools.latex.LatexEvent;
import tools.latex.LatexListener;

/**
 * HelpGenerator's path: the help goes through LaTeX into Concise_Help.dvi. Needs latex (Debian:
 * texlive-latex-base, texlive-latex-extra) and a display.
 */
public class HelpGeneratorTest {

	@Test
	public void writesTheHelpDvi() throws Exception {
		Session sess = Session.newInstance("Matilde", "testUser", "nopass");
		// A one-element array and a latch, because the anonymous listener can only use effectively
		// final locals.
		final boolean[] ok = new boolean[1];
		final CountDownLatch done = new CountDownLatch(1);
		try {
			Config.getHelp(sess, null).toLatex(new LatexListener() {
				public void latexFinished(LatexEvent e) {
					ok[0] = true;
					done.countDown();
				}
				public void latexFailed(LatexEvent e) {
					done.countDown();
				}
			}, false);
			// The wait ends after 150 seconds even if no callback came; the flag is then still
			// false and the assertion fails.
			done.await(150, TimeUnit.SECONDS);
			assertTrue(ok[0] && new File("Concise_Help.dvi").length() > 0);
		} finally {
			for (String ext : new String[]{"tex", "dvi", "aux", "log", "toc", "out"}) {
				new File("Concise_Help." + ext).delete();
			}
		}
	}
}
