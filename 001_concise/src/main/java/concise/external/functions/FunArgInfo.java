package concise.external.functions;

import concise.external.ExternalRegistry;
import concise.session.Session;

public class FunArgInfo {

    private String argName;
    private Class argTypeClass;
    private int argTypeId;

    public FunArgInfo(Class type, String name) {
        // The type id is the id of the class's short name among the external types, the name the
        // id-based constructor resolves back to the class.
        this(name, type, Session.getInstance().getNameId(ExternalRegistry.getShortName(type), 120, 108));
    }

    public FunArgInfo(int argTypeId, String name) {
        // The class is resolved from the name the session holds for this id.
        this(name, ExternalRegistry.findClass(Session.getInstance().getName(argTypeId)), argTypeId);
    }

    public FunArgInfo(String name, Class type, int argTypeId) {
        argName = name;
        argTypeClass = type;
        this.argTypeId = argTypeId;
    }

    public String getArgName() {
        return argName;
    }

    public Class getArgTypeClass() {
        return argTypeClass;
    }

    public int getArgTypeId() {
        return argTypeId;
    }

    /**
     * This gives the type's simple name followed by the argument name, e.g. "Integer count".
     */
    public String toString() {
        return argTypeClass.getSimpleName() + " " + argName;
    }
}
