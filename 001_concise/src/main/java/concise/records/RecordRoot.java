package concise.records;

import concise.core.ConciseException;
import concise.core.memory.LangedAuthedName;
import concise.core.memory.LangedName;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.core.memory.SingleName;
import concise.external.External;
import concise.external.objects.ExternalName;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.system.TypeSystem;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * A record unit representing the root of a record.
 * 
 *
 */
public class RecordRoot extends RecordUnit {
	
	
	/**
	 * Constructs a record root with the given entry id as root of the
	 * record.  Useful to construct roots that are already in the memory
	 * and which thus have a sem attached to them.
	 * @param sess the session this record works with
	 * @param entryId the entry id of the root of this record
	 * @param typeId the id of the type of the new root, if any
	 */
	public RecordRoot(Session sess, int entryId, Integer typeId) {
		// Only the entry id and type id are known here; every name and type system argument is
		// null.
		super(sess, null, Integer.valueOf(entryId), null, null, typeId, null, null);
	}
		
	/**
	 * Constructs a new record root of a given type system id and type.
	 * A new root can be such that there is a field name but no entry name, or
	 * vice-versa, or even an entry name and a field name.
	 * @param sess the session this record will work with
	 * @param fieldName the field name, i.e. the name linked to it by its parent
	 * @param entryName the entry name, i.e. the name of the node associated with the root
	 * @param typeSytemId the system id of the type to associate with this root
	 * @param typeName the type to associate with this root
	 */
	public RecordRoot(Session sess, String fieldName, String entryName, Integer typeSytemId, String typeName) {
		super(sess, entryName==null? null : new ExternalName(entryName), null, typeSytemId, typeName, null, fieldName, null);
	}
	
	/**
	 * Constructs a new record root of a given type system id and type.
	 * A new root can be such that there is a field name but no entry name, or
	 * vice-versa, or even an entry name and a field name.
	 * @param sess the session this record will work with
	 * @param entryName the entry name, i.e. the name of the node associated with the root
	 * @param typeSytemId the system id of the type to associate with this root
	 * @param typeName the type to associate with this root
	 */
	public RecordRoot(Session sess, String entryName, Integer typeSytemId, String typeName) {
		super(sess, entryName==null? null : new ExternalName(entryName), null, typeSytemId, typeName, null, null, null);
	}
	
	/**
	 * Constructs a new record root of a given type system id and type.
	 * A new root can be such that there is a field name but no entry name, or
	 * vice-versa, or even an entry name and a field name.
	 * @param sess the session this record will work with
	 * @param entryName the entry name, i.e. the name of the node associated with the root
	 * @param typeName the type to associate with this root
	 */
	public RecordRoot(Session sess, String entryName, String typeName) {
		super(sess, entryName==null? null : new ExternalName(entryName), null, null, typeName, null, null, null);
	}
	
	/**
	 * Constructs a new record as a copy of a given record unit
	 * @param ru the record unit to construct a record from
	 */
	public RecordRoot(RecordUnit ru) {
		super(ru);
	}
	
	/** returns false since a root is not a type setter
	 * @see concise.records.RecordUnit#isTypeSetter()
	 */
	public boolean isTypeSetter() {
		return false;
	}
	
	/**
	 * Returns a non-empty string for this root
	 * if this function returns an empty string, it means that this
	 * record cannot be added as it is and needs some additional information
	 * from its children for instance.
	 * @return a non-empty string
	 */
	public String getName() {
		// With children, the entry string names the root; without children, the field name does.
		if(hasChildren()) return getEntryString();
		else return getFieldName();
	}
	
	/** Returns true if this root has a non-empty head string
	 * which can allow it to become a root of a record
	 * @return if it makes sense to examine this record
	 */
	public boolean isValid() {
		return !getName().isEmpty();		
	}

	/** error message to display when there is an error with this unit
	 * @see concise.records.RecordUnit#getHeadString()
	 */
	protected String getHeadString() {
		StringBuilder sb = new StringBuilder();
		if(getChildren().isEmpty()) sb.append(getFieldName());
		else sb.append(getEntryString());
		return sb.toString();
	}

	/** Adds a record to the default location of the semantic memory
	 * @return the entry id of the newly added record
	 * @throws ConciseException in case there is a problem adding the record
	 */
	public int addToSM() throws ConciseException {
		return addToSM(null);
	}
	
	/** Adds a record to the default location of the semantic memory,
	 * possibly linking it into the given rootSem.
	 * @param rootSem the root sem to link the record into (can be null)
	 * @return the entry id of the newly added record
	 * @throws ConciseException in case there is a problem adding the record
	 */
	public int addToSM(SimpleSem rootSem) throws ConciseException {
		// Each call starts with an empty "#" name table and with type checking on. The entry id is
		// written back into this root only when its type is not atomic.
		add(sess, this, rootSem, getTypeSystemId() != null ? getTypeSystemId().intValue() : sess.getCurrentTypeSystemId(), new TreeMap<String, Integer>(), false);
		return getEntryId();
	}
	
