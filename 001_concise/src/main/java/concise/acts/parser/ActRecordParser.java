package concise.acts.parser;

import concise.core.ConciseException;
import concise.core.memory.Name;
import concise.core.memory.Sem;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.interfaces.ExternalCharSequence;
import concise.session.Session;

import java.util.Stack;
import java.util.TreeSet;

/**
 * Repairs stored ACT records in place, so the session is modified directly.
 */
public class ActRecordParser {

	private static final String SYSTEM_NAME = "systemName(English,ElementaryActs)";
	private static final String CAT_NAME = "catName(English,ElementaryActs)";
	private static final String TYPE_NAME = "typeName(English,ElementaryActs)";
	private static final String TYPEINFO = "TypeInfo(English,ElementaryActs)";
	private static final String CATINFO = "CatInfo(English,ElementaryActs)";
	private static final String HANDLE = "handle(English,ElementaryActs)";

	/**
	 * <p> This method corrects the given ACT record(ACdef), such that all references to CatInfo 
	 * and TypeInfo records are really pointing to categories and types.
	 * </p>
	 *
	 * @param sess
	 * @param sourceRoot A reference to the root act of the ACT.
	 * @param language
	 * @param authority
	 * @throws ConciseException
	 */

	public static void correctActRecord(Session sess, int sourceRoot, String language, String authority) throws ConciseException {
		Integer oldAuthId = null;
		Integer oldLangId = null;
		// Authority and language are switched only when given and restored in the finally block,
		// even when a record is invalid and an exception is thrown.
		if(authority != null) oldAuthId = sess.setCurrentAuth(authority);
		if(language != null) oldLangId =sess.setCurrentLang(language, 120);
		try{
			// Acts can be shared or form cycles, so each id is expanded at most once.
			TreeSet<Integer> processed = new TreeSet<Integer>();
			Stack<Integer> stack = new Stack<Integer>(); 
			stack.push(sourceRoot);

			while(!stack.isEmpty()){
				int currentId = stack.pop();
				if(processed.contains(currentId)) {
					continue;
				}
				processed.add(currentId);

				Integer currentTypeId = sess.getTypeId(currentId);
				// Every act reached from the root must have a type; one untyped act aborts the
				// whole pass.
				if(currentTypeId == null) throw new ConciseException("Act without type found at the handle #"+currentId);
				for(SimpleSem childSem: sess.getChildrenExcludingType(currentId)){
					int childFieldId = childSem.getField();
					int childEntryId = childSem.getEntry();

					Integer childTypeId = sess.getTypeId(childEntryId);

					if(childTypeId != null){
						String childTypeName = sess.getFullEnglishName(childTypeId);
						Integer catId = null;
						if(childTypeName.equals(CATINFO)){
							// With required set, a CatInfo record missing its system or category
							// name throws instead of being left unchanged.
							catId = getCategoryId(sess, childEntryId, null, true);
						}
						else if(childTypeName.equals(TYPEINFO)){
							catId = ActRecordParser.getTypeId(sess, childEntryId, null, true);
						}
						if(catId != null){
							//found a cat info record -> change it to a cat/name record
							sess.removeSem(childSem);
							sess.addSem(currentId, childFieldId, catId);
							continue;
						}

						//						correct the handle -> find the handle
						if(sess.getFullEnglishName(childFieldId).equals(HANDLE)){

							// The first id is the starting entry and each further id names the
							// field to follow. For ids {a, b, c} the result is the entry reached
							// from a via field b, then via field c.
							int[] nameIds = getContentId(sess, currentId, HANDLE, true); 
							int entry = nameIds[0];
							for(int i=1; i<nameIds.length; i++){
								Sem s = sess.getSem(entry,  nameIds[i]);
								// Missing steps of the handle path are created with fresh object
								// ids, so resolving a handle can add entries.
								if(s == null) s = sess.addSem(entry,  nameIds[i], sess.getNextFreeObjectId());
								entry = s.getEntry();
							}
							// The record is rewritten only when the handle points somewhere other
							// than the current child.
							if(entry != childEntryId){
								sess.removeSem(childSem);
								sess.addSem(currentId, childFieldId, entry);
							}

						}
						// Only children whose type lies in that type system are descended into;
						// other children are treated as primitive and are not walked.
						if(sess.isContainedInTypeSystem(childTypeId, 247)){
							//obj is not primitive -> push to investigate the obj
							stack.push(childEntryId);
						}
					}
				}
			}
		}
		finally{

			if(oldAuthId != null) sess.setCurrentAuthId(oldAuthId);
			if(oldLangId != null) sess.setCurrentLangId(oldLangId);
		}
		return;
	}

