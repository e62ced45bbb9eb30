package concise.types.usage;

import concise.core.ConciseException;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.objects.ExternalArray;
import concise.external.objects.ExternalName;
import concise.external.values.ExternalInteger;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.system.TypeSystem;
import concise.types.usage.atoms.CatVar;
import concise.types.usage.atoms.CatVarId;
import concise.types.usage.atoms.CatVarName;
import concise.types.usage.atoms.CatVarRec;
import concise.types.usage.atoms.Function;
import concise.types.usage.atoms.LineBreak;
import concise.types.usage.atoms.LitId;
import concise.types.usage.atoms.LitVal;
import concise.types.usage.expressions.Alternative;
import concise.types.usage.expressions.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import tools.classes.Pair;

/**
 * An abstract walker class used to get the structure of the Usage of a particular field.
 */
public abstract class UsageWalker {

    /**
     * The STATUS_CONTINUE status code: The traversation is in progress.
     */
    public static final int STATUS_CONTINUE = 0;
    /**
     * The STATUS_RETURN status code: Return immediately. Nothing more is needed in usage
     */
    public static final int STATUS_RETURN = 1;
    /**
     * The session
     */
    private Session sess;
    /**
     * The top level id where the usage should start
     */
    private Integer rootId;
    /**
     * The typesystem accompanying the target
     */
    private TypeSystem typeSystem;
    /**
     * The target based on which the traversation is performed
     */
    private UsageTarget target;
    /**
     * The usage target cache containing all the targets earlier gained for the specified TS
     */
    private HashMap<Integer, UsageTarget> targetCache;
    /** 
     * The function arguments
     */
    private Stack<ExternalArray> funcArgs;

    /**
     * Constructor.
     * @param sess the session
     * @param rootId the top level id where the usage should start
     * @param typeSystem the typesystem accompanying the target
     * @param target the target based on which the traversation is performed
     */
    public UsageWalker(Session sess, Integer rootId, TypeSystem typeSystem, UsageTarget target) {
        this.sess = sess;
        this.rootId = rootId;
        this.typeSystem = typeSystem;
        this.target = target;
        this.targetCache = new HashMap<Integer, UsageTarget>();
        // Seeds the cache so the target given here is used for the starting type system without a
        // lookup by target string. Other type systems are resolved through ts.getTarget and
        // cached.
        this.targetCache.put(typeSystem.getRootId(), target);
        this.funcArgs = new Stack<ExternalArray>();
    }

    /**
     * This function must be called. It walks among the UsageTokens.
     * @throws concise.types.usage.UsageException
     */
    public void walk() throws UsageException {
        // With a null target nothing is walked and no hook is called. A null rootId with a
        // non-null target throws NullPointerException when it is unboxed for internalWalk.
        if (target != null) {
            internalWalk(rootId, typeSystem, null);
        }
    }

