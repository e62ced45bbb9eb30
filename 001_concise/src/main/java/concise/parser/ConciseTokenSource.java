package concise.parser;

import concise.DynGenPar.Node;
import concise.DynGenPar.Parser;
import concise.DynGenPar.TokenSource;
import concise.core.ConciseException;
import concise.external.External;
import concise.external.functions.ExternalFunException;
import concise.external.functions.ExternalFunRegistry;
import concise.external.functions.ExternalFunResult;
import concise.external.objects.ExternalArray;
import concise.external.objects.ExternalUniqueString;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.system.TypeSystem;
import concise.types.usage.UsageException;
import concise.types.usage.UsageTarget;
import concise.types.usage.UsageWalkerAdapter;
import concise.types.usage.atoms.Function;

import java.util.ArrayList;
import java.util.Iterator;

import tools.classes.Pair;

/**
 * A token source implementation which gets its source tokens from
 * the external function tokensource.
 * 
 */
public class ConciseTokenSource extends TokenSource {
	

	/**
	 * Interface for tocket hook implementations connected with
	 * this token source.
	 */
	public interface TokenHook {
		
		/**
		 * A token hook can examine, run user code and possibly change a reader token
		 * before it is sent to the parser.  This can help for instance: if a set of
		 * tokens representing a multiword expression (e.g. "Supreme Court") need to
		 * be assigned specific semantics, one can substitute one of them with an internal
		 * name whose semantics displays the desired properties.  (E.g. instead of sending the
		 * two tokens <Supreme>/<Court> to the parser separately, one could send the
		 * entire phrase as an name, with internal features of type 
		 * supreme_court(English,author partition).)
		 * @param tok a token to be sent to the token hook
		 * @return the token which the token hook wants to substitute in place of the original one to the parser
		 */
		public Pair<Integer, Integer> tokenHook(Pair<Integer, Integer> tok);
		
		/**
		 * This function sets the parser for the token hook to use (since we want to allow 
		 * grammars to be shared between several potential instances of parsers).
		 * @param p the parser for the token hook to use
		 */
		public void setParser(Parser p);
		

	};
	
	
	//this array list stores all the tokens that parser gets from token source
	private ArrayList source = new ArrayList();
	//this is the iterator for source that will always hold the reference to the current location that parser reached
	private Iterator it = source.iterator();
	//the session that own this token source
	private Session sess;
	//The token hook, if any, for this token source
	private TokenHook tokenHook;
	
	/**
	 * Returns the current token hook for this token source.
	 * @return the current token hook for this token source
	 */
	public final TokenHook getTokenHook()
	{
		return tokenHook;
	}
	
	/**
	 * Sets the token hook for this token sourcce.
	 * @param tokenHook the token hook to set for this token source
	 */
	public final void setTokenHook(TokenHook tokenHook)
	{
		this.tokenHook=tokenHook;
	}
	
	
	/**
	 * Takes over the token hook of the given grammar and sets the given
	 * parser for it to use.
	 * @param gr the given grammar
	 * @param p the parser
	 */
	public final void setupTokenHook(Grammar gr, Parser p)
	{
		this.tokenHook=gr.getTokenHook();
		this.tokenHook.setParser(p);
	}
	
	/**
	 * A token source relative to the given session which will initially
	 * have no tokens, but which can be filled (using setRootId) from any text document
	 * in the session.
	 * @param sess the given session
	 * @throws ConciseException in case something goes wrong
	 */
	public ConciseTokenSource(Session sess) throws ConciseException {
		this.sess = sess;
		this.tokenHook=null;
	}

	/**
	 * A token source relative to the given session which will be immediately
	 * filled with tokens by the given text document.
	 * This is equivalent to calling setRootId(rootId) immediately after calling the
	 * simple constructor ConciseTokenSource(sess).
	 * @param sess the given session to use
	 * @param rootId the root of the text document to read the tokens from
	 * @throws ConciseException 
	 */
	public ConciseTokenSource(Session sess, int rootId) throws ConciseException {
		this(sess);
		setRootId(rootId);
	}

