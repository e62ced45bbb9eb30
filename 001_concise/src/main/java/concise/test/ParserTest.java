/*
 * Reads a bzip2-compressed record sheet from the test directory, adds it under the user root and
 * prints the token stream that `ConciseTokenSource` produces for it. Errors from reading or
 * tokenizing are logged, and the editor window still opens on the user root. Only a failure
 * outside that inner block, such as in session creation, prevents the frame from appearing.
 */
package concise.test;

import concise.core.Config;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.external.values.ExternalBoolean;
import concise.parser.ConciseTokenSource;
import concise.records.RecordException;
import concise.records.RecordSheet;
import concise.session.Session;
import concise.types.TypeException;

import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import tools.MyUtils;

public class ParserTest {

	public static void main(String[] args) {
		try {
			Session sess = Session.newInstance("Matilde", "testUser", "nopass");
			int userRoot = sess.getUser().getRootId();

			Editor editor = sess.getEditor();
			EditorViewContainer c = editor.createNewViewContainer(userRoot);
			GraphView gw = (GraphView)c.getMainView();
			int viewId = gw.getViewId();
			
			sess.getNextFreeObjectId();
			
			sess.getWorkspace().setActiveNode(viewId, userRoot, true);
            // Stores `true` under config keys 207 and 208, where `OptProbTest` stores `false`.
            sess.getUser().storeConfigData(207, new ExternalBoolean(true));
            sess.getUser().storeConfigData(208, new ExternalBoolean(true));

			try {
				String path = Config.getTestDir() + MyUtils.getFileSep();
				RecordSheet rs = sess.readRecordSheet(path + "con2.cnr.bz2");

				sess.add(rs, userRoot, sess.getNameId("testRecord"));
	        	int rootId = sess.getNameId(rs.getName());

				// The token source is built directly on the record's root id, unlike `LatexTest`,
				// which repoints it per paragraph.
				ConciseTokenSource cts = new ConciseTokenSource(sess, rootId);
				String s = "";
				int tok = -1;
				// A token of 0 ends the stream. Each token prints as the string for its negated
				// value followed by the raw number, so a token of -5 prints `getString(5)`
				// followed by "(-5) ".
				while((tok = cts.nextToken()) != 0){
					s += sess.getString(-tok) + "("+ tok + ") ";
				}
				System.out.println(s);
			} catch (RecordException ex) {
				Logger.getLogger(ParserTest.class.getName()).log(Level.SEVERE, null, ex);
			} catch (ParseException ex) {
				Logger.getLogger(ParserTest.class.getName()).log(Level.SEVERE, null, ex);
			} catch (TypeException ex) {
				Logger.getLogger(ParserTest.class.getName()).log(Level.SEVERE, null, ex);
			} catch (IOException ex) {
				Logger.getLogger(ParserTest.class.getName()).log(Level.SEVERE, null, ex);
			}

			JFrame f = new JFrame();
			f.add(editor);
			f.setSize(800, 600);
			MyUtils.centerOnScreen(f);
			f.setVisible(true);
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
