/*
 * Expression registered under 223 whose contents print between "&[" and "&]".
 */
package concise.types.usage.expressions;

import concise.types.usage.UsageTokenRegistry;

public class Optional extends RegExpr {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(Optional.class, 223);

	@Override
	public String toString() { return new StringBuilder().append("&[").append(super.toString()).append('&').append(']').toString(); }

}
