package concise.types.entries.impl;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.TypeEntryTrivial;
import concise.types.system.TypeSystem;

import java.util.ArrayList;

/** implementation of the NOTHINGELSE type entry */
public class TypeEntryNothingElse extends TypeEntryTrivial {
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryNothingElse.class, 168);

    //---------------------------------------------------------------------------
    // Constructors

    /** simple constructor for an valid entry*/
    public TypeEntryNothingElse() {
        // Passes 168, matching the id used at registration.
        super(168);
    }

    //---------------------------------------------------------------------------
    // Checking methods

    /** throws if the container in <code>sems</code> still has children, else returns the empty container */
    @Override
    public ArrayList<SimpleSem> checkTypes(Session sess, ArrayList<SimpleSem> sems, TypeSystem ts) throws TypeException {
        // Any child still in the list at this point is rejected. An empty list passes back
        // unchanged.
        if (sems.size() > 0) {
            throw new TypeException("additional children found but no more children allowed");
        }
        return sems;
    }
}
