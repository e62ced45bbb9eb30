/*
 * Keeps a scope's local variables in the inherited store and its static variables in a name-keyed
 * map, and mirrors each variable into session memory. Locals are recorded under a node below
 * rootId, and statics under a STATICVARS node below funRootId. add sends a variable to one store
 * or the other by isStatic. hasVariable and getVariable look in the locals first and fall back to
 * the statics.
 */
package concise.acts.run;

import concise.acts.core.Variable;
import concise.core.ConciseException;
import concise.core.memory.SemTemplate;
import concise.session.Session;

import java.util.Iterator;
import java.util.TreeMap;

public class LocalEnvironment extends AbstractEnvironment
{
    private static final String STATICVARS = "staticVars(English,ElementaryActs)";
    private Integer localVarsRootId;
    private Integer funRootId;
    private TreeMap<String,Variable> staticVars;

    public LocalEnvironment(Session sess, int rootId, int funRootId)
    {
        super(sess, rootId);
        this.funRootId = funRootId;
        this.staticVars = new TreeMap<String,Variable>();
        // Links this environment's root to funRootId in session memory.
        sess.addSem(rootId, 295, funRootId);
    }

    @Override
    public void clear()
    {
        super.clear();
        staticVars = new TreeMap<String,Variable>();
    }

    public Integer getFunRootId() {
        return funRootId;
    }

    @Override
    public Variable add(Variable var) throws ConciseException {
        return add(var, false);
    }

    public Variable add(Variable var, boolean noCopy) throws ConciseException {
        if(var.isStatic())
        {
            return addStatic(var);
        }
        return addLocal(var, noCopy);
    }

    public Variable addLocal(Variable var) throws ConciseException
    {
        return addLocal(var, false);
    }

    public Variable addLocal(Variable var, boolean noCopy) throws ConciseException
    {
        String varName = var.getName();
        // An existing local of the same name is reused, so adding "x" twice updates one Variable's
        // category and content in place. With noCopy, a new name stores the caller's object itself
        // instead of a fresh copy.
        Variable v = super.getVariable(varName);
        if(v == null)
        {
            if(noCopy)
                v = var;
            else
                v = new Variable(sess, varName);
        }
        v.setCategoryId(var.getCategoryId());
        v.copyContent(var);


        // The locals node is created lazily on the first local add, so an environment without
        // locals writes none.
        if(localVarsRootId == null)
        {
            localVarsRootId = sess.addTypedSem(rootId, 292, 288);
        }

        //add into session the entry with the variable.
        Integer oldVarId = sess.getEntry(localVarsRootId, varName);
        // The memory entry is rewritten only when it is missing or points at a different variable
        // root.
        if(oldVarId == null || !oldVarId.equals(v.getRootId()))
        {
            sess.addSem(new SemTemplate(localVarsRootId, varName, v.getRootId()));
        }

        return super.add(v);
    }

    public Variable addStatic(Variable v) throws ConciseException
    {
        String varName = v.getName();
        // The first static registered under a name is kept; later adds of that name return it
        // unchanged and copy no content.
        if(staticVars.containsKey(varName))
        {
            return staticVars.get(varName);
        }

        // Hanging the STATICVARS node off funRootId, not rootId, lets later environments with the
        // same funRootId find it again.
        Integer staticRootId = sess.getEntry(funRootId, STATICVARS);
        if(staticRootId == null)
        {
            staticRootId = sess.getNextFreeObjectId();
            sess.addSem(new SemTemplate(funRootId, STATICVARS, staticRootId));
        }

        Integer varRootId = sess.getEntry(staticRootId, varName);
        if(varRootId == null ||
           !varRootId.equals(v.getRootId()))
        {
            sess.addSem(new SemTemplate(staticRootId, varName, v.getRootId()));
        }

        staticVars.put(varName, v);
        return v;
    }

    
    @Override
    public boolean hasVariable(String name)
    {
        // Locals shadow statics of the same name.
        boolean found = super.hasVariable(name);
        if(!found)
        {
            return staticVars.containsKey(name);
        }
        return true;
    }

    @Override
    public Variable getVariable(String name)
    {
        Variable var = super.getVariable(name);
        if(var == null)
        {
            return staticVars.get(name);
        }
        return var;
    }

    @Override
    public String toString()
    {
        return toString("");
    }

    @Override
    public String toString(String shift)
    {
        StringBuilder sb = new StringBuilder(super.toString(shift));
        sb.append("\n").append(shift)
          .append(" Static Variables:\n");
        Iterator<Variable> it = staticVars.values().iterator();
        while(it.hasNext())
        {
            sb.append(shift).append("  <").append(it.next()).append(">");
            // Separators go between entries only, so no trailing comma is written.
            if(it.hasNext())
                sb.append(",\n");
        }
        return sb.toString();
    }
}
