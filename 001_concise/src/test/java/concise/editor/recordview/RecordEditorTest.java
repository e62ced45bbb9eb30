package concise.editor.recordview;

import static org.junit.Assert.assertEquals;

import concise.records.RecordSheet;
import concise.session.Session;

import java.awt.Dimension;
import java.awt.Point;

import org.junit.Test;

/**
 * The record editor places itself at the position it is given. Needs a display.
 */
public class RecordEditorTest {

	/** The frame given the position (400,300) has its top-left corner there. */
	@Test
	public void editorIsPlacedAtTheGivenPosition() throws Exception {
		Session sess = Session.newInstance("Matilde", "recordEditorTestUser", "nopass");
		RecordEditor e = new RecordEditor(sess, Session.System_Secretary, new Point(400, 300), new Dimension(600, 500)) {
			public void addPushed(RecordSheet rs) {
			}

			public void cancelPushed() {
			}
		};
		try {
			assertEquals(new Point(400, 300), e.getLocation());
		} finally {
			e.dispose();
		}
	}
}
