/*
 * Argument-constant descriptor built from a session handle; its string form shows the required
 * category name, or "var" when none is set.
 */
package concise.acts.core;

import concise.core.ConciseException;
import concise.session.Session;

public class ConstInfo extends VarConstInfo{
	public ConstInfo(Session sess, Integer reqCategoryId) {
		super(sess, reqCategoryId);
	}
	public static boolean isConstInfo(Session sess, int rootId){
		Integer typeId=sess.getTypeId(rootId);
		return typeId!=null && typeId==258;
	}
	/**
	 * Only checks that fieldName exists on rootId; the info itself is built from the requirement
	 * entry of rootId. A missing field throws when required, otherwise yields null.
	 */
	public static ConstInfo fetchConstInfo(Session sess, int rootId, String fieldName, boolean required) throws ConciseException{
		Integer entryId=sess.getEntryId(rootId,fieldName,required);
		if (entryId!=null){
			return new ConstInfo(sess,sess.getEntry(rootId, "requirement(English,ElementaryActs)"));
		}
		else if(required){
			throw new ConciseException("#"+rootId+": the "+"field '"+fieldName+"' is missing");
		}
		else {
			return null;
		}
	}
	@Override
	public String toString() {
		return (getReqCategoryId()!=null? sess.getName(getReqCategoryId()) : "var") +" ";
	}
}
