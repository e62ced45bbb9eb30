/*
 * Holds one handle, field and entry triple; the superclass Sem keeps field and entry, and this
 * class adds the handle to the string form, the validity check, equality and hashing.
 */
package concise.core.memory;

/**
 * A simple semantic value. As a triple-reference, a set of three references are contained:
 * the handle, the field and the entry reference.  
 *                                             
 */
public class SimpleSem extends Sem {

    private int handle;

    public SimpleSem(int handle, int field, int entry) {
        super(field,entry);
        this.handle=handle;
    }

    @Override
    public String toString() {
        return getHandle()+"."+super.toString();
    }
    
    public int getHandle() {
        return handle;
    }
    
    @Override
    public int[] getHandles() {
        return new int[] {handle};
    }
    
    public void setHandle(int handle) {
        this.handle=handle;
    }

    @Override
    public boolean isValid() {
        // A handle of 0 makes the triple invalid, whatever the superclass check returns.
        return handle!=0 && super.isValid();
    }
    
    @Override
    public boolean equals(Object o) {        
        if (super.equals(o) && o instanceof SimpleSem)
            return ((SimpleSem)o).handle==handle;
        else
            return false;
    }

    @Override
    public int hashCode() {
    	int hash=7;
    	// Folds entry, field and handle in that order; for handle 2, field 3, entry 5 the result
    	// is ((7*17+5)*17+3)*17+2 = 35889.
    	hash=17*hash+getEntry();
    	hash=17*hash+getField();
    	hash=17*hash+handle;
    	return hash;
    }
    
}
