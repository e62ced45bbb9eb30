/*
 * Expression registered under 226 whose contents print between "&<" and "&>".
 */
package concise.types.usage.expressions;

import concise.types.usage.UsageTokenRegistry;

public class Multiple extends RegExpr {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(Multiple.class, 226);

	@Override
	public String toString() { return new StringBuilder().append("&<").append(super.toString()).append('&').append('>').toString(); }

}
