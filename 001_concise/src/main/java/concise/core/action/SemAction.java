package concise.core.action;

import concise.core.memory.SemTemplate;
import concise.core.memory.SemanticMemory;
import concise.core.memory.SimpleSem;
import concise.session.Session;

/**
 * SemAction is the basic class used for actions. When you do() SemAction it creates
 * the sem <b>sem</b>...<br>
 * ..it can also contain "old" sem, needed for action of overwrite type, for example when you
 * modify a label which previously have to be removed
 * 
 */
public class SemAction extends Action{
    
    private SemTemplate sem;
    private SimpleSem oldSem;
    private boolean remove;

    /**
     * <b>sem parameter is of class SemTemplate...<br>
     * *it would be easier to use class SimpleSem but you MUST write handle, field
     * and entry names (instead of decorations) then it's easier to use SemTemplates</b>
     *
     * @param sem :[SemTemplate]
     * @param remove :[boolean] true if the sem is to be removed
     */
    public SemAction(SemTemplate sem, boolean remove){
        this.sem = sem;
        this.remove = remove;
    }

    /**
     * it contain both old and new sem: useful for example with label edit

     * @param sem
     * @param oldSem
     */
    public SemAction(SemTemplate sem, SimpleSem oldSem){
        this.sem = sem;
        this.remove = false;
        this.oldSem = oldSem;
    }

    public boolean toRemove(){
        return remove;
    }

    public SemTemplate getSemTemplate(){
        return sem;
    }

    /**
     * The old sem is only used when the removing branch runs, where it is put back.
     */
    public void addOldSem(SimpleSem oldSem){
        this.oldSem = oldSem;
    }

    public SimpleSem getOldSem(){
        return oldSem;
    }

    @Override
    public void exec(Session s){
        doit(s.getSemanticMemory(), remove);
    }

    @Override
    public void undo(Session s){
        // Undo runs the opposite operation to exec, so undoing an add removes it, and undoing a
        // removal adds it again.
        doit(s.getSemanticMemory(), !remove);
    }

    private void doit(SemanticMemory sm, boolean rem){
        // When removing, the new sem is taken out and oldSem, if set, is put back. So undoing an
        // add built with an old sem restores the previous sem.
        if (rem){
            sm.remove(getSemTemplate().getSem());
            SimpleSem oldsem = getOldSem();
            if (oldsem != null)
                sm.add(oldsem);
        }
        else{
            sm.add(getSemTemplate().getSem());
        }
    }

    @Override
    public String toString() {
        // Prefix R: marks a removal and A: marks an addition.
        return (remove? "R:" : "A:") + sem.toString();
    }
}
