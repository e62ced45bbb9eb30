/*
 * Holds the ordered list of imports of one type system and moves it between text, objects and the
 * session store. parse turns a comma-separated import list into resolved TypeSystemImport objects.
 * add(Session, int) writes them as nodes under the importing system, and get reads that layout
 * back and rebuilds each import, resolving it again against the current type systems. The layout
 * written by add and the one read by get must stay in step: a whole-system import sits under the
 * 115 node, a plain def import under 241 then the system, and a renamed one under 242, then the
 * new name, then the system.
 */
package concise.types.system;

import concise.core.ConciseException;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.def.TypeDef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import tools.MyUtils;

public class TypeSystemImports implements Iterable<TypeSystemImport> {
    /**
     * Kept in insertion order; duplicate imports are not filtered.
     */
    private ArrayList<TypeSystemImport> imports;

    public TypeSystemImports() {
        imports = new ArrayList<>();
    }

    public int size() {
        return imports.size();
    }

    public boolean isEmpty() {
        return imports.isEmpty();
    }

    public boolean add(TypeSystemImport e) {
        return imports.add(e);
    }

    @Override
    public Iterator<TypeSystemImport> iterator() {
        return imports.iterator();
    }

    /**
     * Builds a fresh set on every call from both the direct and the needed defs of each import, so
     * a def reached through several imports appears once.
     */
    public TreeSet<TypeDef> getAllImportedDefs() {
        TreeSet<TypeDef> defs = new TreeSet<>();
        for (TypeSystemImport tsi : this) {
            defs.addAll(tsi.getImportedTypeDefs());
            defs.addAll(tsi.getRecursiveImportedTypeDefs());
        }
        return defs;
    }

    /**
     * Scans the merged set in its sort order and returns the first def whose name matches, or
     * null; each call rebuilds the whole set first.
     */
    public TypeDef getImportedDef(String name) {
        TreeSet<TypeDef> defs = getAllImportedDefs();
        for (TypeDef td : defs) {
            if (td.getName().equals(name)) {
                return td;
            }
        }
        return null;
    }

    public boolean containsDef(String name) {
        return getImportedDef(name) != null;
    }

    @Override
    public String toString() {
        String s = "";
        for (Iterator<TypeSystemImport> it = iterator(); it.hasNext(); ) {
            s += it.next();
            if (it.hasNext()) {
                s += ", ";
            }
        }
        return s;
    }

    /**
     * Each comma-separated token is passed to MyUtils.removeChars with space, tab and '+' before
     * being parsed. Every import is resolved right away, so one unknown system or def aborts the
     * whole parse.
     */
    public static TypeSystemImports parse(String s, Session sess, String importingSystemName) throws ConciseException {
        TypeSystemImports tsi = new TypeSystemImports();
        StringTokenizer tok = new StringTokenizer(s, ",");
        while (tok.hasMoreTokens()) {
            tsi.add(TypeSystemImport.parse(sess, MyUtils.removeChars(tok.nextToken(), 2, " \t+"), importingSystemName));
        }
        return tsi;
    }

