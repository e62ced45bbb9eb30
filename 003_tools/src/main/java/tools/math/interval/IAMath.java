package tools.math.interval;

/**
 * Interval arithmetic on RealIntervals. Every bound is rounded outward with RMath, so a result
 * encloses the exact result for all points of the arguments.
 */
public class IAMath {

	public static RealInterval add(RealInterval a, RealInterval b) {
		return new RealInterval(RMath.add_lo(a.getLower(), b.getLower()), RMath.add_hi(a.getUpper(), b.getUpper()));
	}

	public static RealInterval sub(RealInterval a, RealInterval b) {
		return new RealInterval(RMath.sub_lo(a.getLower(), b.getUpper()), RMath.sub_hi(a.getUpper(), b.getLower()));
	}

	public static RealInterval uminus(RealInterval a) {
		RealInterval r = a.clone();
		r.neg();
		return r;
	}

	/**
	 * The product lies between the smallest and largest product of the bounds.
	 */
	public static RealInterval mul(RealInterval a, RealInterval b) {
		return corners(a, b, false);
	}

	/**
	 * @return the hull of the products (or quotients) of the bounds of a and b
	 */
	private static RealInterval corners(RealInterval a, RealInterval b, boolean div) {
		double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
		for (double u : new double[] {a.getLower(), a.getUpper()})
			for (double v : new double[] {b.getLower(), b.getUpper()}) {
				lo = Math.min(lo, div ? RMath.div_lo(u, v) : RMath.mul_lo(u, v));
				hi = Math.max(hi, div ? RMath.div_hi(u, v) : RMath.mul_hi(u, v));
			}
		return new RealInterval(lo, hi);
	}

	/**
	 * @return the hull of div2p(a, b): [-inf, inf] if both contain 0, empty if b is [0, 0] and a
	 * does not contain 0
	 */
	public static RealInterval div(RealInterval a, RealInterval b) {
		Union<RealInterval> u = div2p(a, b);
		return u.isEmpty() ? new RealInterval(1, -1) : u.computeHull(new RealInterval());
	}

	/**
	 * Division in two parts: { a/y : y in b, y != 0 } as a union of at most two intervals.
	 * Example: [3,4]/[-1,2] = {[-inf,-3], [1.5,inf]}.
	 */
	public static Union<RealInterval> div2p(RealInterval a, RealInterval b) {
		double al = a.getLower(), ah = a.getUpper(), bl = b.getLower(), bh = b.getUpper();
		double inf = Double.POSITIVE_INFINITY;
		Union<RealInterval> u = new Union<RealInterval>();
		if (a.isEmpty() || b.isEmpty() || b.isZero() && !a.contains(0.0)) return u;
		if (bl > 0 || bh < 0) {
			u.add(corners(a, b, true));
		} else if (a.contains(0.0)) {
			u.add(new RealInterval());
		} else {
			// 0 lies in b and not in a: a/y grows unbounded near y = 0
			double n = ah < 0 ? ah : al;
			if (bh > 0) {
				u.add(n < 0 ? new RealInterval(-inf, RMath.div_hi(n, bh)) : new RealInterval(RMath.div_lo(n, bh), inf));
			}
			if (bl < 0) {
				u.add(n < 0 ? new RealInterval(RMath.div_lo(n, bl), inf) : new RealInterval(-inf, RMath.div_hi(n, bl)));
			}
		}
		return u;
	}

	public static RealInterval exp(RealInterval a) {
		return new RealInterval(RMath.exp_lo(a.getLower()), RMath.exp_hi(a.getUpper()));
	}

	/**
	 * The logarithm of the positive part of a.
	 * @throws ArithmeticException if a holds no positive number
	 */
	public static RealInterval log(RealInterval a) {
		if (a.isEmpty() || a.getUpper() <= 0) throw new ArithmeticException("log of " + a + " is undefined");
		return new RealInterval(RMath.log_lo(Math.max(0, a.getLower())), RMath.log_hi(a.getUpper()));
	}

	public static RealInterval sin(RealInterval a) {
		return trig(a, Math.PI / 2, false);
	}

	public static RealInterval cos(RealInterval a) {
		return trig(a, 0, true);
	}

	/**
	 * sin or cos over a: the values at the ends, widened to 1 where a contains a maximum
	 * (max + 2k pi) and to -1 where it contains a minimum (max + pi + 2k pi).
	 */
	private static RealInterval trig(RealInterval a, double max, boolean cos) {
		double l = a.getLower(), h = a.getUpper();
		if (!(h - l < 2 * Math.PI)) return new RealInterval(-1, 1);
		double lo = Math.min(cos ? RMath.cos_lo(l) : RMath.sin_lo(l), cos ? RMath.cos_lo(h) : RMath.sin_lo(h));
		double hi = Math.max(cos ? RMath.cos_hi(l) : RMath.sin_hi(l), cos ? RMath.cos_hi(h) : RMath.sin_hi(h));
		if (hits(l, h, max)) hi = 1;
		if (hits(l, h, max + Math.PI)) lo = -1;
		return new RealInterval(Math.max(-1, lo), Math.min(1, hi));
	}

	/**
	 * @return true if [l, h] may contain p + 2k pi for some integer k (errs towards true)
	 */
	private static boolean hits(double l, double h, double p) {
		double t1 = (l - p) / (2 * Math.PI), t2 = (h - p) / (2 * Math.PI);
		double eps = 1e-9 * Math.max(1, Math.max(Math.abs(t1), Math.abs(t2)));
		return Math.floor(t2 + eps) >= Math.ceil(t1 - eps);
	}

	/**
	 * The n-th root (n even) of the non-negative part of a.
	 * @throws ArithmeticException if a holds no non-negative number
	 */
	public static RealInterval evenRoot(RealInterval a, int n) {
		if (a.isEmpty() || a.getUpper() < 0) throw new ArithmeticException("even root of " + a + " is undefined");
		double el = RMath.div_lo(1, n), eh = RMath.div_hi(1, n);
		double l = Math.max(0, a.getLower()), h = a.getUpper();
		// x^e grows with e for x >= 1 and falls with e for x < 1
		return new RealInterval(RMath.pow_lo(l, l >= 1 ? el : eh), RMath.pow_hi(h, h >= 1 ? eh : el));
	}

	/**
	 * The integer power a^n; n < 0 gives 1/a^-n.
	 */
	public static RealInterval pow(RealInterval a, int n) {
		if (n < 0) return div(new RealInterval(1), pow(a, -n));
		if (n == 0) return new RealInterval(1);
		double l = a.getLower(), h = a.getUpper();
		if (n % 2 == 1) {
			return new RealInterval(l >= 0 ? RMath.pow_lo(l, n) : -RMath.pow_hi(-l, n), h >= 0 ? RMath.pow_hi(h, n) : -RMath.pow_lo(-h, n));
		}
		if (l >= 0) return new RealInterval(RMath.pow_lo(l, n), RMath.pow_hi(h, n));
		if (h <= 0) return new RealInterval(RMath.pow_lo(-h, n), RMath.pow_hi(-l, n));
		return new RealInterval(0, RMath.pow_hi(Math.max(-l, h), n));
	}
}
