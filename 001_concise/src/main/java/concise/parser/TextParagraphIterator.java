package concise.parser;

import concise.core.ConciseException;
import concise.core.memory.SemanticIterator;
import concise.core.memory.SimpleSem;
import concise.session.Session;

import java.util.Iterator;

/**
 * Default implementation of iterator used to iterate over the "termLink" elements connected with a given textDocument
 *
 */

public class TextParagraphIterator implements Iterator<Integer> {
	//the element that directly points to the element last returned by next()
	private Integer parent = null;
	//the next candidate element to be examined
	private Integer lookahead = null;
	//the parent node of the current look ahead 
	private Integer parentLookahead = null;
	//the current session
	private Session sess;
	//the semantic iterator used to iterate over "element" elements of type and
	private SemanticIterator si;
	//this is used to iterate over the "element" elements under any "section" field of
	//the textDocument that we are currently iterating over
	private TextParagraphIterator seci = null;
	
	private static final String TEXTDOCUMENT = "textDocument(English,TextDocument)";
	private static final String SECTION = "section(English,TextDocument)";
	private static final String CONTENT = "content(English,TextDocument)";
	private static final String LINK = "link(English,TextDocument)";
	private static final String AND = "and(English,TextDocument)";
	private static final String TERMLINK = "termLink(English,TextDocument)";
	public static final String ELEMENT = "element(English,TextDocument)";
	
	/**
	 * Sets up an iterator for a given session and some textDocument root id in the session.
	 * @param sess the session to use
	 * @param rootId the root id to iterate over (must be a document with a content)
	 * @throws ConciseException in case something goes wrong
	 */
	public TextParagraphIterator(Session sess, int rootId) throws ConciseException {
		// Yields only termLink elements. Section elements are descended into through a nested
		// iterator, so sections at any depth are flattened into one sequence.
		this.sess = sess;
		SimpleSem sem = sess.getSem(rootId, 1);
		int type = sem.getEntry();
		// Only textDocument or section roots are accepted. Accepting section is what lets the
		// nested iterator reuse this constructor.
		if (type != sess.getNameId(TEXTDOCUMENT) && type != sess.getNameId(SECTION)) {
			throw new ConciseException("TextParagraphIterator: root node not of type " + TEXTDOCUMENT + " or " + SECTION);
		}
		sem = sess.getSem(rootId, CONTENT);
		if (sem == null) throw new ConciseException("TextParagraphIterator: missing field content");
		int contentId = sem.getEntry();
		sem = sess.getSem(contentId, LINK);
		if (sem == null) throw new ConciseException("TextParagraphIterator: missing field link");
		int linkId = sem.getEntry();
		// Walks the chain of "and" links starting at the link node. Each step is one candidate
		// element.
		si = new SemanticIterator(sess.getSemanticMemory(), linkId, sess.getNameId(AND), null, null);
		// Primes the lookahead so that hasNext is correct before the first call to next.
		lookupElement();
	}
	
	/**
	 * Updates lookahead and parentLookahead based on the current lookahead of the semantic iterator
	 */
	private void lookupElement() {
		parentLookahead = si.next();
		if (parentLookahead == null) {
			lookahead = null;
			return;
		}
		SimpleSem s = sess.getSem(parentLookahead, sess.getNameId(ELEMENT));
		// A link with no element field sets lookahead to null, which hasNext and next both treat
		// as the end.
		if (s == null) lookahead = null;
		else lookahead = s.getEntry();
	}
	
	/**
	 * Updates lookahead and parentLookahead based using the section element iterator
	 */
	private void lookupNext() {
		//take the next element from the section iterator while it has one
		if (seci != null) {
			lookahead = seci.next();
			// The parent comes from the nested iterator, so it points at the link inside the
			// section and not at the section itself.
			parentLookahead = seci.getParent();
			// When the nested iterator runs dry, it is dropped and the same call falls through to
			// the next outer link.
			if (lookahead == null) seci = null;
		} 
		if (seci == null)
			//no section iterator left: go to the next element
			lookupElement();
	}
	
	/**
	 * Test whether there is a next element
	 * @return whether this iterator has another element
	 */
	public boolean hasNext() {
		// Skips non-termLink elements by advancing the state. Repeated calls are therefore cheap
		// once the lookahead rests on a termLink.
		while (lookahead != null) {
			SimpleSem s = sess.getSem(lookahead, 1);
			int type = s.getEntry();
			if (type == sess.getNameId(TERMLINK)) return true;
			else if (type == sess.getNameId(SECTION)) {
				try {
					seci = new TextParagraphIterator(sess, lookahead);
				} catch (ConciseException ex) {
				}
			} 
			lookupNext();
		}
		return false;
	}

	/**
	 * Return the next element
	 * @return the next element
	 */
	public Integer next() {
		while (lookahead != null) {
			SimpleSem s = sess.getSem(lookahead, 1);
			int type = s.getEntry();
			if (type == sess.getNameId(TERMLINK)) {
				Integer result = lookahead;
				// The parent is captured before lookupNext overwrites parentLookahead.
				parent = parentLookahead;
				lookupNext();
				return result;
			} else if (type == sess.getNameId(SECTION)) {
				try {
					seci = new TextParagraphIterator(sess, lookahead);
				} catch (ConciseException ex) {
				}
			}
			lookupNext();
		}
		// At the end, next returns null and clears the parent.
		parent = null;
		return null;
	}
	
	/**
	 * Returns the element pointing directly to the element returned by next().
	 * This is either the the immediate link node where non-section content is to be found, or
	 * the id of the immediate child of a child iterator.
	 * @return the element pointing directly to the element returned by next()
	 */
	public Integer getParent() {
		return parent;
	}
	
	/**
	 * Not supported 
	 */
	public void remove() {
		throw new UnsupportedOperationException("Removing paragraphs with TextParagraphIterator not supported.");
	}
}
