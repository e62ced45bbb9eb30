/*
 * Base for match cases whose data part is a list of usage tokens. add writes the case as a new
 * session object and hangs the data under field 81 of it; get reads that field back and rebuilds
 * the list, so both must use the same field number. Subclasses supply the token character for
 * their text form.
 */
package concise.types.usage.matches;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.TypeException;
import concise.types.usage.UsageException;
import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.UsageTokenRegistry;

public abstract class MatchCase extends UsageToken {
  
  private UsageTokenArray<UsageToken> data;
    
  public MatchCase(){
    this(null);
  }
  public MatchCase(UsageToken data){
    // A token list is kept as the same object rather than copied, and any other single token is
    // wrapped in a fresh list, so data is never null after construction.
    if (data==null)
      this.data = new UsageTokenArray<UsageToken>();
    else if (data instanceof UsageTokenArray)
        this.data = (UsageTokenArray)data;
    else{
      this.data = new UsageTokenArray<UsageToken>();
      this.data.add(data);
    }
  }
  public UsageTokenArray<UsageToken> getData(){
    return data;
  }
  public Integer add(Session sess, int rootId, Integer fieldId) throws TypeException {
    // The new object takes the next free object id; when connectToExisting gives null, no data is
    // stored.
    Integer id = connectToExisting(sess, rootId, fieldId, sess.getNextFreeObjectId());
    if (id!=null && data!=null)
      data.add(sess, id.intValue(), Integer.valueOf(81));
    return id;
  }

  public void get(Session sess, int rootId) throws UsageException {
    UsageToken dataToken;
    SimpleSem s;
    s = sess.getSem(rootId, 81);
    // Without a field 81 entry, data keeps what it held before and only the root id is set.
    if (s!=null){
      int entry = s.getEntry();
      try{
        // 'get' the data part here:
        dataToken = UsageTokenRegistry.getInstance(sess.getTypeId(entry).intValue());
      }
      catch (InstantiationException e){
        throw new UsageException("failed to instantiate usage token type for match case");
      }
      if (dataToken==null)
        throw new UsageException("failed to instantiate usage token type for match case");
      dataToken.get(sess, entry);
      // A single loaded token is wrapped so data is a list either way, as in the constructor.
      if (dataToken instanceof UsageTokenArray)
        data = (UsageTokenArray)dataToken;
      else{
        data = new UsageTokenArray<UsageToken>();
        data.add(dataToken);
      }
    }
    setRootId(rootId);
  }
  public String toString(){
    return data.toString();
  }
  protected abstract char getToken();
}
