/*
 * Expression registered under 224 whose contents print between "&(" and "&)".
 */
package concise.types.usage.expressions;

import concise.types.usage.UsageTokenRegistry;

public class Once extends RegExpr {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(Once.class, 224);

	@Override
	public String toString() { return new StringBuilder().append("&(").append(super.toString()).append('&').append(')').toString(); }

}
