package concise.acts.run;

import concise.acts.ElementaryAct;
import concise.acts.ElementaryActRegistry;
import concise.acts.ExecutionException;
import concise.acts.core.Constant;
import concise.acts.core.VarConst;
import concise.acts.core.Variable;
import concise.acts.impl.Call;
import concise.acts.run.action.EndSuperviseAction;
import concise.acts.run.action.EndSuperviseDialogAction;
import concise.acts.run.action.ExecuteActAction;
import concise.acts.run.action.ExecutionAction;
import concise.acts.run.action.JumpAction;
import concise.acts.run.action.LeaveLocalAction;
import concise.acts.run.action.ResumeAction;
import concise.acts.run.action.ReturnAction;
import concise.acts.run.action.StartSuperviseAction;
import concise.acts.run.action.StartSuperviseDialogAction;
import concise.core.ConciseException;
import concise.core.memory.Name;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.interfaces.ExternalCharSequence;
import concise.session.Session;

import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;

import tools.console.Console;

/**
 * The runtime environment holds the global variables and the stack of the
 * local environments of the currently running Concise Code (ElementaryActs).
 */
public class RuntimeEnvironment extends AbstractEnvironment
{
    private static final String NAME = "name(English,ElementaryActs)";
    private Integer globalVarsRootId;
    private Integer stackRootId;

    private Stack<LocalEnvironment> localEnv = new Stack<LocalEnvironment>();

    public RuntimeEnvironment(Session sess) throws ConciseException
    {
        // The runtime root is created under the current user's workspace.
        super(sess, sess.addTypedSem(sess.getUser().getWorkspaceId(), 290, 285));
    }

    @Override
    public void clear()
    {
        super.clear();
        localEnv = new Stack<LocalEnvironment>();
    }

    @Override
    public Variable add(Variable var) throws ConciseException {
        return add(var, false);
    }

    public Variable add(Variable var, boolean noCopy) throws ConciseException {
        // With no local environment open, every variable becomes global, even one not marked
        // global.
        if(var.isGlobal() || localEnv.isEmpty())
        {
            return addGlobal(var);
        }
        return localEnv.peek().add(var, noCopy);
    }

    public Variable addLocal(Variable var) throws ConciseException
    {
        return addLocal(var, false);
    }

    public Variable addLocal(Variable var, boolean noCopy) throws ConciseException
    {
        // Unlike add, this ignores isGlobal: with a local environment open, the variable always
        // goes to the innermost one.
        if(!localEnv.isEmpty())
            return localEnv.peek().add(var, noCopy);
        return addGlobal(var);
    }

    public Variable addGlobal(Variable v) throws ConciseException
    {
        // The global variables node is created only on the first global add.
        if(globalVarsRootId == null)
        {
            globalVarsRootId = sess.addTypedSem(rootId, 291, 288);
        }
        String varName = v.getName();
        Integer oldVarId = sess.getEntry(globalVarsRootId, varName);
        if(oldVarId == null || oldVarId != v.getRootId())
        {
            sess.addSem(new SemTemplate(globalVarsRootId, varName, v.getRootId()));
        }
        return super.add(v);
    }

    @Override
    public boolean hasVariable(String name)
    {
        // Only the innermost local environment is searched, so variables of outer calls are not
        // visible, and a local hides a global of the same name.
        boolean found = false;

        //check local environment, if existing
        if(!localEnv.isEmpty())
            found = localEnv.peek().hasVariable(name);

        //then check the runtime environment, for the global variables
        if(!found)
        {
            return super.hasVariable(name);
        }
        return true;
    }

    @Override
    public Variable getVariable(String name)
    {
        //check local environment, if existing
        Variable var = null;
        if(!localEnv.isEmpty())
            var = localEnv.peek().getVariable(name);

        //then check the runtime environment, for the global variables
        if(var == null)
        {
            return super.getVariable(name);
        }
        return var;
    }

