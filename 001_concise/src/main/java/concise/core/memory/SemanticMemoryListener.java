package concise.core.memory;

/**
 * Listener for changes of a semantic memory.
 */
public interface SemanticMemoryListener {

    /** main structure was reloaded */
    public void memoryReloaded(SemanticMemoryEvent sme);    
    /** main structure was saved */
    public void memorySaved(SemanticMemoryEvent sme);    
    /** semantic node added to main structure */
    public void semAdded(SemanticMemoryEvent sme);    
    /** semantic node removed from main structure */
    public void semRemoved(SemanticMemoryEvent sme);
    
}
