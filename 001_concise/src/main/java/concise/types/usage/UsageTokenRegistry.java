package concise.types.usage;

import java.util.ArrayList;
import java.util.TreeSet;

import tools.classes.Registry;

/**
 * The UsageTokenRegistry class.
 */
public class UsageTokenRegistry {

    /**
     * The instance of the registry.
     */
    private static Registry instance =
            new Registry(new String[]{"concise.types.usage", "concise.types.usage.atoms", "concise.types.usage.expressions", "concise.types.usage.matches"},
            new String[]{"UsageToken"});
    /**
     * Are all the used classes registered?
     */
    private static boolean ALLCLASSESREGISTERED = instance.registerAllClasses();

    /**
     * Gets the instance.
     * @return the instance
     */
    private static Registry getInstance() {
        // Returns the shared Registry built when this class loads. Static fields run in textual
        // order, so the instance exists before registerAllClasses is called on it.
        return instance;
    }

    /**
     * Registers a new class with the specified objectId.
     *
     * @param c the class to be registered.
     * @param objectId the desired id for the specified class.
     * @return true if the registration is done without problems, false otherwise.
     */
    public static boolean register(Class c, int objectId) {
        // Token classes call this from a static field (UsageTokenMap with 57, Usages with 54) and
        // keep the result in ISREGISTERED. UsageTokenMap.get turns a stored type id back into a
        // class through getInstance(int), so the registered number is what links stored data to
        // its class.
        return getInstance().register(c, objectId);
    }

    /**
     * Gets the classId of the specified class.
     *
     * @param c the specified class
     * @return the classId of the specified class. If not registered, returns null.
     */
    public static Integer getClassId(Class c) {
        return getInstance().getClassId(c);
    }

    /**
     * Gets the classId from the 'code' as specified by this class.
     * 
     * @param code the code string required by the user to identify the specified class
     * @return the classId identified by this string. If not registered, returns null
     */
    public static Integer getClassIdFromCode(String code) {
        return getInstance().getClassIdFromCode(code);
    }

    /**
     * Gets the classId of the specified class, searching only the fieldName field.
     *
     * @param fieldName the field name specified by this class
     * @return the classId of this class, searching with the 'fieldName' variable.
     */
    public static Integer getClassId(String fieldName) {
        // The overload is chosen by argument type: a String searches by field name, not by class.
        return getInstance().getClassId(fieldName);
    }

    /**
     * Checks if the specified id is a valid classId.
     * @param objectId the specified Id
     * @return true if there is a class with the specified id, false otherwise
     */
    public static boolean isValidId(int objectId) {
        // False for any id that findClass cannot resolve, including ids that were never
        // registered.
        return getInstance().findClass(objectId) != null;
    }
    
    /**
     * Finds and gets the class that this objectId represents.
     * If not registered, returns null.
     *
     * @param objectId the specified id
     * @return the class represented by the object id
     */
    public static Class findClass(int objectId) {
        return getInstance().findClass(objectId);
    }

    /**
     * Finds and gets the class that this shortName represents.
     * If not registered, returns null.
     *
     * @param shortName the specified short name
     * @return the class represented by this short name.
     */
    public static Class findClass(String shortName) {
        return getInstance().findClass(shortName);
    }

    /**
     * Gets the list of registered Ids
     *
     * @return the list of registered Ids
     */
    public static ArrayList<Integer> getAllIds() {
        return getInstance().getAllIds();
    }

    /**
     * Gets all the registered classes.
     *
     * @return an array list containing all the registered classes.
     */
    public static ArrayList<Class> getAllRegisteredClasses() {
        return getInstance().getAllRegisteredClasses();
    }

    /**
     * Gets the list of all registered short class names.
     * @return the list of all registered short class names
     */
    public static TreeSet<String> getAllRegisteredShortClassNames() {
        return getInstance().getAllRegisteredShortClassNames();
    }

    /**
     * Gets the code string for the specified instance.
     * @param obj the specified instance
     * @return the code of the specified instance
     */
    public static String getClassCode(UsageToken obj) {
        return getInstance().getClassCode(obj);
    }

    /**
     * Gets a token instance by the specified code string.
     *
     * @param code the short code of the specified class
     * @return the token class represented by the code string
     * @throws java.lang.InstantiationException if something goes wrong in the creation
     */
    public static UsageToken getInstance(String code) throws InstantiationException {
        // Unlike the private no-argument getInstance, which returns the registry itself, this
        // creates a new token. The cast assumes every registered class is a UsageToken.
        return (UsageToken) getInstance().getInstance(code);
    }

    /**
     * Gets a token instance by the specified classId integer.
     *
     * @param classId the classId of the desired new instance
     * @return the token class represented by the classId
     * @throws java.lang.InstantiationException if something goes wrong in the creation
     */
    public static UsageToken getInstance(int classId) throws InstantiationException {
        // Used by UsageTokenMap.get to rebuild children from their stored type id.
        return (UsageToken) getInstance().getInstance(classId);
    }
}
