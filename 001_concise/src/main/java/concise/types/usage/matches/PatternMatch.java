/*
 * Adds a RegExpr pattern to the data of MatchCase, stored under field 232 of the same object. Both
 * add and get run the MatchCase step first and then the pattern step, so data and pattern share
 * one object id.
 */
package concise.types.usage.matches;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.UsageException;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenRegistry;
import concise.types.usage.expressions.RegExpr;

public abstract class PatternMatch extends MatchCase {
  
  private RegExpr pattern;
  
  /**
   * The implicit MatchCase constructor still leaves an empty data list; only the pattern is null.
   */
  public PatternMatch(){
    pattern = null;
  }
  public PatternMatch(RegExpr pattern, UsageToken data){
    super(data);
    this.pattern = pattern;
  }
  public void setPattern(RegExpr pattern){
    this.pattern = pattern;
  }
  public RegExpr getPattern(){
    return pattern;
  }
  public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
    Integer id = super.add(sess, rootId, fieldId);
    if (id!=null && pattern!=null)
      pattern.add(sess, id.intValue(), Integer.valueOf(232));
    return id;
  }
  public void get(Session sess, int rootId) throws UsageException {
    super.get(sess, rootId);
    SimpleSem s;
    s = sess.getSem(rootId, 232);
    if (s!=null){
      try{
        // The entry's type id must map to a RegExpr subclass in the registry, or the cast fails.
        pattern = (RegExpr)UsageTokenRegistry.getInstance(sess.getTypeId(s.getEntry()).intValue());
        // 'get' the pattern part here:
        pattern.get(sess, s.getEntry());
      }
      catch (InstantiationException ex) {
        throw new UsageException("Error creating the data of type '"+sess.getString(s.getField())+"' in '"+getClass().getSimpleName()+"', cause:"+ex.toString());
      }
    }
    setRootId(rootId);
  }
  public String toString(){
    // For a Taboo this gives the data text, then '&' and 'T', then the pattern text, or nothing
    // after the 'T' when the pattern is null.
    return super.toString()+'&'+getToken()+(pattern != null ? pattern.toString() : "");
  }
}
