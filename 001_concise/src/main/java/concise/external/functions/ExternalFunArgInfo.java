package concise.external.functions;

import concise.external.ExternalRegistry;
import concise.session.Session;

public class ExternalFunArgInfo {

    private String argName;
    private Class argTypeClass;
    private int argTypeId;

    public ExternalFunArgInfo(Class type, String name) {
        // The type id is the id of the class's short name among the external types, the name the
        // id-based constructor resolves back to the class.
        this(name, type, Session.getInstance().getNameId(ExternalRegistry.getShortName(type), 120, 108));
    }

    public ExternalFunArgInfo(int argTypeId, String name) {
        // The class is resolved from the id, via the session's name for it, through
        // ExternalRegistry.
        this(name, ExternalRegistry.findClass(Session.getInstance().getName(argTypeId)), argTypeId);
    }

    public ExternalFunArgInfo(String name, Class type, int argTypeId) {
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

    @Override
    public String toString() {
        // Every occurrence of "External" is removed: an ExternalString argument named count prints
        // as "String count".
        return argTypeClass.getSimpleName().replace("External", "") + " " + argName;
    }
}
