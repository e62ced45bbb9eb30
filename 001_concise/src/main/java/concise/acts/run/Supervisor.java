package concise.acts.run;

import concise.acts.run.action.StartSuperviseAction;
import concise.session.Session;

import tools.classes.IndexedTreeMap;

/**
 * Keeps track of the supervise actions that are active during an execution
 * and reports the ones that have reached their timeout.
 */
public class Supervisor
{
    private Session sess;
    /**
     * Keyed by the act root id, so registering the same act again replaces the earlier entry.
     */
    private IndexedTreeMap<Integer, StartSuperviseAction> actions;
    private boolean working;

    public Supervisor(Session sess)
    {
        this.sess = sess;
        this.actions = new IndexedTreeMap<Integer, StartSuperviseAction>();
        this.working = false;
    }

    public void addSuperviseAction(StartSuperviseAction sa)
    {
        actions.put(sa.getActRootId(), sa);
    }

    public StartSuperviseAction getSuperviseAction(int rootId)
    {
        return actions.get(rootId);
    }

    public StartSuperviseAction getLastSuperviseAction()
    {
        return actions.getLastValue();
    }

    public StartSuperviseAction removeLastSuperviseAction()
    {
        return actions.remove(actions.size()-1);
    }

    /**
     * Should be used after an operation of the supervised act is finished.
     * Increases the number of operations of every active supervise action.
     */
    public void nextOperation()
    {
        // Every active supervise action counts the operation, so nested supervisors advance
        // together.
        for(StartSuperviseAction sa : actions.values())
        {
            sa.nextOp();
        }
    }

    public boolean isWorking()
    {
        return working;
    }

    public void setWorking(boolean working)
    {
        this.working = working;
    }

    /**
     * Gets the action that has reached its timeout
     * @return null if no action has reached its timeout or a dialog is
     *         running, otherwise the action that has reached its timeout
     */
    public StartSuperviseAction getNextTimedOutAction()
    {
        // No timeout is reported while a dialog runs. Otherwise the first timed-out action in map
        // order is returned, and the others wait for later calls.
        if(!working)
        {
            for(StartSuperviseAction sa : actions.values())
            {
                if(sa.isTimedOut(sess))
                    return sa;
            }
        }
        return null;
    }
}
