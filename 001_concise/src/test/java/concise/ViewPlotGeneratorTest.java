package concise;

import static org.junit.Assert.assertTrue;

import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.session.Session;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The steps ViewPlotGenerator takes for each saved view (import, activate, save the plot), on the
 * shipped example view: the plot is a picture of the whole act tree. Needs a display.
 */
public class ViewPlotGeneratorTest {

	@Test
	public void plotsTheExampleView() throws Exception {
		Session sess = Session.newInstance("Matilde", "testUser", "nopass");
		int userRoot = sess.getUser().getRootId();
		EditorViewContainer c = sess.getEditor().createNewViewContainer(userRoot);
		GraphView gw = (GraphView) c.getMainView();
		File plot = File.createTempFile("hello", ".jpg");
		try {
			sess.imprortView(new File("../examples/hello.cnv").getAbsolutePath(), userRoot);
			gw.setActiveNodeRecursive(gw.getRoot(), true);
			gw.savePlot(plot.getPath(), new Dimension(1, 1));
			BufferedImage img = ImageIO.read(plot);
			// the act tree of the example is far wider than one node
			assertTrue(img != null && img.getWidth() > 1000);
		} finally {
			plot.delete();
		}
	}
}