	/**
	 * Qualifies a field name (explicitly or implicitly) given a type string, field, session, record parent,
	 * and whether to check the type (i.e. not force using the given "curTypeSystemId") or not
	 * @param sess the session to use
	 * @param tsCache a cache of type systems
	 * @param name the field name to qualify
	 * @param parent the parent of the given field
	 * @param noCheck whether to do limited type checking (solely based on author partitions)
	 * @return a new field name with an authority partition if needed
	 * @throws ConciseException in case something goes wrong
	 */
	private static String qualifyFieldName(Session sess, HashMap<Integer, TypeSystem> tsCache, String name, RecordUnit parent, boolean noCheck)
			throws ConciseException {
		// "#" names are placeholders and are never qualified. With noCheck, tsCache is null, and
		// this early return keeps it from being used.
		if (noCheck || name.startsWith("#")) return name;
		SingleName sname = SingleName.parse(name);
		//if the name is explicitly qualified, then we don't need to work on it
		if (sname instanceof LangedAuthedName) return name;
		// typedef is meant to represent the type for this table
		TypeDef typedef = null;
		// The parent's type id takes precedence over its type name and type system.
		Integer typeId = parent.getTypeId();
		// Object (any type, also what untyped units get) has no def to look the field up in.
		if (typeId != null && typeId == Session.OBJECT) return name;
		if (typeId != null)
			typedef = sess.getTypeDef(typeId);
		else {
			String typeName = parent.getTypeName();
			Integer typeSystemId = parent.getTypeSystemId();
			// Type systems are cached per add call, so each one is loaded at most once for all
			// fields of a record.
			if (typeSystemId == null) typeSystemId = sess.getCurrentTypeSystemId();
			TypeSystem typeSystem = tsCache.get(typeSystemId);
			if (typeSystem == null) {
				typeSystem = sess.getTypeSystem(typeSystemId.intValue());
				tsCache.put(typeSystemId, typeSystem);
			}
			typedef = typeSystem.getTypeDef(parent.getTypeName());
		}
		//we try to look up the field 
		String qualifier = typedef.findQualifierIdForField(sname.getName());
		if (qualifier == null) return name;
		int qualifierId = sess.getNameId(qualifier, 120, 12);
		// Only these qualifier ids cause the name to be qualified; any other qualifier leaves the
		// name unchanged.
		if (qualifierId != 161 && qualifierId != 169 && qualifierId != 172 &&  qualifierId != 171
				&& qualifierId != 176 && qualifierId != 170) {
			return name;
		}
		//we should be now safe to add the qualifier to the given name.
		String language = sess.getCurrentLangName();
		// A language written in the name wins over the session's current language.
		if (sname instanceof LangedName)
			language = ((LangedName) sname).getLanguage();
		return new LangedAuthedName(sname.getName(), language, typedef.getSystemName()).toString(sess);
	}

