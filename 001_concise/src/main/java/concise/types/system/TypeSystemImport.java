/*
 * Resolves one import of a type system, written as system, system.def or system.def->newName,
 * against the session's type systems and collects the type defs it brings in. parse splits the
 * text into the three names and calls the session constructor, which runs initTypeDefs.
 * initTypeDefs looks the system up and takes either all of its defs or the named one, renaming
 * that def when a new name is given. addImportedDef then records each def plus the defs it needs.
 * An import built with only the three names keeps its def sets null, because only initTypeDefs
 * creates them.
 */
package concise.types.system;

import concise.core.ConciseException;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;

import java.util.Iterator;
import java.util.TreeSet;

import tools.MyUtils;

public class TypeSystemImport implements Iterable<TypeDef> {
    private String typeSystemName;
    private String typeDefName;
    private String newTypeDefName;
    /**
     * Defs named by the import itself, kept in TreeSet order, so a def comparing equal to one
     * already present is kept once.
     */
    private TreeSet<TypeDef> importedDefs;
    /**
     * Defs the imported ones need; TypeSystemImports.getAllImportedDefs merges this set with
     * importedDefs.
     */
    private TreeSet<TypeDef> recursiveImportedDefs;
    /**
     * Names of the directly imported defs, taken after any rename.
     */
    private TreeSet<String> impDefNames;

    public TypeSystemImport(String typeSystemName, String typeDefName, String newTypeDefName) {
        this.typeSystemName = typeSystemName;
        this.typeDefName = typeDefName;
        this.newTypeDefName = newTypeDefName;
    }

    /**
     * Resolves the import at construction, so an unknown system or def fails here with an
     * exception rather than later.
     */
    public TypeSystemImport(Session sess, String typeSystemName, String typeDefName, String newTypeDefName, String importingSystemName) throws ConciseException {
        this(typeSystemName, typeDefName, newTypeDefName);
        initTypeDefs(sess, importingSystemName);
    }

    public String getNewTypeDefName() {
        return newTypeDefName;
    }

    public String getTypeDefName() {
        return typeDefName;
    }

    public String getTypeSystemName() {
        return typeSystemName;
    }

    @Override
    public Iterator<TypeDef> iterator() {
        return importedDefs.iterator();
    }

    public TreeSet<TypeDef> getImportedTypeDefs() {
        return importedDefs;
    }

    public TreeSet<TypeDef> getRecursiveImportedTypeDefs() {
        return recursiveImportedDefs;
    }

    /**
     * Runs only while importedDefs is null, so a second call leaves the sets untouched.
     */
    private void initTypeDefs(Session sess, String importingSystemName) throws ConciseException {
        if (importedDefs == null) {
            importedDefs = new TreeSet<>();
            recursiveImportedDefs = new TreeSet<>();
            impDefNames = new TreeSet<>();

            if (typeSystemName == null) {
                throw new TypeException("Missing system name in the import for the type system '" + importingSystemName + "'!");
            }

            //check if the type system is in the semantic memory
            TypeSystem ts = null;
            try {
                ts = sess.getTypeSystem(typeSystemName);
            } catch (TypeException te) {
                // A missing system comes from the session as TypeException and is rethrown as
                // ConciseException naming both systems.
                throw new ConciseException(
                        "Error reading the type system '" + importingSystemName + "': the imported type "
                                + "system '" + typeSystemName + "' was not found in the "
                                + "semantic memory");
            }

            // Example: 'geo' imports every def of geo, while 'geo.Point' imports only Point.
            if (typeDefName == null) {
                //if there is no inner typedef get all the typedefs from this system
                for (TypeDef td : ts.getAllTypeDefs()) {
                    addImportedDef(td, ts);
                }
            } else {
                //if the import contains the typedef under a different name, rename it
                if (ts.hasTypeDef(typeDefName)) {
                    TypeDef td = ts.getTypeDef(typeDefName);
                    if (newTypeDefName != null) {
                        // The sub types are read from the system before the rename, while the def
                        // still has its original name; the def returned by getTypeDef is then
                        // renamed.
                        td.setImportNames(td.getSubTypes(ts));
                        td.setName(newTypeDefName);
                    }
                    addImportedDef(td, ts);
                } else {
                    throw new TypeException("Import for the type system '" + importingSystemName + "' failed, imported def '" + typeSystemName + "." + typeDefName + "' was not found '!");
                }
            }
        }
    }

    private void addImportedDef(TypeDef td, TypeSystem ts) throws TypeException {
        // Each def goes into impDefNames under its current name, so a renamed def is recorded
        // under its new name.
        importedDefs.add(td);
        impDefNames.add(td.getName());
        //typedefs needed by this typedef are implicitly imported
        for (TypeDef ntd : td.getNeededTypeDefs(ts)) {
            // Needed defs go only into recursiveImportedDefs, so iterating the import yields just
            // the directly imported defs.
            recursiveImportedDefs.add(ntd);
        }
    }

    @Override
    public String toString() {
        // Rebuilds the source form: 'geo', 'geo.Point' or 'geo.Point->Pt'; a new name is printed
        // only together with a def name.
        String s = typeSystemName;
        if (typeDefName != null) {
            s += "." + typeDefName;
            if (newTypeDefName != null) {
                s += "->" + newTypeDefName;
            }
        }
        return s;
    }

    public static TypeSystemImport parse(Session sess, String s, String importingSystemName) throws ConciseException {
        //the format of the import is [system].[def]->[new def name]

        int ind = s.indexOf(".");
        String typeSystemName = null;
        String typeDefName = null;
        String newTypeDefName = null;
        // Splits at the first dot, so 'a.b.c' gives system 'a' and def name 'b.c'.
        if (ind != -1) {
            typeSystemName = MyUtils.removeChars(s.substring(0, ind), 2, " \t");
            s = MyUtils.removeChars(s.substring(ind + 1), 2, " \t");
            ind = s.indexOf("->");
            // Example: 'geo.Point->Pt' gives system 'geo', def 'Point' and new name 'Pt', while
            // 'geo.Point' leaves the new name null.
            if (ind != -1) {
                typeDefName = MyUtils.removeChars(s.substring(0, ind), 2, " \t");
                newTypeDefName = MyUtils.removeChars(s.substring(ind + 2), 2, " \t");
            } else {
                typeDefName = s;
            }
        } else {
            // Without a dot the whole string is the system name, used as given without the
            // MyUtils.removeChars step applied to the other parts.
            typeSystemName = s;
        }
        return new TypeSystemImport(sess, typeSystemName, typeDefName, newTypeDefName, importingSystemName);
    }
}
