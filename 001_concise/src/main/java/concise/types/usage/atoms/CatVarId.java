/*
 * Categorical variable token registered under 23, printed with a "#=" prefix before its name.
 */
package concise.types.usage.atoms;

import concise.types.usage.UsageTokenRegistry;

public class CatVarId extends CatVar {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(CatVarId.class, 23);
	
	public CatVarId() { super(); }
	public CatVarId(String name) { super(name); }

	@Override
	public String toString() { return "#=" + getName(); }

}
