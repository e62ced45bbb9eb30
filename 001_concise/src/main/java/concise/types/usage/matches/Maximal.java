/*
 * Match case with data only and no pattern, registered as 228 on class initialization; toString
 * appends '&' and '+' to the data text.
 */
package concise.types.usage.matches;

import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenRegistry;

public class Maximal extends MatchCase {
  public static final boolean ISREGISTERED = UsageTokenRegistry.register(Maximal.class, 228);

  public Maximal(){
    super();
  }
  public Maximal(UsageToken data){
    super(data);
  }
  public String toString(){
    return super.toString()+'&'+'+';
  }
  @Override
  protected char getToken() {
    return '+';
  }
}
