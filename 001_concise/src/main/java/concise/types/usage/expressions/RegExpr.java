/*
 * Base expression whose tokens are joined under name id 138, as in FunArgs.
 */
package concise.types.usage.expressions;

public abstract class RegExpr extends Expr {
	
	public RegExpr() { super(138); }

}