	/**
	 * Sets the token source to a given text document node.  The tokens
	 * are read from the document in this object.
	 * @param rootId the root of the text document to read the tokens from
	 * @throws ConciseException if anything goes wrong
	 */
	public final void setRootId(int rootId) throws ConciseException {
		// Rewinds to position 0 and empties the list before refilling, so tokens from a document
		// set earlier are never mixed with the new one.
		simpleRewind(0);
		source.clear();
		// switch to authority 219 to read the TextDocument type system
		int authId = sess.setCurrentAuthId(219);
		try {
			TypeSystem ts;
			try {
				ts = sess.getTypeSystem("TextDocument");
			} catch (TypeException te) {
				throw new ConciseException(te.getMessage() );
			}
			// type system should be TextDocument
			ArrayList<UsageTarget> uts = ts.getTargets("ts");
			// Only the first usage target named "ts" is walked; any further targets are ignored.
			if (uts == null)
				throw new ConciseException("Unable to find the token source usage in the type system '" + ts.getName() + "'.");
			try {
				// The walker calls process for each function it meets under rootId. Only functions
				// registered under "tokensource" add tokens; the others contribute nothing and
				// still return 0.
				new UsageWalkerAdapter(sess, rootId, ts, uts.get(0)) {
					@Override
					protected int process(Function f, ExternalArray args)
							throws UsageException {
						try {
							String fname = f.getName();
							if (ExternalFunRegistry.containsFunction("tokensource", fname)) {
								ExternalFunResult efr = ExternalFunRegistry.getFunction("tokensource", fname).execute(new Object[0], args);
								// Results are appended in the order the walker visits them, which
								// is the order the parser later reads them.
								for (Object o : efr.getInternalResults()) {
									ConciseTokenSource.this.source.add(o);
								}
							} 
						} catch (ExternalFunException ex) {
							throw new UsageException(ex.getMessage());
						}
						return 0;
					}
				}.walk();
				// A fresh iterator is required here. The one taken before the list was cleared and
				// filled would throw ConcurrentModificationException on its next use.
				it = source.iterator();
			} catch (UsageException ex) {
				throw new ConciseException("The usage information in the type sheet '" + ts.getName() + "' seems to be wrong:\n" + ex.getMessage());
			}
		} finally {
			sess.setCurrentAuthId(authId);
		}		
	}

	/** (non-Javadoc)
	 * @see concise.DynGenPar.TokenSource#readToken()
	 */
	@Override
	protected int readToken() {
		// Returns 0 once the list is exhausted. It also returns 0 for an element that is not a
		// Pair, and that element is consumed anyway.
		if (it.hasNext()) {
			Object o = it.next();
			if (o instanceof Pair) {
				Pair<Integer, Integer> p = (Pair<Integer, Integer>) o;
				//if the current hook hooks onto this token, we let it change the token
				if(tokenHook!=null) p=tokenHook.tokenHook(p);
				// A non-singleton pair becomes a parse tree node. Its first id is negated in the
				// same way as the returned token.
				if (!p.isSingleton()) setTree(new Node(-p.getFirst().intValue(), p.getSecond()));
				//unique strings containing upper case letters are replaced by their lower case form
				int idx = p.getFirst().intValue();
				// Only singleton pairs with a negative id, which refers to an external, are folded
				// to lower case. For example, "Court" is replaced by the external id of "court",
				// so both spellings reach the parser as the same token.
				if (p.isSingleton() && idx < 0) {
					External extt = sess.getExternal(idx);
					if (extt instanceof ExternalUniqueString) {
						String word = extt.toString();
						String wordLowCase = word.toLowerCase();
						if (!word.equals(wordLowCase)) {
							extt = new ExternalUniqueString(wordLowCase);
							idx = sess.getExternalId(extt);
						}
					}
				}
				// Token ids are negated external ids: a pair whose first element is -42 is read as
				// token 42.
				return -idx;
			}
		}
		return 0;
	}
	
	/**
	 * Reads the next token from the current token source.
	 * Used to test what the token hook might do.
	 * @return the next token the token source provides
	 */
	public int readTokenTest()
	{
		// Advances the same iterator as the parser does, so a test read consumes the token.
		return readToken();
	}
	
	
	
}
