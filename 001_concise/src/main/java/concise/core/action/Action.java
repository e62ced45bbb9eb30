package concise.core.action;

import concise.session.Session;

/**
 * abstract representation of an action
 *
 */
public abstract class Action{
    

    /**
     * exec applies this action to the session and undo reverses it.
     */
    public abstract void undo(Session s);

    public abstract void exec(Session s);
}
