/*
 * Parses the paragraphs of a LaTeX record sheet with a grammar built from the `BasicDefinitions`
 * type system and stores each successful parse back into sem memory. The same sheet file is loaded
 * twice: one copy is named `testRecord` and is parsed, and the other, `origRecord`, is kept as it
 * was read. A `ConciseTokenSource` feeds the `DynGenPar` parser and is repointed at each paragraph
 * id in turn. Whether or not parsing throws, an editor opens afterwards if a session exists, with
 * graph, record and text views for whichever roots were set.
 */
package concise.test;

import concise.DynGenPar.Match;
import concise.DynGenPar.ParseState;
import concise.DynGenPar.Parser;
import concise.core.ConciseException;
import concise.core.Config;
import concise.editor.Editor;
import concise.editor.EditorViewContainer;
import concise.editor.graphview.GraphView;
import concise.editor.recordview.RecordView;
import concise.editor.textview.TextView;
import concise.parser.ConciseTokenSource;
import concise.parser.Grammar;
import concise.parser.TextParagraphIterator;
import concise.records.RecordRoot;
import concise.records.RecordSheet;
import concise.session.Session;
import concise.types.system.TypeSystem;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import tools.MyUtils;

public class LatexTest {

	public static void main(String[] args) {
        Session sess = null;

		boolean verbose = true;
		int rootId = 0;
		int origRootId = 0;
		
        try {
        	sess = Session.newInstance("Matilde", "testUser", "nopass");
            TypeSystem ts = sess.getTypeSystem("BasicDefinitions");
            if (verbose) {
            	System.out.println(ts);
            }
            Grammar grammar = new Grammar(sess, ts, "latex.EN.read");
            System.err.println("grammar successfully generated");
            if (verbose) System.out.println(grammar.toString());

            // build test record, map it to a grammar
            String rsName = Config.getProjectDataDir() +
                MyUtils.getFileSep() + "latex" +
                MyUtils.getFileSep() + "in" +
                MyUtils.getFileSep() + "BasicDefinitions.cnr";

            RecordSheet rs = sess.readRecordSheet(rsName);
            rs.rename(sess, "testRecord");
            int userRoot = sess.getUser().getRootId();  
            sess.add(rs, userRoot, sess.getNameId("testRecord"));
            rootId = sess.getNameId(rs.getName());
            
            // Reads the same file a second time instead of reusing `rs`, because the first sheet
            // object has already been renamed and added as `testRecord`.
            rs = sess.readRecordSheet(rsName);
    		rs.rename(sess, "origRecord");
    		sess.add(rs, userRoot, sess.getNameId("origRecord"));
            origRootId = sess.getNameId(rs.getName());

			System.err.println("test record successfully added");

            // initialize CONCISE/DynGenPar parse engine for this grammar
			ConciseTokenSource tokenSource = new ConciseTokenSource(sess);
			// The token source and the parser refer to each other: the hook is installed with both
			// the grammar and the parser, and the grammar is loaded into the parser afterwards.
			Parser parser = new Parser(tokenSource);
			tokenSource.setupTokenHook(grammar, parser);
			parser.loadCfg(grammar);

			// iterate through paragraphs
			TextParagraphIterator it = new TextParagraphIterator(sess, rootId);
			int successCount = 0;
			int totalCount = 0;
			while (it.hasNext()) {
				System.err.println("parsing paragraph");
				totalCount++;
				tokenSource.setRootId(it.next());

				// parse
				ParseState parseState = new ParseState();
				List<Match> matches = parser.parse(parseState);
				if (parseState.errorPos() >= 0) {
					System.err.print("parse error at position ");
					System.err.print(parseState.errorPos());
					System.err.print(": unexpected ");
					// The error token is either a grammar category id found in `catNames` or a
					// negated string id. For example, -42 prints `sess.getString(42)` followed by
					// "(not in grammar)".
					int errorToken = parseState.errorToken();
					HashMap<Integer, String> catNames = grammar.getCatNames();
					if (catNames.containsKey(errorToken)) {
						System.err.println(catNames.get(errorToken));
					} else {
						System.err.print(sess.getString(-errorToken));
						System.err.println(" (not in grammar)");
					}
				} else if (matches.isEmpty()) {
					System.err.println(
						"parse error at end of input: incomplete input");
				} else if (matches.size() > 1) {
					System.err.println(
						"error: ambiguous parse (multiple matches)");
				} else {
					successCount++;
					System.err.println("parsing successful");

					// convert to record
					RecordRoot record = grammar.parseTreeToRecord(
						matches.get(0).tree(),
						"ParserResult" + successCount);

					System.err.println("record converted successfully");
					if (verbose) {
						System.out.println(record.toString());
					}

					// add record to sem memory
					int parsedId = record.addToSM();
					sess.addSem(
						it.getParent().intValue(),
						sess.getNameId("element(English,TextDocument)").intValue(),
						parsedId);
				}
			}
			System.err.print(successCount);
			System.err.print(" of ");
			System.err.print(totalCount);
			System.err.println(" paragraphs parsed successfully");

			if (verbose) {
				// Copies the parser's rule set back into the grammar before printing, so the
				// output reflects the rules as the parser holds them after parsing.
				grammar.setRules(parser.rules());
				System.out.println(grammar.toString());
			}

        } catch (Exception ex) {
            // Any failure in setup or parsing is only logged. If the session was already created,
            // the editor still opens below with whatever had been added.
            Logger.getLogger(TextViewTest.class.getName()).log(Level.SEVERE, null, ex);
        }

    	// start editor, display result
        if (sess != null) {
	        JFrame f = new JFrame();
			Editor editor = sess.getEditor();
	
			if (rootId != 0) {
				EditorViewContainer container =
					(EditorViewContainer)editor.getCurrentViewContainer();
	
				container.createView(new GraphView(sess,
					sess.getWorkspace().getViewId(rootId),
					rootId), 217);
				
				try {
					container.createView(new RecordView(sess, sess.getWorkspace().getViewId(rootId), rootId), 190);
					
					container.createView(new TextView(sess, sess.getWorkspace().getViewId(rootId), rootId), 150);
				} catch (ConciseException ex) {
					Logger.getLogger(TextViewTest.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			if (origRootId != 0) {
				EditorViewContainer container =
					(EditorViewContainer)editor.getCurrentViewContainer();
				try {
					container.createView(new TextView(sess, sess.getWorkspace().getViewId(origRootId), origRootId), 148);
				} catch (ConciseException ex) {
					Logger.getLogger(TextViewTest.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			
			f.add(editor);
			f.setSize(1024, 768);
			MyUtils.centerOnScreen(f);
			f.setVisible(true);
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        } else {
            System.exit(0);
        }
	}

}
