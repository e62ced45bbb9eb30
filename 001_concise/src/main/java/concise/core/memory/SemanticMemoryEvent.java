package concise.core.memory;

import java.util.EventObject;

/**
 * A slim-line message for a semantic memory event. It carries the affected
 * sem, or null for events concerning the whole memory.
 */
public class SemanticMemoryEvent extends EventObject {

    private static final long serialVersionUID=1L;
    
    /**
     * Null for save and reload events. For semAdded it is the same object that add later returns,
     * and its entry is changed when add replaces an old value.
     */
    private SimpleSem sem;
    
    public SemanticMemoryEvent(SemanticMemory source, SimpleSem sem) {
        super(source);
        this.sem=sem;
    }

    public SimpleSem getSem() {
        return sem;
    }
    

}
