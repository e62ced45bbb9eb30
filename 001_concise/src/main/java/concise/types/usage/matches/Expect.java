/*
 * Pattern match case that registers itself as 229 on class initialization and marks its pattern
 * with the character 'E' in toString.
 */
package concise.types.usage.matches;

import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenRegistry;
import concise.types.usage.expressions.RegExpr;

public class Expect extends PatternMatch {
  public static final boolean ISREGISTERED = UsageTokenRegistry.register(Expect.class, 229);

  public Expect(){
    super();
  }
  public Expect(RegExpr pattern, UsageToken data){
    super(pattern, data);
  }
  protected char getToken(){
    return 'E';
  }
}