    /**
     * Writes nothing when the list is empty; otherwise it creates the 21 and 116 nodes under the
     * importing system first, since every import below hangs its entries under one of them.
     */
    public void add(Session sess, int importingSystemId) throws ConciseException {
        if (!imports.isEmpty()) {
            //the import is placed in the importing system into the defs context

            Integer targetDefsRoot = sess.addTypedSem(importingSystemId, 21, 21);

            //imports are added after the target context is created
            Integer importsRoot = sess.addTypedSemNoCheck(importingSystemId, 116, 116);
            String importingSystemName = sess.getName(importingSystemId);
            for (TypeSystemImport imp : this) {
                TypeSystem extTS = null;
                try {
                    // A missing external system is rethrown with the importing system's name added
                    // in front of the session's message.
                    extTS = sess.getTypeSystem(imp.getTypeSystemName());
                } catch (TypeException te) {
                    throw new TypeException("Failed import for the type system '" + importingSystemName + "' :" + te.getMessage());
                }

                //info subst
                Integer substNameId = null;
                // The id of the new name is looked up only for renaming imports, where it keys the
                // node under the 242 branch.
                if (imp.getNewTypeDefName() != null) {
                    substNameId = sess.getNameId(imp.getNewTypeDefName());
                }

                //set authorization constraints for the imported type system
                int authId = sess.setCurrentAuthId(extTS.getRootId());

                //get the id of the system being imported
                int systemId = sess.getNameId(imp.getTypeSystemName(), sess.getCurrentLangId(), 12);

                //get defs root in order to check type def existence
                Integer defsRoot = sess.getEntry(extTS.getRootId(), 21);

                // The session's auth id has been switched to the external system's root, and the
                // finally block restores the previous one even when a missing def throws out of
                // the loop.
                try {
                    // A whole-system import records only the system id under a 115 node, plus each
                    // def name of the external system under the target defs node.
                    if (imp.getTypeDefName() == null) {
                        //-----------------------------------IMPORT EVERYTHING FROM A SYSTEM------------------------
                        Integer TSImportsRoot = sess.addTypedSemNoCheck(importsRoot, 115, 115);
                        sess.addSem(TSImportsRoot, systemId, systemId);

                        //add each def of the imported type system
                        for (TypeDef td : extTS.getAllTypeDefs()) {
                            sess.addSem(new SemTemplate(targetDefsRoot, td.getName(), td.getName()));
                        }
                    } else {

                        //-----------------------------------IMPORT THE SPECIFIED DEF------------------------

                        //check if the imported def exists in the external system
                        if (extTS.hasTypeDef(imp.getTypeDefName())) {
                            //context for the new typedef
                            Integer defRoot = sess.getEntry(defsRoot, imp.getTypeDefName());

                            // Both branches add the external def node to the target defs node.
                            // They differ only in where the system entry goes: directly under a
                            // 241 node, or under a 242 node and then a node keyed by the new
                            // name's id.
                            Integer catImportsRoot;
                            if (imp.getNewTypeDefName() != null) {
                                //this means that the def gets renamed upon import
                                Integer catSubstsRoot = sess.addTypedSemNoCheck(importsRoot, 242, 242);
                                //[subst nameId]
                                catImportsRoot = sess.addTypedSemNoCheck(catSubstsRoot, substNameId, 244);

                                //add the imported def into the importing system
                                sess.addSem(targetDefsRoot, defRoot, defRoot);
                            } else {
                                //this builds the context
                                catImportsRoot = sess.addTypedSemNoCheck(importsRoot, 241, 241);

                                //add the import def into the importing system
                                sess.addSem(targetDefsRoot, defRoot, defRoot);
                            }
                            // Under the chosen branch, a node keyed by the external system id
                            // holds the def node, matching the system-then-def nesting that get
                            // walks.
                            Integer catImportRoot = sess.addTypedSemNoCheck(catImportsRoot, systemId, 243);
                            sess.addSem(new SemTemplate(catImportRoot, defRoot, defRoot));
                        } else {
                            // Thrown before any node for this def is created.
                            throw new TypeException("The type definition import '" + imp.toString() + "' of the type system '" + importingSystemName + "' was not found!");
                        }
                    }
                } finally {
                    //restore the auth id
                    sess.setCurrentAuthId(authId);
                }
            }
        }
    }

    /**
     * Looks the system up by name; an unknown name raises TypeException instead of being passed on
     * as an id.
     */
    public static TypeSystemImports get(Session sess, String systemName) throws ConciseException {
        if (sess.containsName(systemName)) {
            return get(sess, sess.getNameId(systemName));
        } else {
            throw new TypeException("The type system '" + systemName + "' is unknown!");
        }
    }

    /**
     * Rebuilds the imports in a fixed order: whole-system imports first, then plain def imports,
     * then renamed ones, whatever order they were added in. Each import goes through the resolving
     * constructor, so a system or def no longer in the session fails here.
     */
    public static TypeSystemImports get(Session sess, int importingSystemRootId) throws ConciseException {
        String importingSystemName = sess.getName(importingSystemRootId);

        TypeSystemImports tsi = new TypeSystemImports();

        //read whole-system imports, plain def imports and renamed def imports
        Integer importsRootId = sess.getEntry(importingSystemRootId, 116);

        // A system that never stored imports has no 116 entry and gets an empty list.
        if (importsRootId != null) {

            Integer TSImportsRoot = sess.getEntry(importsRootId, 115);
            if (TSImportsRoot != null) {
                //get the systems
                for (SimpleSem s : sess.getChildrenExcludingType(TSImportsRoot)) {
                    // Each child's field is the imported system's id, so its name is the system
                    // name.
                    tsi.add(new TypeSystemImport(sess, sess.getName(s.getField()), null, null, importingSystemName));
                }
            }

            Integer catImportsRoot = sess.getEntry(importsRootId, 241);
            if (catImportsRoot != null) {
                //get the imports
                for (SimpleSem system : sess.getChildrenExcludingType(catImportsRoot)) {
                    for (SimpleSem def : sess.getChildrenExcludingType(system.getEntry())) {
                        tsi.add(new TypeSystemImport(sess, sess.getName(system.getField()), sess.getName(def.getField()), null, importingSystemName));
                    }
                }
            }

            Integer catSubstsImportsRoot = sess.getEntry(importsRootId, 242);
            if (catSubstsImportsRoot != null) {
                for (SimpleSem subst : sess.getChildrenExcludingType(catSubstsImportsRoot)) {
                    for (SimpleSem system : sess.getChildrenExcludingType(subst.getEntry())) {
                        for (SimpleSem def : sess.getChildrenExcludingType(system.getEntry())) {
                            // The names come from three nested levels: the new name from the 242
                            // child, the system from the next level and the def from the
                            // innermost.
                            tsi.add(new TypeSystemImport(sess, sess.getName(system.getField()), sess.getName(def.getField()), sess.getName(subst.getField()), importingSystemName));
                        }
                    }
                }
            }
        }
        return tsi;
    }


}
