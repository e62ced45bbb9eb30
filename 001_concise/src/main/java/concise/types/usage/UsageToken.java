/*
 * Base type for the nodes of a usage definition, each of which can write itself into a session
 * with add and read itself back with get. rootId remembers the session node where the token was
 * stored. The connectToExisting helpers decide whether to link to that node, reuse a node already
 * under the parent's field, or create a new one. setType tags the node with the class id that
 * UsageTokenRegistry holds for the concrete class.
 */
package concise.types.usage;

import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.session.Session;
import concise.types.TypeException;

public abstract class UsageToken{
    
    private Integer rootId;

    public Integer getRootId() {
        return rootId;
    }

    public void setRootId(Integer rootId) {
        this.rootId = rootId;
    }

    
    public abstract String toString();
    public abstract Integer add(Session sess, int rootId, Integer fieldId) throws TypeException; //returns rootId for the object added/connected or null if was already added
    public abstract void get(Session sess, int rootId) throws UsageException;
    
    /**
     * Ids of zero or below are skipped, so such a node receives no type.
     */
    protected void setType(Session sess, int rootId)throws TypeException {
        if(rootId > 0) {
            sess.setType(rootId, UsageTokenRegistry.getClassId(getClass()));
        }
    }
    
    /**
     * With a field given, a token that already has a rootId is only linked again under
     * rootId/fieldId, and null tells the caller nothing new was written. Otherwise the sem at
     * rootId/fieldId is reused, or created holding the External value, and its entry becomes
     * this.rootId and is typed. Without a field the token takes the parent's id as its own.
     */
    protected Integer connectToExisting(Session sess, int rootId, Integer fieldId, External ex) throws TypeException {
        if(fieldId != null) {
            if(this.rootId != null) {
                sess.addSem(new SemTemplate(rootId, fieldId, this.rootId));
                return null;
            }
            Sem s = sess.getSem(rootId, fieldId);
            if(s == null) {
                s = sess.addSem(new SemTemplate(rootId, fieldId, ex));
            }
            this.rootId = s.getEntry();
            setType(sess, this.rootId);
            return this.rootId;
        } else {
            this.rootId = rootId;
        }
        return rootId;
    }
    
    /**
     * Works like the External variant, except that a newly created sem points at entryId.
     */
    protected Integer connectToExisting(Session sess, int rootId, Integer fieldId, int entryId) throws TypeException {
        if(fieldId != null) {
            if(this.rootId != null) {
                sess.addSem(rootId, fieldId, this.rootId);
                return null;
            }
            SimpleSem s = sess.getSem(rootId, fieldId);
            if(s == null) {
                s = sess.addSem(rootId, fieldId, entryId);
            }
            this.rootId = s.getEntry();
            setType(sess, this.rootId);
            return this.rootId;
        } else {
            this.rootId = rootId;
        }
        return rootId;
    }
    
}
