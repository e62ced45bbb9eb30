/*
 * Categorical variable token registered under 25, printed with the same bare "#" prefix as the
 * base class.
 */
package concise.types.usage.atoms;

import concise.types.usage.UsageTokenRegistry;

public class CatVarRec extends CatVar {
	
	public static final boolean ISREGISTERED = UsageTokenRegistry.register(CatVarRec.class, 25);
	
	public CatVarRec() { super(); }
	public CatVarRec(String name) { super(name); }

	@Override
	public String toString() { return "#" + getName(); }

}
