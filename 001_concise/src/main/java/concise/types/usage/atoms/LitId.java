/*
 * Literal token registered under 33 whose printed form wraps the data's text between "&=&(" and
 * "&)".
 */
package concise.types.usage.atoms;

import concise.external.External;
import concise.types.usage.UsageTokenRegistry;

public class LitId extends Literal {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(LitId.class, 33);
	
	public LitId() { super(); }
	public LitId(char c) { super(c); }
	public LitId(int i) { super(i); }
	public LitId(double d) { super(d); }
	public LitId(External data) { super(data); }
	public LitId(String s) { super(s); }

	@Override
	public String toString() { return new StringBuilder().append("&=&(").append(getData().toString()).append('&').append(')').toString(); }

}
