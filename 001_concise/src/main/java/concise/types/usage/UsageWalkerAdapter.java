package concise.types.usage;

import concise.external.External;
import concise.external.objects.ExternalArray;
import concise.session.Session;
import concise.types.system.TypeSystem;
import concise.types.usage.atoms.CatVarId;
import concise.types.usage.atoms.CatVarName;
import concise.types.usage.atoms.Function;
import concise.types.usage.atoms.LineBreak;
import concise.types.usage.atoms.LitId;
import concise.types.usage.atoms.LitVal;

/**
 * An adapter usage walker, into which other walkers can be derived from.
 */
public class UsageWalkerAdapter extends UsageWalker {

    /**
     * Constructor
     * @param sess the session
     * @param rootId the top level id where the usage should start
     * @param typeSystem the typesystem accompanying the target
     * @param target the target based on which the traversation is performed
     */
    public UsageWalkerAdapter(Session sess, Integer rootId, TypeSystem typeSystem, UsageTarget target) {
        // Every hook below does nothing and returns 0, which is STATUS_CONTINUE. Subclasses
        // override only what they need.
        super(sess, rootId, typeSystem, target);

    }

    /**
     * method on token level
     * @param u the usage token
     * @param rootId the root of the actual object
     * @param index the index of the alternative in the usage (could be different following the recreation of the alternative in the usage) to continue the traversation contionously
     * @throws UsageException
     * @return the status code
     */
    protected int started(UsageToken u, int rootId, int index) throws UsageException {
        // An override returning STATUS_RETURN stops the walk of the current object before its
        // chosen alternative is processed, and skips its finished calls.
        return 0;
    }

    /**
     * method on token level
     * @param u the usage token
     * @param rootId the root of the actual object
     * @param index the index of the alternative in the usage (could be different following the recreation of the alternative in the usage) to continue the traversation contionously
     * @throws UsageException
     * @return the status code
     */
    protected int finished(UsageToken u, int rootId, int index) throws UsageException {
        // STATUS_RETURN here ends the current object's walk without calling finished(rootId).
        return 0;
    }

    /**
     * method on object level (that come from separate category)
     * @param rootId the id of this object
     */
    protected void started(int rootId) throws UsageException {
    }

    /**
     * method on object level (that come from separate category)
     * @param rootId the id of this object
     */
    protected void finished(int rootId) throws UsageException {
    }

    /**
     * The processing method of the literal value.
     * @param lc the literal value
     * @throws UsageException
     * @return the status code
     */
    protected int process(LitVal lc) throws UsageException {
        // internalWalk ignores what process returns, so STATUS_RETURN from the processing hooks
        // does not stop the walk.
        return 0;
    }

    /**
     * The processing method of the literal id.
     * @param li the literal id
     * @throws UsageException
     * @return the status code
     */
    protected int process(LitId li) throws UsageException {
        return 0;
    }

    /**
     * Another processing method of the variable, for easier handled. From sepately written entities.
     * @param cv the variable
     * @param data the external representation of the variable
     * @throws UsageException
     * @return the status code
     */
    protected int process(CatVarName cv, External data) throws UsageException {
        return 0;
    }

    /**
     * Another processing method of the variable, for easier handled. From sepately written entities.
     * @param cv the variable
     * @param id the id of the object
     * @throws UsageException
     * @return the status code
     */
    protected int process(CatVarId cv, int id) throws UsageException {
        return 0;
    }

    /**
     * The processing method of the variable.
     * @param lv the literal variable
     * @throws UsageException
     * @return the status code
     */
    protected int process(LitVar lv) throws UsageException {
        return 0;
    }

    /**
     * The processing method of the linebreak.
     * @param lb the linebreak
     * @throws UsageException
     * @return the status code
     */
    protected int process(LineBreak lb) throws UsageException {
        return 0;
    }

    /**
     * The processing method of the function.
     * @param func the function
     * @param args the arguments of the function
     * @throws UsageException
     * @return the status code
     */
    protected int process(Function func, ExternalArray args) throws UsageException {
        // Called after all arguments are collected. In token order, args holds values,
        // ExternalName or External objects, ExternalInteger ids and nested ExternalArrays.
        return 0;
    }
}
