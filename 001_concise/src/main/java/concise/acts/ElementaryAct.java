/*
 * Base for elementary acts, each implementing execute against a session and runtime environment,
 * with static helpers shared by subclasses for following a path of ids through the session's sem
 * entries and for printing such a path.
 */
package concise.acts;

import concise.acts.run.ElementaryActReturn;
import concise.acts.run.RuntimeEnvironment;
import concise.acts.run.action.ExecutionAction;
import concise.core.memory.Sem;
import concise.session.Session;

public abstract class ElementaryAct {
    public abstract ElementaryActReturn execute(Session sess, ExecutionAction action, RuntimeEnvironment re, boolean debug);
    
    /**
     * Walks from semIds[0], following each next id from the current entry and adding a sem with a
     * fresh object id wherever none exists, so the whole path ends up created; returns the final
     * entry.
     */
    protected static int createTarget(Session sess, int[] semIds){
        int entry=semIds[0];
        for (int i=1;i<semIds.length;i++){
            Sem s=sess.getSem(entry, semIds[i]);
            if (s==null){
                s=sess.addSem(entry, semIds[i],sess.getNextFreeObjectId());
            }
            entry=s.getEntry();
        }
        return entry;
    }
    /**
     * Read-only counterpart of createTarget: returns null at the first missing link instead of
     * creating it.
     */
    protected static Integer findTarget(Session sess, int[] handleIds){
        Integer entry=handleIds[0];
        for (int i=1;i<handleIds.length;i++){
            entry=sess.getEntry(entry,handleIds[i]);
            if (entry==null){break;}
        }
        return entry;
    }
    protected static void printObjectIds(Session sess, StringBuilder message, int[] objectIds) {
        for (int i = 0; i < objectIds.length; i++) {
            message.append(sess.getDetailedString(objectIds[i]));
            if (i < objectIds.length - 1) {
                message.append(".");
            }
        }
    }
}
