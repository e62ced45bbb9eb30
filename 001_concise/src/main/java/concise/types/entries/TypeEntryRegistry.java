/*
 * Gives static access to one shared class registry for type entry classes, built over the package
 * concise.types.entries.impl with the filter string "TypeEntry". Every method forwards to that
 * registry, mapping between classes, numeric class ids, short names and codes, and creating new
 * entry instances from an id, a code or a class.
 */
package concise.types.entries;

import java.util.ArrayList;
import java.util.TreeSet;

import tools.classes.Registry;

public class TypeEntryRegistry {

    private static Registry instance =
            new Registry(new String[]{"concise.types.entries.impl"},
            new String[]{"TypeEntry"});
    /**
     * Static initializers run in textual order, so instance exists before registerAllClasses is
     * called here; loading this class is what triggers registration.
     */
    private static boolean ALLCLASSESREGISTERED = instance.registerAllClasses();

    private static Registry getInstance() {
        return instance;
    }

    public static boolean register(Class c, int objectId) {
        return getInstance().register(c, objectId);
    }

    public static Integer getClassId(Class c) {
        return getInstance().getClassId(c);
    }

    public static Integer getClassIdFromCode(String code) {
        return getInstance().getClassIdFromCode(code);
    }

    public static Integer getClassId(String fieldName) {
        return getInstance().getClassId(fieldName);
    }

    public static boolean isValidId(int objectId) {
        return getInstance().findClass(objectId) != null;
    }

    public static Class findClass(int objectId) {
        return getInstance().findClass(objectId);
    }

    public static Class findClass(String shortName) {
        return getInstance().findClass(shortName);
    }

    public static ArrayList<Integer> getAllIds() {
        return getInstance().getAllIds();
    }

    public static ArrayList<Class> getAllRegisteredClasses() {
        return getInstance().getAllRegisteredClasses();
    }

    public static TreeSet<String> getAllRegisteredShortClassNames() {
        return getInstance().getAllRegisteredShortClassNames();
    }

    public static String getClassCode(TypeEntry obj) {
        return getInstance().getClassCode(obj);

    }

    public static TypeEntry getInstance(String code) throws InstantiationException {
        return (TypeEntry) getInstance().getInstance(code);
    }

    public static TypeEntry getInstance(int classId) throws InstantiationException {
        return (TypeEntry) getInstance().getInstance(classId);
    }

    /**
     * Looks up the class's id, then instantiates by that id.
     */
    public static TypeEntry getInstance(Class c) throws InstantiationException {
        return (TypeEntry) getInstance().getInstance(getClassId(c).intValue());
    }
}
