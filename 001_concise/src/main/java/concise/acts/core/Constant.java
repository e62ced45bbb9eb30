/*
 * Constant value read from a session handle, created only through getConstant, which returns null
 * unless the handle's type id is 248.
 */
package concise.acts.core;

import concise.core.ConciseException;
import concise.session.Session;

import org.apache.commons.lang.StringEscapeUtils;

public class Constant extends VarConst {
	
	private Constant(Session sess, int rootId) throws ConciseException {
		super(sess, rootId);
	}

	@Override
	public String toString() {
		// Content is shown Java-escaped, or "empty" when absent, followed by the category name in
		// parentheses when one is set.
		return  (getContentId()!=null ?  StringEscapeUtils.escapeJava(sess.getString(getContentId())) : "empty") +
				(getCategoryId()!=null ?  "("+sess.getName(getCategoryId())+")" : "");
	}

	public static boolean isConst(Session sess, int rootId){
		return sess.getTypeId(rootId)!=null && sess.getTypeId(rootId)==248;
	}

	public static Constant getConstant(Session sess, int rootId) throws ConciseException{
		Integer typeId=sess.getTypeId(rootId);
		if (typeId!=null && typeId==248){
			return new Constant(sess,rootId);
		}
		else {
			return null;
		}
	}
}
