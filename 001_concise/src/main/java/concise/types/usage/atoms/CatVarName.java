/*
 * Categorical variable token registered under 24, printed with a "#>" prefix before its name.
 */
package concise.types.usage.atoms;

import concise.types.usage.UsageTokenRegistry;

public class CatVarName extends CatVar {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(CatVarName.class, 24);
	
	public CatVarName() { super(); }
	public CatVarName(String name) { super(name); }

	@Override
	public String toString() { return "#>" + getName(); }

}
