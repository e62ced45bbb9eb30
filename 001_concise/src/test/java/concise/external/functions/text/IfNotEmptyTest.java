/*
 * Calls ifNotEmpty twice on one document, first with an empty array as test argument and then with
 * a non-empty string. The document must end up holding only the text of the second call.
 */
package concise.external.functions.text;

import static org.junit.Assert.assertEquals;

import concise.external.objects.ExternalArray;
import concise.external.values.ExternalString;
import concise.session.Session;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

import org.junit.Test;

/**
 * ifNotEmpty writes its text only when the test argument is not empty.
 */
public class IfNotEmptyTest {

	@Test
	public void writesTheTextOnlyForANonEmptyTestArgument() throws Exception {
		Session.newInstance("Matilde", "testUser", "nopass");
		IfNotEmpty f = new IfNotEmpty();
		StyledDocument sd = new DefaultStyledDocument();
		// The first element is the test value and the second is the text to write; an empty array
		// counts as empty.
		f.execute(new SimpleAttributeSet(), sd, new ExternalArray(new ExternalArray(), new ExternalString("skipped")));
		f.execute(new SimpleAttributeSet(), sd, new ExternalArray(new ExternalString("x"), new ExternalString("kept")));
		// Only the second call wrote anything, so the whole document is exactly "kept".
		assertEquals("kept", sd.getText(0, sd.getLength()));
	}
}