    /**
     * Walking the usage tokens
     * @param rootId the top level id where the usage should start
     * @param parentTS the parent typesystem accompanying the target
     * @param expectedCat the name of the expected type, or null if there is none
     * @throws UsageException
     */
    private void internalWalk(int rootId, TypeSystem parentTS, String expectedCat) throws UsageException {

        // An atomic object with no type id is treated as its own type.
        Integer typeId = sess.getTypeId(rootId);
        if (typeId == null && sess.isAtomic(rootId)) {
            typeId = rootId;
        }

        Integer typeSystemId = null;
        if (typeId != null) {
            typeSystemId = sess.getTypeSystemId(typeId);
        }

        // Objects whose type system cannot be resolved are skipped without any started or finished
        // call.
        if (typeSystemId == null) {
            return;
        }

        // The previous auth id is restored in finally, so nested walks, the union switch below and
        // exceptions all leave the session as it was.
        int oldAuthId = sess.setCurrentAuthId(typeSystemId);

        try {

            // Runs under this object's type system. The matching finished(rootId) below is skipped
            // when a token hook returns STATUS_RETURN or anything throws, so subclasses cannot
            // rely on a finished for every started.
            started(rootId);

            String typeName = sess.getName(typeId);

            if (typeName != null) {

                String subType = null;

                // HACKS!!! Implementing unions here!
                // Currently, the usages are on the union's name, they should be on the united
                // types, because they have to be calculated if they have enough
                // informations. If yes, select the one with the highest priority,
                // if not, select the one with less needed informations...
                if (expectedCat != null) {

                    // When the expected category is a union with the object's type as a member,
                    // the walk uses the union's usage and passes the matching member name as
                    // subType. Membership is checked first in the parent's type system, then in
                    // the object's own.
                    TypeDef expectedTD = parentTS.getTypeDef(expectedCat);

                    if (expectedTD.isUnion()) {

                        try {

                            boolean found = false;

                            if (expectedTD.isSuperTypeOf(typeName, parentTS)) {
                                found = true;
                            }

                            if (!found) {

                                parentTS = sess.getTypeSystem(typeSystemId);
                                expectedTD = parentTS.getTypeDef(expectedCat);
                                if (expectedTD.isSuperTypeOf(typeName, parentTS)) {
                                    found = true;
                                }

                            }

                            if (found) {

                                // The first member in getUnitedEntryDataNames order that is a
                                // supertype wins. The name, type system, auth id and type id are
                                // then all switched to the union's.
                                for (String subT : expectedTD.getUnitedEntryDataNames()) {

                                    TypeDef subTD = parentTS.getTypeDef(subT);
                                    if (subTD.isSuperTypeOf(typeName, parentTS)) {
                                        subType = subT;
                                        typeName = expectedTD.getName();
                                        typeSystemId = sess.getAuthId(expectedTD.getSystemName(), sess.getCurrentLangId());
                                        sess.setCurrentAuthId(typeSystemId);
                                        typeId = sess.getNameId(typeName);
                                        break;
                                    }

                                }

                            }

                        } catch (ConciseException e) {

                            throw new UsageException("failed to traverse union for usages");

                        }

                    }

                }

                // END OF HACKS!!!

                TypeSystem ts = null;

                try {
                    ts = sess.getTypeSystem(typeSystemId);
                } catch (ConciseException e) {
                    throw new UsageException("failed to load type system '" + sess.getName(typeSystemId) + "'");
                }

                // Targets are cached per type system id. Every type system is asked for the same
                // target string, and one that has none is an error rather than a skip.
                UsageTarget utarget = targetCache.get(typeSystemId);

                if (utarget == null) {

                    utarget = ts.getTarget(target.getTargetString());

                    if (utarget != null) {
                        targetCache.put(typeSystemId, utarget);
                    } else {
                        throw new UsageException("failed to get the usage target from the target string '" + target.getTargetString() + "'");
                    }

                }

                Usage u = utarget.getUsage(typeName);

                if (u != null && !u.isEmpty()) {

                    Alternative alt = u.getAllTokens();

                    if (!alt.isEmpty()) {

                        TypeDef td = ts.getTypeDef(typeName);

                        int s = alt.size();

                        // Runs one step past the last alternative. Indexes below s are used only
                        // when haveAllFields accepts them; index s falls back to alternative 0
                        // unconditionally. With three alternatives and none complete, alternative
                        // 0 is processed and the hooks receive index 3.
                        for (int i = 0; i <= s; i++) {

                            UsageToken ut = alt.get(i == s ? 0 : i);

                            // if there is more alternative, we get the first
                            // having all the fields, if there is none usable,
                            // we use the first one
                            if (i == s || haveAllFields(td, ut, rootId, subType)) {

                                // STATUS_RETURN here skips process, finished for the token, and
                                // finished(rootId).
                                int status = started(ut, rootId, i);

                                if (status == STATUS_RETURN) {
                                    return;
                                }

                                // The status returned by process is not checked here, so
                                // STATUS_RETURN from a processing hook does not stop this walk.
                                process(ts, td, ut, rootId, subType);

                                status = finished(ut, rootId, i);

                                if (status == STATUS_RETURN) {
                                    return;
                                }

                                break;

                            }

                        }

                    }

                } else if (subType != null) {

                    // A union with no usage of its own walks the same object again, with the
                    // matched member as the expected category.
                    internalWalk(rootId, ts, subType);

                }

            }

            finished(rootId);

        } finally {

            sess.setCurrentAuthId(oldAuthId);

        }

    }