    public void enterNewLocalEnv(int returnId) throws ConciseException
    {
        //in order to have the order of the local environments, create
        //special env path in the memory
        int nextLocalEnvLinkId, localEnvRootId;
        // The memory chain is walked from the stack root to its last link on every entry. Links
        // are only ever appended: leaveLocalEnv pops the in-memory stack only.
        if(stackRootId != null)
        {
            Integer nextId = null;
            //traverse to the last local env in this environment
            nextLocalEnvLinkId = stackRootId;
            while((nextId = sess.getEntry(nextLocalEnvLinkId, 138)) != null)
            {
                nextLocalEnvLinkId = nextId;
            }
            nextLocalEnvLinkId = sess.addTypedSem(nextLocalEnvLinkId, 138, 286);
        }
        else
        {
            //create the first local env
            stackRootId = sess.addTypedSem(rootId, 294, 286);
            nextLocalEnvLinkId = stackRootId;
        }
        // returnId becomes the new environment's funRootId, so static variables are grouped by it.
        localEnvRootId = sess.addTypedSem(nextLocalEnvLinkId, 81, 287);
        localEnv.add(new LocalEnvironment(sess, localEnvRootId, returnId));
    }

    public LocalEnvironment leaveLocalEnv()
    {
        // java.util.Stack.pop throws EmptyStackException when no local environment is open.
        return localEnv.pop();
    }