	/**
	 * @param sess
	 * @param rootId
	 * @param fieldName field of a CatInfo child of the rootId. If null, the act itself is a CatInfo.
	 * @param required
	 * @throws ConciseException
	 */
	public static Integer getCategoryId(Session sess, int rootId, String fieldName, boolean required) throws ConciseException{
		return getCId(sess, rootId, fieldName, true, required);
	}

	/**
	 * @param sess
	 * @param rootId
	 * @param fieldName field of a TypeInfo child of the rootId. If null, the act itself is a TypeInfo.
	 * @param required
	 * @throws ConciseException
	 */
	public static Integer getTypeId(Session sess, int rootId, String fieldName, boolean required) throws ConciseException{
		return getCId(sess, rootId, fieldName, false, required);
	}

	/**
	 * @param sess
	 * @param rootId
	 * @param fieldName
	 * @param required
	 * @return
	 * @throws ConciseException
	 */
	private static Integer getCId(Session sess, int rootId, String fieldName, boolean category, boolean required) throws ConciseException{
		Integer entryId = null;
		if(fieldName != null) entryId = sess.getEntryId(rootId, fieldName, required);
		else entryId = rootId;

		if(entryId != null){
			String catFieldName = category ? CAT_NAME: TYPE_NAME;

			String systemName = sess.getString(entryId, SYSTEM_NAME, false);
			String catName = sess.getString(entryId, catFieldName, false);
			// Both strings are needed. If either is missing, the result is null, or an exception
			// when required is set.
			if(systemName != null && catName != null){
				Integer systemId = sess.getAuthId(systemName, sess.getCurrentLangId());
				if(systemId == null) {
					String s = category ? "category": "type";
					throw new ConciseException("in the "+s+" info #"+entryId+"the type system '"+systemName+"' is unknown!");
				}
				// The name is looked up under the current language, so the language set by the
				// caller matters.
				if(sess.containsName(catName, sess.getCurrentLangId(), systemId)) return sess.getNameId(catName, sess.getCurrentLangId(), systemId);
				else {
					String s = category ? "category": "type";
					throw new ConciseException("in the "+s+" info #"+entryId+" the "+s+" '"+systemName+":"+catName+"' is unknown!");
				}
			}
			else if(required) {
				String s = category ? "category": "type";
				throw new ConciseException("the handle #"+entryId+" is not a valid "+s+" info!");
			}
		}
		return null;
	}

	
	
	/**
	 * Returns one id for a plain entry, or the id path parsed from an external character sequence.
	 * External values of any other kind are treated as missing.
	 */
	public static int[] getContentId(Session sess, int rootId, String fieldName, boolean required) throws ConciseException, ConciseException{
		Integer contentId = sess.getEntry(rootId, fieldName);
		if(contentId != null) {
			if(!sess.isExternal(contentId)) return new int[]{contentId};
			External ex = sess.getExternal(contentId);
			if(ex instanceof ExternalCharSequence){
				Name name = Name.parse(ex.toString());
				return name.getNameIds(sess);
			}
		}
		if(required) throw new ConciseException("the field '"+fieldName+"' is missing at the "+"hanlde #"+rootId);
		return null;


	}

}