    /**
     * Checks, if the specified UsageToken contains all the informations to create the returned data.
     * 
     * @param td the TypeDef accompanying the TS
     * @param ut the UsageToken to be checked
     * @param rootId the root of the actual object
     * @param subType the used subtype if subtyping is involved
     * @param recursiveCall true, if we are in a recursive call (in an alternative or in an array), false otherwise
     * @return true, if the informations are there false otherwise
     */
    private boolean haveAllFields(TypeDef td, UsageToken ut, int rootId, String subType, boolean recursiveCall) {

        // A token counts as complete as follows. A self reference always does. A named variable
        // does when some field for its label is present on rootId, or under subtyping when a
        // field's type name equals subType. An Alternative does when any member does. A nested
        // Optional always does. Any other array does when every member does. All other tokens
        // always do.
        if (ut instanceof CatVar) {

            if (((CatVar) ut).isSelfReference()) {

                return true;

            } else {

                String varName = ((CatVar) ut).getName();

                ArrayList<Pair<String, String>> namePairs = td.findFieldAndTypeNamesForLabel(varName);

                if (subType != null) {

                    for (Pair<String, String> namePair : namePairs) {

                        if (namePair.getSecond().equals(subType)) {
                            return true;
                        }

                    }

                } else {

                    for (Pair<String, String> namePair : namePairs) {

                        SimpleSem s = sess.getSem(rootId, namePair.getFirst());

                        if (s != null) {
                            return true;
                        }

                    }

                }

            }

            // A label with no matching field, or none present on the object, makes the variable
            // incomplete.
            return false;

        } else if (ut instanceof Alternative) {

            for (UsageToken tok : (UsageTokenArray<UsageToken>) ut) {

                if (this.haveAllFields(td, tok, rootId, subType, true)) {
                    return true;
                }

            }

            return false;

        } else if (ut instanceof Optional && recursiveCall) {

            // Only nested Optionals pass automatically. A top-level Optional, as checked from
            // process, falls through to the array branch and needs every member.
            return true;

        } else if (ut instanceof UsageTokenArray) {

            for (UsageToken tok : (UsageTokenArray<UsageToken>) ut) {

                if (!this.haveAllFields(td, tok, rootId, subType, true)) {
                    return false;
                }

            }

        }

        return true;

    }

    /**
     * Checks, if the specified UsageToken contains all the informations to create the returned data.
     * @param td the TypeDef accompanying the TS
     * @param ut the UsageToken to be checked
     * @param rootId the root of the actual object
     * @param subType the used subtype if subtyping is involved
     * @return true, if the informations are there false otherwise
     */
    private boolean haveAllFields(TypeDef td, UsageToken ut, int rootId, String subType) {
        // Starts at top level, so an Optional passed here is checked member by member.
        return this.haveAllFields(td, ut, rootId, subType, false);
    }

