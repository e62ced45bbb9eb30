/*
 * Pattern match case registered with the usage token registry as 231 when the class is
 * initialized; its text form writes '^' before the pattern.
 */
package concise.types.usage.matches;

import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenRegistry;
import concise.types.usage.expressions.RegExpr;

public class Except extends PatternMatch {
  public static final boolean ISREGISTERED = UsageTokenRegistry.register(Except.class, 231);

  public Except(){
    super();
  }
  public Except(RegExpr pattern, UsageToken data){
    super(pattern, data);
  }
  protected char getToken(){
    return '^';
  }
}
