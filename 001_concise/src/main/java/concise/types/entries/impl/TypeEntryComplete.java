package concise.types.entries.impl;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.entries.TypeEntryRegistry;
import concise.types.entries.TypeEntryTrivial;
import concise.types.system.TypeSystem;

import java.util.ArrayList;

/** implementation of the <code>Complete</code> entry */
public class TypeEntryComplete extends TypeEntryTrivial {
    public static final boolean ISREGISTERED = TypeEntryRegistry.register(TypeEntryComplete.class, 164);

    //---------------------------------------------------------------------------
    // Constructors

    /** simple constructor for an valid entry*/
    public TypeEntryComplete() {
        // Passes 164, matching the id used at registration.
        super(164);
    }

    //---------------------------------------------------------------------------
    // Checking methods

    /** accepts any children and returns the container in <code>sems</code> unchanged */
    @Override
    public ArrayList<SimpleSem> checkTypes(Session sess, ArrayList<SimpleSem> sems, TypeSystem ts) throws TypeException {
        // Nothing is consumed or rejected, so every remaining child passes. Nothing and
        // NothingElse, by contrast, throw when any child is left.
        return sems;
    }
}