    /**
     * processes usage tokens
     *
     * @param ts the typesystem accompanying the target
     * @param td the TypeDef accompanying the TS
     * @throws UsageException if an unknown usage token is found
     * @throws UnsupportedOperationException if a map token is found
     * @param ut the usage token to process
     * @param rootId the root of the actual object
     * @param subType the used subtype if subtyping is involved
     * @return To continue, or to return immediately?
     */
    protected int process(TypeSystem ts, TypeDef td, UsageToken ut, int rootId, String subType) throws UsageException {
        // 0 is STATUS_CONTINUE.
        int status = 0;

        if (ut instanceof LitVal) {

            LitVal lv = (LitVal) ut;

            // Inside a function's arguments, values go into the innermost argument array instead
            // of to the hooks.
            if (!funcArgs.isEmpty()) {

                funcArgs.peek().add(lv.getData());

            } else {

                status = process(lv);

            }

        } else if (ut instanceof LitId) {

            LitId li = (LitId) ut;

            if (!funcArgs.isEmpty()) {

                // Converted through getExternalId before being collected.
                funcArgs.peek().add(new ExternalInteger(sess.getExternalId(li.getData())));

            } else {

                status = process(li);

            }

        } else if (ut instanceof CatVarRec) {

            // Tested before CatVar, so a token matching both is walked recursively into the
            // field's object rather than handed to a hook.
            String varName = ((CatVarRec) ut).getName();

            ArrayList<Pair<String, String>> namePairs = td.findFieldAndTypeNamesForLabel(varName);

            // Under subtyping the same object is walked again with the subtype as the expected
            // category. Otherwise the first present field is walked with its type name as the
            // expected category. Later matches are ignored.
            if (subType != null) {

                for (Pair<String, String> namePair : namePairs) {

                    if (namePair.getSecond().equals(subType)) {

                        internalWalk(rootId, ts, subType);
                        break;

                    }

                }

            } else {

                for (Pair<String, String> namePair : namePairs) {

                    SimpleSem s = sess.getSem(rootId, namePair.getFirst());

                    if (s != null) {

                        internalWalk(s.getEntry(), ts, namePair.getSecond());
                        break;

                    }

                }

            }

        } else if (ut instanceof CatVar) {

            CatVar cv = (CatVar) ut;

            Integer targetId = null;

            if (cv.isSelfReference()) {

                targetId = rootId;

            } else {

                // Under subtyping, the variable stands for the object itself when a field with
                // that label has the subtype's name.
                ArrayList<Pair<String, String>> namePairs = td.findFieldAndTypeNamesForLabel(cv.getName());

                if (subType != null) {

                    for (Pair<String, String> namePair : namePairs) {
                        if (namePair.getSecond().equals(subType)) {
                            targetId = rootId;
                        }
                    }

                } else {

                    for (Pair<String, String> namePair : namePairs) {

                        SimpleSem s = sess.getSem(rootId, namePair.getFirst());

                        if (s != null) {
                            targetId = s.getEntry();
                            break;
                        }

                    }

                }

            }

            // No matching field means the variable emits nothing and no hooks run.
            if (targetId != null) {

                // The object hooks bracket the variable even when it is only collected as a
                // function argument.
                started(targetId);

                if (cv instanceof CatVarName) {

                    External ex;

                    // Stored externals are passed as they are; other objects are represented by
                    // their name.
                    if (sess.isExternal(targetId)) {
                        ex = sess.getExternal(targetId);
                    } else {
                        ex = new ExternalName(sess.getName(targetId));
                    }

                    if (!funcArgs.isEmpty()) {
                        funcArgs.peek().add(ex);
                    } else {
                        status = process((CatVarName) cv, ex);
                    }

                } else {

                    // The internal object id is collected as is, without the getExternalId
                    // conversion used for LitId.
                    if (!funcArgs.isEmpty()) {
                        funcArgs.peek().add(new ExternalInteger(targetId));
                    } else {
                        status = process((CatVarId) cv, targetId.intValue());
                    }

                }

                finished(targetId);

            }

        } else if (ut instanceof LitVar) {

            status = process((LitVar) ut);

        } else if (ut instanceof LineBreak) {

            status = process((LineBreak) ut);

        } else if (ut instanceof Function) {

            Function f = (Function) ut;

            // Each function gets its own argument array, so nested functions do not mix their
            // arguments. Statuses from the arguments are dropped.
            funcArgs.push(new ExternalArray());

            for (UsageToken t : f.getArgs()) {
                process(ts, td, t, rootId, subType);
            }

            // The hook is called even for a function nested in another's arguments, and nothing
            // from it is added to the outer argument array.
            status = process(f, funcArgs.peek());

            funcArgs.pop();

        } else if (ut instanceof Alternative) {

            UsageTokenArray<UsageToken> uta = ((UsageTokenArray<UsageToken>)ut);

            // An empty Alternative emits nothing. Otherwise the first complete member is
            // processed, or member 0 if none is complete.
            if (!uta.isEmpty()) {

                boolean done = false;

                for (UsageToken t : uta) {

                    if (this.haveAllFields(td, t, rootId, subType)) {
                        status = process(ts, td, t, rootId, subType);
                        done = true;
                        break;
                    }

                }

                if (!done) {

                    status = process(ts, td, uta.get(0), rootId, subType);

                }

            }

        } else if (ut instanceof UsageTokenArray) {

            // This is a top-level check, so an Optional with any incomplete member is skipped
            // entirely.
            if (ut instanceof Optional) {

                if (!this.haveAllFields(td, ut, rootId, subType)) {
                    return STATUS_CONTINUE;
                }

            }

            UsageTokenArray<UsageToken> uta = ((UsageTokenArray<UsageToken>)ut);

            // Inside function arguments, a nested array becomes a single array element of the
            // enclosing argument list. Outside them, its members go straight to the hooks.
            if (!funcArgs.isEmpty()) {

                funcArgs.push(new ExternalArray());

            }

            for (UsageToken t : uta) {

                // Only the last member's status is returned.
                status = process(ts, td, t, rootId, subType);

            }

            if (!funcArgs.isEmpty()) {

                ExternalArray array = funcArgs.pop();
                funcArgs.peek().add(array);

            }

        } else if (ut instanceof UsageTokenMap) {

            // Maps, including Usages, cannot be processed.
            throw new UnsupportedOperationException("Processing arrays and maps in usages are not supported yet, token:" + ut);

        } else {
            throw new UsageException("Unknown usage token of type '" + ut.getClass().getSimpleName() + "' found.");
        }

        return status;
    }

