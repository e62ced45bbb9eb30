/*
 * Carries a function value and its derivatives up to a fixed degree as intervals, so arithmetic
 * and elementary functions on these objects carry enclosures of every derivative along with the
 * value. Each slot stores a Taylor coefficient, the i-th derivative divided by i!, and get and set
 * convert between derivative and coefficient. getVar seeds an independent variable, whose first
 * derivative is 1. The static operations each build a new object from their operands' coefficient
 * arrays, most of them through Taylor recurrences where coefficient i uses only the lower
 * coefficients already computed. add, mul, div and power between two DiffIntervals reject unequal
 * degrees.
 */
package tools.math.interval;

public class DiffInterval {

	/**
	 * Factorials 0! through 12!, used to turn derivatives into coefficients and back; higher
	 * indexes extend the last entry in double arithmetic.
	 */
	static final int[] _fac = {1, 1, 2, 6, 24, 120, 720, 5040, 40320, 362880, 3628800, 39916800, 479001600};

	public DiffInterval(int degree) {
		if(degree > _fac.length)
			throw new UnsupportedOperationException("Differential Intervals can be at maximum degree of " + _fac.length); 
		this.degree = degree;
		// Slot 0 holds the value and slot i the i-th coefficient; every slot starts as the zero
		// interval so the recurrences below can accumulate onto it.
		data = new RealInterval[degree+1];
		for(int i=0; i<degree+1; i++)
			data[i] = new RealInterval(0);
	}

	public DiffInterval(int degree, RealInterval x) {
		this(degree);
		set(0, x);
	}

	public DiffInterval(int degree, RealInterval x, RealInterval dx) {
		this(degree);
		set(0, x);
		set(1, dx);
	}

	/**
	 * For example getVar(2, [3,3]) stores [3, 1, 0], the variable x taken at 3.
	 */
	public static DiffInterval getVar(int degree, RealInterval val) {
		return new DiffInterval(degree, val, new RealInterval(1));		
	}

	public RealInterval get(int pos) {
		// Slots 0 and 1 need no scaling since 0! and 1! are 1; a stored coefficient 1 at pos 2 is
		// returned as 2! * 1 = 2.
		if(pos < 2)
			return data[pos];
		else {
			if(pos < _fac.length)
				return IAMath.mul(new RealInterval(_fac[pos]), data[pos]);
			else {
				// For pos 14 this yields 12! * 13 * 14.
				double fak = _fac[_fac.length-1];
				for(int i=_fac.length; i<=pos; i++)
					fak *= i;
				return IAMath.mul(new RealInterval(fak), data[pos]);
			}
		}
	}
	
	/**
	 * Inverse of get: the derivative passed in is divided by pos!, and the stored coefficient, not
	 * val, is returned.
	 */
	public final RealInterval set(int pos, RealInterval val) {
		if(pos < 2)
			data[pos] = val;
		else {
			if(pos < _fac.length)
				data[pos] = IAMath.div(val, new RealInterval(_fac[pos]));
			else {
				double fak = _fac[_fac.length-1];
				for(int i=_fac.length; i<=pos; i++)
					fak *= i;
				data[pos] = IAMath.div(val, new RealInterval(fak));
			}
		}
		return data[pos];
	}
	
	public static DiffInterval add(DiffInterval a, RealInterval b) {
		DiffInterval c = new DiffInterval(a.degree);
		c.data[0] = IAMath.add(a.data[0], b);
		// arraycopy copies references, so the result shares its higher coefficient intervals with
		// a; an in-place change such as intersectThis on one shows in the other.
		System.arraycopy(a.data, 1, c.data, 1, a.degree);
		return c;
	}
	
	public static DiffInterval add(RealInterval a, DiffInterval b) {
		DiffInterval c = new DiffInterval(b.degree);
		c.data[0] = IAMath.add(a, b.data[0]);
		System.arraycopy(b.data, 1, c.data, 1, b.degree);
		return c;
	}
	
	public static DiffInterval add(DiffInterval a, DiffInterval b) {
		if(a.degree != b.degree) throw new UnsupportedOperationException("Degree mismatch in differential interval operqtion");
		DiffInterval c = new DiffInterval(a.degree);
		for(int i=0; i<a.degree+1; i++)
			c.data[i] = IAMath.add(a.data[i], b.data[i]);
		return c;
	}

	public static DiffInterval sub(DiffInterval a, DiffInterval b) {
		DiffInterval c = new DiffInterval(a.degree);
		for(int i=0; i<a.degree+1; i++)
			c.data[i] = IAMath.sub(a.data[i], b.data[i]);
		return c;
	}

	public static DiffInterval sub(DiffInterval a, RealInterval b) {
		DiffInterval c = new DiffInterval(a.degree);
		c.data[0] = IAMath.sub(a.data[0], b);
		System.arraycopy(a.data, 1, c.data, 1, a.degree);
		return c;
	}

