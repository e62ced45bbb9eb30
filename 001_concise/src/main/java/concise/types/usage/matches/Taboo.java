/*
 * Pattern match case registered as 230 when the class is initialized, shown with the character 'T'
 * before its pattern.
 */
package concise.types.usage.matches;

import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenRegistry;
import concise.types.usage.expressions.RegExpr;

public class Taboo extends PatternMatch {
  public static final boolean ISREGISTERED = UsageTokenRegistry.register(Taboo.class, 230);

  public Taboo(){
    super();
  }
  public Taboo(RegExpr pattern, UsageToken data){
    super(pattern, data);
  }
  protected char getToken(){
    return 'T';
  }
}