    /**
     * method on token level
     *
     * @param u the token of usage
     * @param rootId the root of the actual object
     * @param index the index of the alternative in the usage (could be different following the recreation of the alternative in the usage) to continue the traversation contionously
     * @throws UsageException
     * @return the status code
     */
    protected abstract int started(UsageToken u, int rootId, int index) throws UsageException;

    /**
     * method on token level
     *
     * @param u the token of usage
     * @param rootId the root of the actual object
     * @param index the index of the alternative in the usage (could be different following the recreation of the alternative in the usage) to continue the traversation contionously
     * @throws UsageException
     * @return the status code
     */
    protected abstract int finished(UsageToken u, int rootId, int index) throws UsageException;

    /**
     * method on object level (that come from separate category)
     * @param rootId the id of this object
     */
    protected abstract void started(int rootId) throws UsageException;

    /**
     * method on object level (that come from separate category)
     * @param rootId the id of this object
     */
    protected abstract void finished(int rootId) throws UsageException;

    /**
     * The processing method of the literal value.
     *
     * @param lc the literal value
     * @throws UsageException
     * @return the status code
     */
    protected abstract int process(LitVal lc) throws UsageException;

    /**
     * The processing method of the literal id.
     *
     * @param li the literal id
     * @throws UsageException
     * @return the status code
     */
    protected abstract int process(LitId li) throws UsageException;

    /**
     * Another processing method of the variable, for easier handled. From sepately written entities.
     * @param cv the variable
     * @param ex the external representation of the variable
     * @throws UsageException
     * @return the status code
     */
    protected abstract int process(CatVarName cv, External ex) throws UsageException;

    /**
     * Another processing method of the variable, for easier handled. From sepately written entities.
     * @param cv the variable
     * @param id the id of the object
     * @throws UsageException
     * @return the status code
     */
    protected abstract int process(CatVarId cv, int id) throws UsageException;

    /**
     * The processing method of the variable.
     * @param lv the literal variable
     * @throws UsageException
     * @return the status code
     */
    protected abstract int process(LitVar lv) throws UsageException;

    /**
     * The processing method of the line break
     * @param lv the line break
     * @throws UsageException
     * @return the status code
     */
    protected abstract int process(LineBreak lv) throws UsageException;

    /**
     * The processing method of the function. It is called AFTER the arguments have been processed.
     * @param func the function
     * @param args they aruments it received
     * @throws UsageException
     * @return the status code
     */
    protected abstract int process(Function func, ExternalArray args) throws UsageException;
}