	public static DiffInterval sub(RealInterval a, DiffInterval b) {
		DiffInterval c = new DiffInterval(b.degree);
		c.data[0] = IAMath.sub(a, b.data[0]);
		// Only the value takes a; every derivative of a - f is the negated derivative of f.
		for(int i=1; i<b.degree+1; i++)
			c.data[i] = IAMath.uminus(b.data[i]);
		return c;
	}

	public static DiffInterval mul(RealInterval a, DiffInterval b) {
		DiffInterval c = new DiffInterval(b.degree);
		for(int i=0; i<b.degree+1; i++)
			c.data[i] = IAMath.mul(a, b.data[i]);
		return c;
	}
	
	public static DiffInterval mul(DiffInterval a, RealInterval b) {
		DiffInterval c = new DiffInterval(a.degree);
		for(int i=0; i<a.degree+1; i++)
			c.data[i] = IAMath.mul(a.data[i], b);
		return c;
	}
	
	public static DiffInterval mul(DiffInterval a, DiffInterval b) {
		if(a.degree != b.degree) throw new UnsupportedOperationException("Degree mismatch in differential interval operqtion");
		DiffInterval c = new DiffInterval(a.degree);
		// Cauchy product c_i = sum a_j b_(i-j); x*x from getVar(2,[3,3]) gives [9, 6, 1], and
		// get(2) returns 2.
		for(int i=0; i<a.degree+1; i++)
			for(int j=0; j<=i; j++)
				c.data[i] = IAMath.add(c.data[i], IAMath.mul(a.data[j], b.data[i-j]));
		return c;
	}
	
	public static DiffInterval div(DiffInterval a, RealInterval b) {
		DiffInterval c = new DiffInterval(a.degree);
		for(int i=0; i<a.degree+1; i++)
			c.data[i] = IAMath.div(a.data[i], b);
		return c;
	}
	
	public static DiffInterval div(RealInterval a, DiffInterval b) {
		DiffInterval c = new DiffInterval(b.degree);
		c.data[0] = IAMath.div(a, b.data[0]);
		// From b*c = a with constant a: c_i = -(1/b_0) times the sum of c_j b_(i-j) over j < i,
		// using only finished coefficients of c.
		for(int i=1;i<b.degree+1;i++) {
			for(int j=0; j<i; j++)
				c.data[i] = IAMath.add(c.data[i], IAMath.mul(c.data[j], b.data[i-j]));
			c.data[i] = IAMath.mul(IAMath.div(new RealInterval(1), b.data[0]), IAMath.uminus(c.data[i]));
		}
		return c;
	}
	
	public static DiffInterval div(DiffInterval a, DiffInterval b) {
		if(a.degree != b.degree) throw new UnsupportedOperationException("Degree mismatch in differential interval operqtion");
		DiffInterval c = new DiffInterval(a.degree);
		c.data[0] = IAMath.div(a.data[0], b.data[0]);
		// From b*c = a: c_i = (a_i - sum over j < i of c_j b_(i-j)) / b_0.
		for(int i=1;i<a.degree+1;i++) {
			for(int j=0; j<i; j++)
				c.data[i] = IAMath.add(c.data[i], IAMath.mul(c.data[j], b.data[i-j]));
			c.data[i] = IAMath.mul(IAMath.div(new RealInterval(1), b.data[0]), IAMath.sub(a.data[i], c.data[i]));
		}
		return c;
	}
	
	public static DiffInterval exp(DiffInterval a) {
		DiffInterval c = new DiffInterval(a.degree);
		c.data[0] = IAMath.exp(a.data[0]);
		// From c' = a' c: c_i = sum over j=1..i of j a_j c_(i-j) / i; for x at 0 this gives [1, 1,
		// 1/2], so get(2) is 1.
		for(int i=1;i<a.degree+1;i++)
			for(int j=1; j<=i; j++)
				c.data[i] = IAMath.add(c.data[i], IAMath.mul(new RealInterval(j), IAMath.mul(a.data[j], IAMath.div(c.data[i-j], new RealInterval(i)))));
		return c;
	}

	public static DiffInterval sin(DiffInterval a) {
		DiffInterval c = new DiffInterval(a.degree);
		DiffInterval d = new DiffInterval(a.degree);
		c.data[0] = IAMath.sin(a.data[0]);
		d.data[0] = IAMath.cos(a.data[0]);
		// The sine and cosine series each need the other's lower coefficients, so both are built
		// together, c for sine and d for cosine.
		for(int i=1;i<a.degree+1;i++)
			for(int j=1; j<=i; j++) {
				c.data[i] = IAMath.add(c.data[i], IAMath.mul(new RealInterval(j), IAMath.mul(a.data[j], IAMath.div(d.data[i-j], new RealInterval(i)))));
				d.data[i] = IAMath.sub(d.data[i], IAMath.mul(new RealInterval(j), IAMath.mul(a.data[j], IAMath.div(c.data[i-j], new RealInterval(i)))));
			}
		return c;
	}

