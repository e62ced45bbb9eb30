/*
 * Describes a declared variable or constant slot by its required category alone, without any
 * content; a null category means none is required. fetchVarConstInfo resolves the entry a field
 * points to and hands off to ConstInfo or VarInfo by kind.
 */
package concise.acts.core;

import concise.core.ConciseException;
import concise.session.Session;

public class VarConstInfo {
    protected static final String REQUIREMENT = "requirement(English,ElementaryActs)";    
    protected Session sess;
    private Integer reqCategoryId;
    
    
    public VarConstInfo(Session sess){
        this(sess,null);
    }
    
    public VarConstInfo(Session sess, Integer reqCategoryId){
        this.sess=sess;
        this.reqCategoryId=reqCategoryId;
    }
    
    
    public Integer getReqCategoryId(){
        return reqCategoryId;
    }
    
    protected void setReqCategoryId(Integer reqCategoryId){
        this.reqCategoryId=reqCategoryId;
    }
    
    /**
     * Returns null when the field has no entry. fail is passed on unchanged to the subclass fetch.
     */
    public static VarConstInfo fetchVarConstInfo(Session sess, int rootId, String fieldName, boolean fail)throws ConciseException{
        Integer entryId = sess.getEntryId(rootId,fieldName,fail);
        if(entryId!=null){
            if(ConstInfo.isConstInfo(sess,entryId)){
                return ConstInfo.fetchConstInfo(sess,rootId,fieldName,fail);
            }else{
                return VarInfo.fetchVarInfo(sess,rootId,fieldName,fail);
            }
        }
        return null;
    }
}