	/**
	 * Adds the given root and all its children to the given session with a given type system
	 * @param sess the session to add the RecordRoot into
	 * @param rr the RecordRoot object to add
	 * @param rootSem the SimpleSem that is to be made root
	 * @param typeSystemId the type system in which the new nodes and fields should be incorporated
	 *        (can be overwritten by RecordUnits with embedded type systems)
	 * @param entryName_entryIdTable a table mapping int entry names starting with "#" to entry ids
	 *        (note that a side effect of calling this entry is that all the entry names in the
	 *         hash map will acquire new id entries as long as these were not present in here
	 *         and the new id entries would have been added to the session anyway).
	 *         This table basically maps unknown names to ids, unless when they start with
	 *         "#", in which case the table will be consulted before adding a new id 
	 *         to the sempervocan internal table.
	 * @param noCheck timbre of type checking to be employed when adding the record:
	 *        if true, the record will be added as-is without any type checking;
	 *        false means that fields should be expanded to their explicit external name and/or 
	 *        that types and type systems should be checked before adding the data to the memory
	 * @return a new table mapping the input int entry names to ids.
	 * @throws ConciseException in case there is a problem with the non-cloned addition.
	 * 
	 */
	protected static TreeMap<String, Integer> add(Session sess, RecordRoot rr,
			SimpleSem rootSem, int typeSystemId,
			TreeMap<String, Integer> entryName_entryIdTable, boolean noCheck) throws ConciseException
	{
		HashMap<Integer, TypeSystem> tsCache = null;
		// With noCheck, type system 12 is forced and no type system cache is built.
		if (noCheck)
			//all these nodes will always use type system 12
			typeSystemId = 12;
		else
			tsCache = new HashMap<Integer, TypeSystem>();
		//save the old type system that we use so that we can restore it at the end of this session
		int oldTypeSystemId = sess.setCurrentTypeSystemId(typeSystemId);
		try {
			// Without a given rootSem, the root node is chosen from the entry data. An empty name
			// gets a fresh id. A "#" name gets one id shared through the table. A known name uses
			// its id. An unknown plain name leaves rootSem null, which is rejected below.
			if (rootSem == null) {
				//this part deals with "known entries"
				if (rr.getEntryData() != null) {
					External ext = rr.getEntryData();
					if (ext instanceof ExternalName) {
						String name = ext.toString();
						if (name.isEmpty()) rootSem = new SimpleSem(0, 0, sess.getNextFreeObjectId());
						else if (name.startsWith("#")) {
							if (entryName_entryIdTable.containsKey(name)) {
								rootSem = new SimpleSem(0, 0, entryName_entryIdTable.get(name));
							} else {
								int rootId = sess.getNextFreeObjectId(); 
								entryName_entryIdTable.put(ext.toString(), rootId);
								rootSem = new SimpleSem(0, 0, rootId);
							}
						} else if (sess.containsName(name)) {
							rootSem = new SimpleSem(0, 0, sess.getNameId(name));
						}
					} 
				} else if (rr.getEntryId() != null) {
					rootSem = new SimpleSem(0, 0, rr.getEntryId());
				}
				// Existing children are removed, so adding a record replaces the node's content
				// rather than merging with it.
				if (rootSem != null)
					//we remove all children for this root sem (only keep the node itself)
					sess.removeChildren(rootSem.getEntry());
			} else if (rr.getTypeName().equals(sess.getName(151))) {
				rootSem  = (SimpleSem) sess.addSem(new SemTemplate(rootSem.getHandle(), rootSem.getField(), rr.getEntryData().toString()));
			} else {
				rootSem  = (SimpleSem) sess.addSem(new SemTemplate(rootSem.getHandle(), rootSem.getField(), rr.getEntryData()));
				sess.removeChildren(rootSem.getEntry());
			}
			if (rootSem == null) throw new RecordException("Root sem for the record '" + rr.getFieldName() +
					"(" + rr.getTypeName() + ")->" + rr.getEntryData() + "' is missing.");
			//we check for whether to switch type systems for what is left of the record (except otherwise
			//these subrecords will use their parent record type system
			if (rr.getTypeSystemId() != null)
				sess.setCurrentTypeSystemId(rr.getTypeSystemId());
			else sess.setCurrentTypeSystemId(typeSystemId);
			// For an atomic root type, children are not processed; the root's entry becomes the
			// type's name id.
			if (!sess.isAtomic(rr.getTypeName())) {
				try {
					setType(sess, rr, rootSem.getEntry(), typeSystemId, noCheck);
				} catch (TypeException te) {
					throw new RecordException("Failed to import the record '" + rr.getFieldName() + "(" + rr.getTypeName() + ")->" + rr.getEntryData() + "': " + te.getMessage());
				}
				rr.setEntryId(rootSem.getEntry());
				// Both deques use push and poll at the same end, so they stay aligned: each child
				// is popped together with the sem that holds it.
				ArrayDeque<RecordUnit> toProcess = new ArrayDeque<RecordUnit>();
				ArrayDeque<SimpleSem> rootSems = new ArrayDeque<SimpleSem>();
				//we process all the children of the root
				RecordUnit current = rr;
				while (true) {
					// A null current means the previous unit is finished; the loop ends when no
					// pending child is left.
					if (current == null) {
						if (toProcess.isEmpty()) break;
						current = toProcess.poll();
						rootSem = rootSems.poll();
					}
					//we add all of its children
					for (RecordUnit child : current.getChildren()) {
						Integer fieldId = child.getFieldId();
						// A field id read from memory is kept (its plain name may belong to another
						// authority); a field given only by name is looked up.
						if (fieldId == null && child.getFieldName() != null && !child.getFieldName().isEmpty())
							//we try to disambiguate the field name (if it isn't disambiguated yet)
							fieldId = sess.getNameId(qualifyFieldName(sess, tsCache, child.getFieldName(), current, noCheck));
						Integer entryId = child.getEntryId();
						boolean existingEntry = child.isExistingEntry();
						//if the child is not an existing entry, we need to do some data lookup and do some work
						if (!existingEntry) {
							//if record has data:
							if (child.getEntryData() != null) {
								External ext = child.getEntryData();
								if (ext instanceof ExternalName) {
									String name = ext.toString();
									if (name.isEmpty()) entryId = sess.getNextFreeObjectId();
									else if (name.startsWith("#")) {
										if (entryName_entryIdTable.containsKey(name)) {
											entryId = entryName_entryIdTable.get(name);
											existingEntry = true;
										} else {
											entryId = sess.getNextFreeObjectId();
											entryName_entryIdTable.put(ext.toString(), entryId);
										}
									} else entryId = sess.getNameId(name);
								} else entryId = sess.getExternalId(ext); 
							} else if (sess.isAtomic(child.getTypeName())) {
								//if we deal with an atomic, we do some processing and skip
								//current handling of this sub-record
								entryId = sess.getTypeNameId(child.getTypeName());
								// Any old value under this field is removed first, so the field
								// keeps a single atomic entry.
								if (fieldId != null) {
									//we do a bit of cleanup if the entry for the field of this atomic
									//has already been created
									Integer oldEntry = sess.getEntry(rootSem.getEntry(), fieldId.intValue());
									if (oldEntry != null) sess.removeSem(rootSem.getEntry(), fieldId.intValue(), oldEntry.intValue());
								}
								existingEntry = true;
							} else if (fieldId != null) {
								// we need to do some cleanup on the already existing children
								entryId = sess.getEntry(rootSem.getEntry(), fieldId.intValue());
								if (entryId == null) entryId = sess.getNextFreeObjectId();
								else sess.removeChildren(entryId);
							}
						}
						SimpleSem s;
						// Three cases apply. With a field and an entry, a new sem is created under
						// the parent. With only an entry, the parent sem is replaced to point at
						// that entry. With neither, the child shares the parent's sem.
						if (fieldId != null && entryId != null)
							s = sess.addSem(new SimpleSem(rootSem.getEntry(), fieldId.intValue(), entryId.intValue()));
						else if (entryId != null) {
							sess.removeSem(rootSem);
							//we have to remove the previous rootSem, if it did not exist, the remove is simply ignored
							rootSem = sess.addSem(new SimpleSem(rootSem.getHandle(), rootSem.getField(), entryId.intValue()));
							s = rootSem;
						}
						else s = rootSem;
						//we set a new type system if we don't have the old existing entry
						//and the sub-record now has a new type system
						if (!existingEntry) {
							// Types are set from the child's own type system, else the root
							// record's, falling back to the one passed in.
							Integer childTypeSystemId = child.getTypeSystemId() != null ? child.getTypeSystemId() : rr.getTypeSystemId();
							if (childTypeSystemId != null) {
								sess.setCurrentTypeSystemId(childTypeSystemId);
								setType(sess, child, s.getEntry(), childTypeSystemId, noCheck);
							} else {
								sess.setCurrentTypeSystemId(typeSystemId);
								setType(sess, child, s.getEntry(), typeSystemId, noCheck);
							}
						}
						// Existing entries are queued as well, so their children are still added.
						rootSems.push(s);
						toProcess.push(child);
					}
					current = null;
				}
				return entryName_entryIdTable;
			}
			// This replaces the root's entry with the id of its atomic type name.
			rootSem = (SimpleSem) sess.addSem(new SemTemplate(rootSem.getHandle(), rootSem.getField(), sess.getTypeNameId(rr.getTypeName()).intValue()));
			return entryName_entryIdTable;
		} finally {
			sess.setCurrentTypeSystemId(oldTypeSystemId);
		}
	}
	
	/**
	 * Sets the type for a RecordUnit.
	 * @param sess the session to work with
	 * @param ru the RecordUnit to whose entry to set the type
	 * @param objectId the entry for which to set the type with
	 * @param typeSystemId the type system to get the type from
	 * @param noCheck whether to allow type checkless addition
	 * @throws TypeException in case of some problems with the corresponding type
	 */
	private static void setType(Session sess, RecordUnit ru, int objectId, int typeSystemId, boolean noCheck)
		throws TypeException
	{
		// Without a type id, or with type id 151, the type name is used instead. A type name equal
		// to the name of 151 leaves the entry untyped.
		if (ru.getTypeId() == null || ru.getTypeId().intValue() == 151) {
			if (ru.getTypeName() != null && !ru.getTypeName().equals(sess.getName(151))) {
				if (noCheck) sess.setTypeNoCheck(objectId, sess.getNameId(ru.getTypeName(), sess.getCurrentLangId(), typeSystemId));
				else sess.setType(objectId, ru.getTypeName());
			}
		} else {
			if (noCheck) sess.setTypeNoCheck(objectId, ru.getTypeId());
			else sess.setType(objectId, ru.getTypeId().intValue());
		}
	}

}