	public static DiffInterval cos(DiffInterval a) {
		DiffInterval c = new DiffInterval(a.degree);
		DiffInterval d = new DiffInterval(a.degree);
		c.data[0] = IAMath.sin(a.data[0]);
		d.data[0] = IAMath.cos(a.data[0]);
		// Same coupled loop as sin; here the cosine series d is the result.
		for(int i=1;i<a.degree+1;i++)
			for(int j=1; j<=i; j++) {
				c.data[i] = IAMath.add(c.data[i], IAMath.mul(new RealInterval(j), IAMath.mul(a.data[j], IAMath.div(d.data[i-j], new RealInterval(i)))));
				d.data[i] = IAMath.sub(d.data[i], IAMath.mul(new RealInterval(j), IAMath.mul(a.data[j], IAMath.div(c.data[i-j], new RealInterval(i)))));
			}
		return d;
	}	
	
	/**
	 * From c^2 = a: c_i = (a_i - sum over j=1..i-1 of c_j c_(i-j)) / (2 c_0).
	 */
	public static DiffInterval sqrt(DiffInterval a) {
		DiffInterval c = new DiffInterval(a.degree);
		// The value is the interval square root of a's value; every later coefficient divides by
		// twice it.
		c.data[0] = IAMath.evenRoot(a.data[0], 2);
		for(int i=1; i<a.degree+1; i++) {
			c.data[i] = a.data[i];
			for(int j=1; j<i; j++)
				c.data[i] = IAMath.sub(c.data[i], IAMath.mul(c.data[j], c.data[i-j]));
			c.data[i] = IAMath.div(c.data[i], IAMath.mul(new RealInterval(2), c.data[0]));
		}
		return c;
	}

	public static DiffInterval power(DiffInterval a, int n) {
		DiffInterval c = new DiffInterval(a.degree);
		c.data[0] = IAMath.pow(a.data[0], n);
		// Recurrence c_i = sum over j < i of (n(i-j) - j) c_j a_(i-j) / i, finally divided by a_0.
		for(int i=1; i<a.degree+1; i++) {
			for(int j=0; j<=i-1; j++) {
				// Terms with a zero-interval factor are left out, since they add nothing.
				if(!(c.data[j].isZero() || a.data[i-j].isZero())) {
					c.data[i] = IAMath.add(c.data[i], IAMath.mul(new RealInterval(n*(i-j)-j), IAMath.mul(c.data[j], IAMath.div(a.data[i-j], new RealInterval(i)))));
				}
			}
			c.data[i] = IAMath.div(c.data[i], a.data[0]);
		}
		// narrow the recurrence result with the repeated product a^n, which exists for n >= 1
		DiffInterval d = a;
		// For n = 1 the loop does not run and d is a itself.
		for(int i=1; i<n; i++)
			d = DiffInterval.mul(d, a);
		// intersectThis narrows c's intervals in place; n < 1 skips this step.
		for(int i=0; n>=1 && i<a.degree+1; i++)
			c.data[i].intersectThis(d.data[i]); 
		return c;
	}	
	
	public static DiffInterval log(DiffInterval a) {
		DiffInterval c = new DiffInterval(a.degree);
		c.data[0] = IAMath.log(a.data[0]);
		// From a c' = a': c_i = (a_i - sum over j=1..i-1 of j c_j a_(i-j) / i) / a_0.
		for(int i=1;i<a.degree+1;i++) {
			for(int j=1; j<=i-1; j++)
				c.data[i] = IAMath.sub(c.data[i], IAMath.mul(new RealInterval(j), IAMath.mul(c.data[j], IAMath.div(a.data[i-j], new RealInterval(i)))));
			c.data[i] = IAMath.div(IAMath.add(c.data[i], a.data[i]), a.data[0]);
		}
		return c;
	}
	
	public static DiffInterval power(DiffInterval a, DiffInterval b) {
		if(a.degree != b.degree) throw new UnsupportedOperationException("Degree mismatch in differential interval operqtion");
		DiffInterval c = new DiffInterval(a.degree);
		// A zero-interval base yields all-zero coefficients; otherwise the log-based form below
		// replaces the fresh c.
		if(a.data[0].isZero()) {
			for(int i=0; i<a.degree+1; i++)
				c.data[i] = new RealInterval(0);
		} else // exp(b*log(a))
			c = exp(mul(b, log(a)));
		return c;
	}	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		StringBuilder id = new StringBuilder("f(x)=");
		// Labels gain a leading d per order, giving f(x)=, df(x)=, ddf(x)=, and each prints
		// get(i), the derivative rather than the coefficient.
		for(int i=0; i<degree+1; i++) {
			sb.append(id).append(get(i));
			if(i < degree)
				sb.append(", ");
			id.insert(0, "d");
		}
		return sb.append("}").toString();
	}
	
	/**
	 * Taylor coefficients, length degree+1.
	 */
	private RealInterval[] data;
	/**
	 * Highest derivative order kept; fixed at construction.
	 */
	private int degree;
	
}
