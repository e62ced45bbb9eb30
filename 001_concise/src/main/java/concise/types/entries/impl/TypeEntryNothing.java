package concise.types.entries.impl;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.TypeEntryTrivial;
import concise.types.system.TypeSystem;

import java.util.ArrayList;

/** implementation of the Null type entry */
public class TypeEntryNothing extends TypeEntryTrivial {
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryNothing.class, 167);

    //---------------------------------------------------------------------------
    // Constructors

    /** simple constructor for an valid entry*/
    public TypeEntryNothing() {
        // Passes 167, matching the id used at registration.
        super(167);
    }

    //---------------------------------------------------------------------------
    // Checking methods

    /** throws if the container in <code>sems</code> has any children, else returns the empty container */
    @Override
    public ArrayList<SimpleSem> checkTypes(Session sess, ArrayList<SimpleSem> sems, TypeSystem ts) throws TypeException {
        // Any child is an error, so a passing call always returns an empty list.
        if (sems.size() > 0) {
            throw new TypeException("atomics are not allowed to have any children");
        }
        return sems;
    }
}