    @Override
    public String toString()
    {
        String s = super.toString();
        s = s.replace("Variables:", "Global Variables:")
             .replace("Local Environment:\n", "Runtime Environment:\n");
        StringBuilder sb = new StringBuilder(s);
        sb.append("\n Local Environments:\n");
        //append the local environments
        int i = 1;
        // Stack iterates bottom to top, so the innermost environment comes last and gets '*';
        // outer ones get '#'.
        Iterator<LocalEnvironment> it = localEnv.iterator();
        while(it.hasNext())
        {
            s = it.next().toString("   ");
            if(it.hasNext())
                sb.append("#");
            else
                sb.append("*");
            // substring(3) strips the three-space shift so the text follows the marker directly,
            // e.g. "*2: Variables:...".
            sb.append(i++).append(":").append(s.substring(3));
            if(it.hasNext())
                sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Fetches and returns a variable from the entry of a specified act and
     * field. If field is null, it will fetch directly from the entry ID.
     * If resolution fails and the variable is required, an exception is
     * thrown. A variable not yet known is added to the runtime environment.
     *
     * @param rootId the id of the act in question
     * @param fieldName the field of the act in question, or null
     * @param required determines whether the variable is required
     *
     * @return the variable, or null if it cannot be resolved
     *
     * @throws ConciseException on memory structure error
     */
    public Variable fetchVariable(int rootId, String fieldName, boolean required) throws ConciseException
    {
        Integer entryId;
        if(fieldName != null)
        {
            entryId = sess.getEntryId(rootId, fieldName, required);
        }
        else
        {
            entryId = rootId;
        }

        // A known variable of the same name wins over the memory entry. Only an unknown one is
        // created and passed to add(), which puts it in the innermost local environment unless it
        // is global or none is open.
        if(entryId != null)
        {
            String varname = sess.getString(entryId, NAME, required);
            if(varname != null)
            {
                if(hasVariable(varname))
                {
                    return getVariable(varname);
                }

                if(Variable.isVar(sess, entryId))
                {
                    Variable var = Variable.getVariable(sess, entryId);
                    if(var != null)
                    {
                        return add(var);
                    }
                }
            }
        }

        // Also reached when the entry has a name but is not a variable.
        if(required)
        {
            throw new ConciseException("#"+rootId+": the target of the "+
                "field '"+fieldName+"' is or does not refer to a valid variable");
        }
        return null;
    }

    /**
     * Fetches the constant or the variable referred by the field of an act.
     *
     * @param rootId the id of the act in question
     * @param fieldName the field of the act in question
     * @param required determines whether the variable is required
     *
     * @return the constant or variable, or null if the field has no entry
     *
     * @throws ConciseException on memory structure error
     */
    public VarConst fetchVarConst(int rootId, String fieldName, boolean required) throws ConciseException
    {
        Integer entryId = sess.getEntryId(rootId, fieldName, required);
        if(entryId != null)
        {
            // Constants are returned as read from memory and are never added to an environment.
            if(Constant.isConst(sess, entryId))
            {
                return Constant.getConstant(sess, entryId);
            }
            // The field is resolved again inside fetchVariable, which applies required.
            return fetchVariable(rootId, fieldName, required);
        }
        return null;
    }

    /**
     * Fetches and returns the content id of the variable or constant's content.
     * If the variable or constant is not found, the simple entry of the
     * supplied field is used. If the content is an external character
     * sequence, its string is parsed as a concise name and the ids of that
     * name are returned.
     *
     * @param rootId of the act
     * @param fieldName the field to fetch
     * @param required throw exception if no content is found
     * @return the content ids, or null if no content is found
     *
     * @throws ConciseException exception to be handled by the interpreter
     * @throws ExecutionException if the content is missing and required
     */
    public int[] getContentId(int rootId, String fieldName, boolean required) throws ConciseException, ExecutionException
    {
        // Fetched with required false, so a missing variable falls back to the raw entry of the
        // field. required is checked only once both lookups fail.
        VarConst vc = fetchVarConst(rootId, fieldName, false);
        Integer contentId = null;
        if(vc != null)
        {
            contentId = vc.getContentId();
        }
        else
        {
            contentId = sess.getEntry(rootId, fieldName);
        }
        if(contentId != null)
        {
            // A character-sequence external is parsed as a name and can yield several ids. Any
            // other content yields a one-element array.
            if(sess.isExternal(contentId) &&
                   sess.getExternal(contentId) instanceof ExternalCharSequence)
            {
                Name name = Name.parse((sess.getExternal(contentId)).toString());
                return name.getNameIds(sess);
            }
            return new int[]{contentId};
        }
        if(required)
        {
            String s = fieldName != null ? "."+fieldName : "";
            throw new ExecutionException(rootId, "entry content is missing in '"+
                                         sess.getDetailedString(rootId)+s+"'");
        }
        return null;
    }

    /**
     * Executes the act with the given root id together with all the actions
     * it spawns. If a console is given, the execution log is written into it.
     *
     * @param rootId the root identifier of the act to execute
     * @param c the console for the debug output, or null
     *
     * @return result of the execution, including an exception if one occurred
     */
    public ExecutionResult execute(int rootId, Console c)
    {
        // The pending actions form a LIFO stack. Control actions are handled inline and never
        // reach an elementary act. Every error ends the loop with break, and the cleanup below
        // runs in all cases.
        boolean debug = (c != null);
        ExecutionResult results = new ExecutionResult(rootId);
        Stack<ExecutionAction> nextActions = new Stack<ExecutionAction>();
        Supervisor supervisor = new Supervisor(sess);

        nextActions.add(new ExecuteActAction(rootId));
        while(!nextActions.isEmpty())
        {
            ExecutionAction currAction = nextActions.pop();
            int actRootId = currAction.getActRootId();

            //check for special actions that we must manage
            //when we break with error, we generate a result to assigned to the
            //action and then finish the loop
            if(currAction instanceof JumpAction)
            {
                JumpAction act = (JumpAction)currAction;
                try
                {
                    // The check pops the pending actions up to the nearest LeaveLocalAction, so
                    // the rest of the current level is discarded before the target is pushed.
                    checkJumpAdress(act.getNextActRootId(), rootId, nextActions, supervisor);
                    nextActions.add(new ExecuteActAction(act.getNextActRootId()));
                    results.add(new ElementaryActReturn(
                                    act, "jumping to #"+act.getNextActRootId()));
                    continue;
                }
                catch(ExecutionException ex)
                {
                    results.add(new ElementaryActReturn(act, "", ex));
                    results.setException(ex);
                    break;
                }
            }
            else if(currAction instanceof ReturnAction)
            {
                //search the nextActions until a LeaveLocalAction is found
                while(!nextActions.isEmpty())
                {
                    // Pending actions are dropped, but the LeaveLocalAction stays on the stack, so
                    // the next iteration closes the call's environment. If none is found, the
                    // whole program has returned.
                    if(nextActions.peek() instanceof LeaveLocalAction)
                    {
                        results.add(new ElementaryActReturn(
                                      currAction, "returning from the call #"+
                                         nextActions.peek().getActRootId()));
                        break;
                    }
                    // a supervise block that is left also leaves the supervisor
                    if(nextActions.pop() instanceof EndSuperviseAction)
                        supervisor.removeLastSuperviseAction();
                }
                if(nextActions.isEmpty())
                {
                    results.add(new ElementaryActReturn(
                                        currAction, "return the command to the user"));
                }
                continue;
            }
            else if(currAction instanceof LeaveLocalAction)
            {
                LocalEnvironment le = leaveLocalEnv();
                results.add(new ElementaryActReturn(currAction, "local environment destroyed", le));
                continue;
            }
            else if(currAction instanceof StartSuperviseAction)
            {
                StartSuperviseAction act = (StartSuperviseAction)currAction;
                supervisor.addSuperviseAction(act);
                //we must also push the end supervise action
                nextActions.push(new EndSuperviseAction(actRootId));
                nextActions.push(new ExecuteActAction(act.getDoRootId()));
                continue;
            }
            else if(currAction instanceof EndSuperviseAction)
            {
                // Closes the last registered supervise action, which relies on supervise blocks
                // being nested.
                StartSuperviseAction sa = supervisor.removeLastSuperviseAction();
                results.add(new ElementaryActReturn(
                                currAction, "supervising of #"+sa.getActRootId()+" finised"));
                continue;
            }
            else if(currAction instanceof StartSuperviseDialogAction)
            {
                StartSuperviseDialogAction ssda = (StartSuperviseDialogAction)currAction;

                //add the dialog as next actions
                StartSuperviseAction ssa;
                if(ssda.getSuperviseActionRootId() != null)
                {
                    ssa = supervisor.getSuperviseAction(ssda.getSuperviseActionRootId());
                }
                else
                {
                    ssa = supervisor.getLastSuperviseAction();
                }

                Integer dialogRootId = ssa.getDialogRootId();
                if(dialogRootId != null)
                {
                    Integer returnRootId = null;
                    if(ssda.getReturnVar() != null)
                    {
                        returnRootId = ssda.getReturnVar().getContentId();
                    }

                    //set that we are in dialog, so we don't get it again
                    //in the loop
                    supervisor.setWorking(true);
                    nextActions.push(new EndSuperviseDialogAction(ssda.getActRootId(),
                                                                  ssda.getMessage(),
                                                                  returnRootId,
                                                                  ssda.isTimeout()));
                    nextActions.push(new ExecuteActAction(dialogRootId));
                    continue;
                }
                ExecutionException noDialogEx = new ExecutionException(ssda.getActRootId(),
                           ssda.getMessage()+", no dialog found in the supervising act");
                results.add(new ElementaryActReturn(ssda, "", noDialogEx));
                results.setException(noDialogEx);
                break;
            }
            else if(currAction instanceof ResumeAction)
            {
                //search the nextActions until an EndSuperviseDialogAction is found
                while(!nextActions.isEmpty())
                {
                    if(nextActions.peek() instanceof EndSuperviseDialogAction)
                    {
                        //demark it to return to the parent supervise act
                        ((EndSuperviseDialogAction)nextActions.peek()).setToReturn(true);
                        break;
                    }
                    nextActions.pop();
                }
                if(nextActions.isEmpty())
                {
                    results.add(new ElementaryActReturn(currAction, "return the command to the user"));
                }
                continue;
            }
            else if(currAction instanceof EndSuperviseDialogAction)
            {
                EndSuperviseDialogAction sa = (EndSuperviseDialogAction)currAction;
                supervisor.setWorking(false);
                // Without a preceding resume, toReturn is false and execution stops with an error.
                // With a return target a jump is queued; otherwise the supervised act's pending
                // actions simply continue.
                if(sa.toReturn())
                {
                    String message = "";
                    //we must move on to either the return point or to the
                    //parent supervise act
                    if(sa.getReturnRootId() != null)
                    {
                        nextActions.add(new JumpAction(actRootId, sa.getReturnRootId().intValue()));
                        message = "supervisor dialog finished, jumping to return target";
                    }
                    else
                    {
                        message = "supervisor dialog finished, resuming the supervised act";
                    }
                    results.add(new ElementaryActReturn(sa, message));
                    continue;
                }
                ExecutionException unresolvedEx = new ExecutionException(
                                    sa.getActRootId(),"the supervisor could not resolve the problem:" + sa.getMessage());
                results.add(new ElementaryActReturn(sa, "", unresolvedEx));
                results.setException(unresolvedEx);
                break;
            }
            
            
            //look up the registered elementary act for the act type
            Integer actId = sess.getTypeId(actRootId);

            // An act with no type or an unregistered type stops execution.
            if(actId == null || !ElementaryActRegistry.containsElementaryAct(actId))
            {
                ExecutionException ex;
                if(actId != null)
                    ex = new ExecutionException(actRootId, "'"+sess.getName(actId)+"' is not a valid act type");
                else
                    ex = new ExecutionException(actRootId, "has no type");

                results.setException(ex);
                results.add(new ElementaryActReturn(new ExecuteActAction(actRootId), "", ex));
                break;
            }
            
            //we must execute an elementary act
            ElementaryAct act = ElementaryActRegistry.getElementaryAct(actId);
            
            ElementaryActReturn ret = act.execute(sess, currAction, this, debug);
            if(ret.hasError())
            {
                Exception ex = ret.getException();
                // Other exceptions are wrapped with their stack trace kept, so results only ever
                // hold an ExecutionException.
                if(!(ex instanceof ExecutionException))
                {
                    ExecutionException ee = new ExecutionException(actRootId, ex.getMessage());
                    ee.setStackTrace(ex.getStackTrace());
                    ex = ee;
                    ret.setException(ex);
                }
                results.setException((ExecutionException)ex);
                results.add(ret);
                break;
            }

            //if the action is not silent, increase the number of operations
            //executed for all the supervise actions
            if(!ret.isSilent())
            {
                supervisor.nextOperation();
                //we add the return only if it is not silent
                results.add(ret);
            }

            ExecutionAction[] next = ret.getNextActions();
            //since we want to execute the next actions in
            //the order as they are reported, we must push them
            //in the reverse order.
            for(int i=next.length-1;i>=0;i--)
            {
                nextActions.push(next[i]);
            }

            //check the supervising actions whether they have reached timeout
            //on their operations
            StartSuperviseAction ssa = supervisor.getNextTimedOutAction();
            if(ssa != null)
            {
                StartSuperviseDialogAction ssad = new StartSuperviseDialogAction(ssa,
                                                 "Timeout of "+ssa.getTimeout(sess)+" operations reached");
                nextActions.add(ssad);
            }
        }

        //clear the remaining actions, destroying the local environments
        //that are still open
        while(!nextActions.isEmpty())
        {
            // After a break, open local environments are still popped, so the environment stack
            // matches the actions left. All other actions are discarded.
            ExecutionAction currAction = nextActions.pop();
            if(currAction instanceof LeaveLocalAction)
            {
                results.add(new ElementaryActReturn(currAction,
                                           "Local environment destroyed",
                                            leaveLocalEnv()));
            }
        }
        //report the final state of the environment
        results.add(new ElementaryActReturn(new ExecuteActAction(rootId),
                                            "Code finised", this));

        if(debug && c != null)
        {
            // Indentation grows by two spaces after a return that entered a local environment and
            // shrinks at its LeaveLocalAction. Two nested calls give four spaces.
            String space = "";
            for(ElementaryActReturn ret : results.getResults())
            {
                if(ret.getAction() instanceof LeaveLocalAction)
                    space = space.substring(0, space.length() -2);
                c.append(ret.getFullMessageString(sess, space));
                if(ret.hasEnteredLocal())
                    space += "  ";
            }
        }

        return results;
    }

    /**
     * We cannot allow jump into another level, where jump is not allowed.
     * In order to check whether the jump is correct, the pending actions up to
     * the next leave of a local environment are cancelled, and the children
     * of the 'do' elementary act that spawned them are scanned. Only children
     * upto next 'do' (elementary act do) are considered, because should there
     * be any, a local environment is created for each of it, which means that
     * jump will automatically be invalid.
     * 
     * @throws ExecutionException if the jump from an unallowable level is
     *         requested
     */
    private void checkJumpAdress(int jumpTargetId, int superRootId, Stack<ExecutionAction> nextActions, Supervisor supervisor) throws ExecutionException
    {
        //search the nextActions until a LeaveLocalAction is found in order
        //to find the root id of the ela that spawned all actions in the queue
        while(!nextActions.isEmpty())
        {
            if(nextActions.peek() instanceof LeaveLocalAction)
            {
                superRootId = nextActions.peek().getActRootId();
                superRootId = Call.getDoRootId(sess, superRootId);
                break;
            }
            // a supervise block that is left also leaves the supervisor
            if(nextActions.pop() instanceof EndSuperviseAction)
                supervisor.removeLastSuperviseAction();
        }

        // Jumping to the root of the current level itself is always allowed.
        if(superRootId == jumpTargetId)
        {
            //special case would be to jump at the 'do' that is the root
            //of the current action in focus.
            return;
        }

        // Depth-first walk that descends only into children of type 271. The processed set stops
        // revisiting acts reachable by more than one path.
        TreeSet<Integer> processed = new TreeSet<Integer>();
        Stack<Integer> st = new Stack<Integer>();

        st.push(superRootId);
        while(!st.isEmpty())
        {
            int currentId = st.pop();
            //don't process already processed children
            if(processed.contains(currentId))
                continue;
            processed.add(currentId);

            //check the type of the current act
            Integer currentTypeId = sess.getTypeId(currentId);
            if(currentTypeId == null)
            {
                throw new ExecutionException(currentId, "Act without type found!");
            }
            
            for(SimpleSem childSem : sess.getChildrenExcludingType(currentId))
            {
                int childEntryId = childSem.getEntry();
                Integer childTypeId = sess.getTypeId(childEntryId);
                
                // A matching child is accepted only if its type is 271. Any other type fails
                // immediately, without searching further.
                if(childEntryId == jumpTargetId)
                {
                    //we found it
                    if(childTypeId != null && childTypeId == 271)
                    {
                        //the jump can be used on the next level
                        return;
                    }
                    throw new ExecutionException(
                            childEntryId,
                            "jump target must be a 'do' act, but the act '"+(childTypeId != null ? sess.getName(childTypeId) : "")+"' was found");
                }

                if(childTypeId != null && childTypeId == 271)
                {
                    //push the id and continue processing it
                    st.push(childEntryId);
                }
            }
        }
        //we did not find the jump target
        throw new ExecutionException(jumpTargetId, "the jump target cannot be located, "+
                                "probably it is located in different local environment " +
                                "layer, which is not allowed");
    }
}
