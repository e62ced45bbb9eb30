/*
 * Expression registered under 225 whose contents print between "&{" and "&}".
 */
package concise.types.usage.expressions;

import concise.types.usage.UsageTokenRegistry;

public class Anytimes extends RegExpr {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(Anytimes.class, 225);

	@Override
	public String toString() { return new StringBuilder().append("&{").append(super.toString()).append('&').append('}').toString(); }

}
