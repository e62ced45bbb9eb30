/*
 * Argument list of a function token: a token array joined under name id 138 with no data name id,
 * printed with a null separator.
 */
package concise.types.usage.atoms;

import concise.types.usage.UsageToken;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.UsageTokenRegistry;

public class FunArgs extends UsageTokenArray<UsageToken> {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(FunArgs.class, 28);

	public FunArgs() { super(138, null); }

	@Override
	public String toString() { return toString(null); }

}
