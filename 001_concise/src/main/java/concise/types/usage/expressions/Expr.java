/*
 * Base for expression tokens: token arrays built with a joiner name id and an optional data name
 * id.
 */
package concise.types.usage.expressions;

import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenArray;

public abstract class Expr extends UsageTokenArray<UsageToken> {
	
	public Expr(int joinerNameId) { super(joinerNameId, null); }
	public Expr(int joinerNameId, int dataNameId) { super(joinerNameId, dataNameId); }

}
