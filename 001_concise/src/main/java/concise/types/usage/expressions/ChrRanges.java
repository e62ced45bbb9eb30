package concise.types.usage.expressions;

import concise.types.usage.UsageConstants;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.UsageTokenRegistry;
import concise.types.usage.atoms.ChrRan;

/**
 * Character class: a set of character ranges, any one of which matches. Read from record sheets
 * only, printed as "#[r1,r2,...]".
 */
public class ChrRanges extends UsageTokenArray<ChrRan> {

	public static final boolean ISREGISTERED = UsageTokenRegistry.register(ChrRanges.class, 236);

	/**
	 * Joined by 155, the "or" joiner of Alternative.
	 */
	public ChrRanges() { super(155, null); }

	@Override
	public String toString() {
		return "" + UsageConstants.COMMAND + UsageConstants.C_CRANGES_START
				+ toString("" + UsageConstants.C_CRANGESEP) + UsageConstants.C_CRANGES_END;
	}

}
