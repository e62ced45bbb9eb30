package concise.types.entries.impl;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;
import concise.types.entries.TypeEntryNameList;
import concise.types.entries.TypeEntryRegistry;
import concise.types.system.TypeSystem;

import java.util.ArrayList;
import java.util.TreeSet;

/** implementation of the <code>Itself</code> type entry */
public class TypeEntryItself extends TypeEntryNameList {
    /** used for type entry registry */
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryItself.class, 166);

    //---------------------------------------------------------------------------
    // Constructors

    /** simple constructor for a valid object */
    public TypeEntryItself() {
        super(Integer.valueOf(166));
    }

    /** constructor for a valid, initialised object*/
    public TypeEntryItself(String[] names) {
        super(Integer.valueOf(166), names);
    }

    /** constructor for a valid, initialised object*/
    public TypeEntryItself(TreeSet<String> names) {
        super(Integer.valueOf(166), names);
    }

    //---------------------------------------------------------------------------
    // Accessors

    /**
     * @return      the unique identifier of this entry type entry
     */
    @Override
    public int getEntryTypeId() {
        // Uses 21 as its entry type id.
        return 21;
    }

    /** check logic  */
    public ArrayList<SimpleSem> cherckTypes(Session sess, ArrayList<SimpleSem> sems, TypeSystem ts) throws TypeException {
        ArrayList<SimpleSem> remain = new ArrayList<SimpleSem>();

        // Skips any sem whose field type is null or not listed here. For the rest, the entry's
        // type must be a subtype of the field type, or TypeException is thrown.
        for (SimpleSem s : sems) {
            // the type of the field must fit this value
            String fieldTypeName = TypeDef.getTypeName(sess, s.getField());
            if (fieldTypeName == null || !containsName(fieldTypeName)) {                 // field type not handled by this entry
                remain.add(s);
                continue;
            }

            TypeDef td = ts.getTypeDef(fieldTypeName);
            if (td != null) {
                String entryTypeName = TypeDef.getTypeName(sess, s.getEntry());

                if (!td.isSuperTypeOf(entryTypeName, ts)) {
                    throw new TypeException("field: '"+sess.getName(s.getField())+"', required type: '"+fieldTypeName+"', found type:"+entryTypeName);
                }                
            } else {
                throw new TypeException("the required type '" + fieldTypeName + "' of the field '" + sess.getName(s.getField()) + "' was not found in the type system!");
            }
        }

        return remain;
    }

    /** check logic  */
    @Override
    public ArrayList<SimpleSem> checkTypes(Session sess, ArrayList<SimpleSem> sems, TypeSystem ts) throws TypeException {
        // Returns only the sems this entry does not claim. Claimed sems are validated and then
        // dropped from the result.
        ArrayList<SimpleSem> remain = new ArrayList<SimpleSem>();

        for (SimpleSem s : sems) {
            // the type of the field must fit this value
            String fieldType = TypeDef.getTypeName(sess, s.getField());

            String requiredType = null;
            // The first listed name that is "Object", unknown to the type system, or a supertype of
            // the field type wins, so the list order decides which requirement applies.
            for (String ftn : getAllNames()) {
                if (ftn.equals("Object") || ts.getTypeDef(ftn) == null || ts.getTypeDef(ftn).isSuperTypeOf(fieldType, ts)) {
                    requiredType = ftn;
                    break;
                }
            }

            // Unclaimed sems are passed back for later entries to handle.
            if (requiredType == null) {
                remain.add(s);
            } else {
                // An "Object" requirement claims the sem without any further check.
                if (!requiredType.equals("Object")) {
                    TypeDef reqEntryTD = ts.getTypeDef(requiredType);
                    if (reqEntryTD != null) {
                        String entryName = sess.getName(s.getEntry());
                        String entryType = TypeDef.getTypeName(sess, s.getEntry());

                        // The entry's type must fit the requirement, and the entry must also be
                        // named exactly like its own type.
                        if (!reqEntryTD.isSuperTypeOf(entryType, ts)) {
                            throw new TypeException("field: '"+sess.getName(s.getField())+"', required type: '"+requiredType+"', found type:"+entryType);
                        }

                        // For example, with required type T, an entry named T of type T passes,
                        // while an entry named x of type T fails here.
                        if (!entryName.equals(entryType)) {
                            throw new TypeException("field: '"+sess.getName(s.getField())+"', required entry name : '"+requiredType+"', found entry name:"+entryName);
                        }
                    } else {
                        throw new TypeException(new StringBuilder().append("the required type '").append(requiredType)
                                                                   .append("' was not found in the ")
                                                                   .append("type system!")
                                                                   .toString());
                    }

                    // A claimed sem is not added to remain.
                    continue;
                }
            }
        }

        return remain;
    }

}
