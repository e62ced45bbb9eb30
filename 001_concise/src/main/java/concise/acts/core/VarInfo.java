/*
 * Declared variable that adds a name id to the required category, both read from the name and
 * requirement fields of the entry a field points to.
 */
package concise.acts.core;

import concise.core.ConciseException;
import concise.session.Session;

public class VarInfo extends VarConstInfo {
    private static final String  NAME = "name(English,ElementaryActs)";
    private Integer nameId;
    
    public VarInfo(Session sess,int nameId,Integer reqCategoryId){
        super(sess,reqCategoryId);
        this.nameId=nameId;
    }
    
    protected void setNameId(int nameId){
        this.nameId=nameId;
    }
    
    public Integer getNameId(){
        return nameId;
    }
    
    /**
     * Names stored as externals are read as external strings; all others come through
     * sess.getName.
     */
    public String getName(){
        if(sess.isExternal(nameId)) return sess.getExternalString(nameId);       
        return sess.getName(nameId);        
    }
    
    public static boolean isVarInfo(Session sess,int rootId){
        return sess.getTypeId(rootId).intValue()==260;
    }
    
    /**
     * With fail set, a missing field or an entry without a name sem throws; otherwise both cases
     * return null. The category may be null and is kept as such.
     */
    public static VarInfo fetchVarInfo(Session sess, int rootId, String fieldName ,boolean fail)throws ConciseException{
        Integer entryId = sess.getEntryId(rootId,fieldName,fail);
        if(entryId!=null){
            
            Integer nameId = sess.getEntry(entryId,NAME);                        
            Integer catId=sess.getEntry(entryId,REQUIREMENT);
            
            if(fail&&nameId==null){
                throw new ConciseException("#"+rootId+": the target of the "+"field '"+fieldName+"' is not a valid variable");
            }                     
            return nameId==null?null:new VarInfo(sess,nameId,catId);
        }else
        if(fail){
            throw new ConciseException("#"+rootId+": the "+"field '"+fieldName+"' is missing");
        }
        return null;
    }
    
    @Override
    public String toString() {
        // Example: a category named int and the name x give 'int x'; without a category the result
        // is 'var x'.
        return (getReqCategoryId()!=null?sess.getName(getReqCategoryId()):"var")+" "+getName();
    }
}
