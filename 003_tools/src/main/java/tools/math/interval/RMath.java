/*
 * Directed-rounding helpers for interval arithmetic on doubles. Each _lo function takes the
 * library result and steps one ulp down with prevfp, and each _hi function steps one ulp up with
 * nextfp, so the pair brackets the exact value despite rounding. nextfp works on the IEEE 754 bit
 * pattern, and prevfp is derived from it by negation.
 */
package tools.math.interval;

public class RMath {
	
	public static double Zero = 0.0d;
        public static double NegZero = -0.0d;

        /**
         * Scales by 10^dec, floors and scales back; because the division may land above d, it then
         * subtracts 10^-dec at most 10 times until the result is not above d. Example: d=1.27,
         * dec=1 gives 12.7, floor 12, result 1.2.
         */
        public static double roundDown(double d, int dec){
            double aprox = d * Math.pow(10.0d,dec);
            double retorno =  Math.floor (aprox) / Math.pow(10.0d,dec);
            int controle = 10;
            while(retorno > d && controle > 0){
                retorno -= Math.pow(10.0d,-dec);
                controle--;
            }
            return retorno;
        }
        
        /**
         * Mirror of roundDown using ceil and an upward correction; d=1.21, dec=1 gives 12.1, ceil
         * 13, result 1.3.
         */
        public static double roundUp(double d, int dec){
            double aprox = d * Math.pow(10.0d,dec);
            double retorno = Math.ceil(aprox) / Math.pow(10.0d,dec);
            int controle = 10;
            while(retorno < d && controle > 0){
                retorno += Math.pow(10.0d,-dec);
                controle--;
            }
            return retorno;
        }

        
	/**
	 * For positive doubles the bit pattern grows with the value, so adding 1 gives the next larger
	 * double; for negatives, subtracting 1 shrinks the magnitude, which also moves up. Zero maps
	 * to the smallest positive subnormal, +Infinity and NaN come back unchanged, and -Infinity
	 * becomes -Double.MAX_VALUE.
	 */
	public static double nextfp(double x) {
		if (x == 0.0d) {
			return Double.longBitsToDouble(1);			
		} else if (x < Double.POSITIVE_INFINITY) {			
			long mask, xx = Double.doubleToLongBits(x);
			double y;
			if (x > 0.0d) {
				mask = 1;				
				y = Double.longBitsToDouble(xx + mask);				
			} else if (x == 0.0D) {
				y = Double.longBitsToDouble(1);				
			} else {
				y = Double.longBitsToDouble(xx - 1);				
			}
			return y;
		} else {
			return x;
		}
	}

	/**
	 * Uses next-down(x) = -next-up(-x); both zeros give the negative smallest subnormal.
	 */
	public static double prevfp(double x) {
		if (x == 0.0d) {
			return -nextfp(0.0d);
		} else {
			return -nextfp(-x);
		}
	}

	public static double add_lo(double x, double y) {
		return prevfp(x + y);
	}

	public static double add_hi(double x, double y) {
		return nextfp(x + y);
	}

	public static double sub_lo(double x, double y) {
		return prevfp(x - y);
	}

	public static double sub_hi(double x, double y) {
		return nextfp(x - y);
	}

	/**
	 * A zero factor gives an exact 0 rather than a bound stepped to a tiny nonzero value.
	 */
	public static double mul_lo(double x, double y) {
		if ((x == 0.0d) || (y == 0.0d)) {
			return 0.0d;
		} else {
			return prevfp(x * y);
		}
	}

	public static double mul_hi(double x, double y) {
		if ((x == 0.0d) || (y == 0.0d)) {
			return 0.0d;
		} else {
			return nextfp(x * y);
		}
	}

	public static double div_lo(double x, double y) {
		if (x == 0.0d) {
			return 0;
		} else {
			return prevfp(x / y);
		}
	}

	public static double div_hi(double x, double y) {
		if (x == 0.0d) {
			return 0;
		} else {
			return nextfp(x / y);
		}
	}

	public static double exp_lo(double x) {
		if (x == Double.NEGATIVE_INFINITY) {
			return 0;
		} else if (x < Double.POSITIVE_INFINITY) {
			// exp is never negative, so the stepped-down result is clamped at 0; otherwise
			// prevfp(0) would give a negative bound.
			return Math.max(0.0d, prevfp(Math.exp(x)));
		} else {
			return x;
		}
	}

	public static double exp_hi(double x) {
		if (x == Double.NEGATIVE_INFINITY) {
			return 0;
		} else if (x < Double.POSITIVE_INFINITY) {
			return nextfp(Math.exp(x));
		} else {
			return x;
		}
	}

	/**
	 * Negative input gives NaN; at 0 Math.log returns -Infinity, which prevfp keeps, and +Infinity
	 * is returned unchanged.
	 */
	public static double log_lo(double x) {
		if (x < 0.0d) {
			return Double.NaN;		
		} else if (x < Double.POSITIVE_INFINITY) {
			return prevfp(Math.log(x));
		} else {
			return x;
		}

	}

	public static double log_hi(double x) {
		if (x < 0.0d) {
			return Double.NaN;
		} else if (x < Double.POSITIVE_INFINITY) {
			return nextfp(Math.log(x));
		} else {
			return x;
		}
	}

	public static double sin_lo(double x) {
		return prevfp(Math.sin(x));
	}

	public static double sin_hi(double x) {
		return nextfp(Math.sin(x));
	}

	public static double cos_lo(double x) {
		return prevfp(Math.cos(x));
	}

	public static double cos_hi(double x) {
		return nextfp(Math.cos(x));
	}

	public static double tan_lo(double x) {
		return prevfp(Math.tan(x));
	}

	public static double tan_hi(double x) {
		return nextfp(Math.tan(x));
	}

	public static double asin_lo(double x) {
		return prevfp(Math.asin(x));
	}

	public static double asin_hi(double x) {
		return nextfp(Math.asin(x));
	}

	public static double acos_lo(double x) {
		return prevfp(Math.acos(x));
	}

	public static double acos_hi(double x) {
		return nextfp(Math.acos(x));
	}

	public static double atan_lo(double x) {
		return prevfp(Math.atan(x));
	}

	public static double atan_hi(double x) {
		return nextfp(Math.atan(x));
	}

	/**
	 * The angle 2πx is itself rounded in the same direction as the result before sin is applied.
	 */
	static double sin2pi_lo(double x) {
		return prevfp(Math.sin(prevfp(2.0d * Math.PI * x)));
	}

	static double sin2pi_hi(double x) {
		return nextfp(Math.sin(nextfp(2.0d * Math.PI * x)));
	}

	/**
	 * For x > 0 the lower bound uses the upward-rounded angle; for x <= 0 it uses the downward
	 * one, and cos2pi_hi does the reverse.
	 */
	static double cos2pi_lo(double x) {
		double y;
		if (x > 0.0d) {
			y = prevfp(Math.cos(nextfp(2.0d * Math.PI * x)));
		} else {
			y = prevfp(Math.cos(prevfp(2.0d * Math.PI * x)));
		}
		return y;
	}

	static double cos2pi_hi(double x) {
		double y;
		if (x > 0.0d) {
			y = nextfp(Math.cos(prevfp(2.0d * Math.PI * x)));
		} else {
			y = nextfp(Math.cos(nextfp(2.0d * Math.PI * x)));
		}
		return y;
	}

	static double tan2pi_lo(double x) {
		return prevfp(Math.tan(prevfp(2.0d * Math.PI * x)));
	}

	static double tan2pi_hi(double x) {
		return nextfp(Math.tan(nextfp(2.0d * Math.PI * x)));
	}

	/**
	 * The divisor 2π is rounded up for the lower bound and down for the upper bound.
	 */
	static double asin2pi_lo(double x) {
		return prevfp(Math.asin(x) / nextfp(2.0d * Math.PI));
	}

	static double asin2pi_hi(double x) {
		return nextfp(Math.asin(x) / prevfp(2.0d * Math.PI));
	}

	static double acos2pi_lo(double x) {
		return prevfp(Math.acos(x) / nextfp(2.0d * Math.PI));
	}

	static double acos2pi_hi(double x) {
		return nextfp(Math.acos(x) / prevfp(2.0d * Math.PI));
	}

	static double atan2pi_lo(double x) {
		return prevfp(Math.atan(x) / nextfp(2.0d * Math.PI));
	}

	static double atan2pi_hi(double x) {
		return nextfp(Math.atan(x) / prevfp(2.0d * Math.PI));
	}

        /**
         * Lower bound of <code>x</code>^<code>y</code>.
         */
	public static double pow_lo(double x, double y) {
		// Computed as exp(y·log x). A negative y flips the order, so log is rounded up first.
		// Example x=2, y=-1: log_hi(2) is just above ln 2, the product lies just below -ln 2, and
		// exp_lo gives just under 0.5.
		if (x < 0.0d) {
			return Double.NaN;
		} else if (x == 0.0d) {
			return 0.0d;		
		} else if (y > 0.0d) {
			if (x >= 1.0d) {
				return exp_lo(mul_lo(y, log_lo(x)));			
			} else if (x == 1.0d) {
				return 1.0d;
			} else {
				return exp_lo(mul_lo(y, log_lo(x)));
			}
		} else if (y == 0.0d) {
			return 1.0d;		
		} else {
			if (x >= 1) {
				return exp_lo(mul_lo(y, log_hi(x)));
			} else if (x == 1.0d) {
				return 1.0d;
			} else {
				return exp_lo(mul_lo(y, log_hi(x)));
			}
		}
	}

        /**
         * Upper bound of <code>x</code>^<code>y</code>.
         */
	public static double pow_hi(double x, double y) {
		// At x = 0, a negative exponent bounds to +Infinity and y = 0 gives 1; for negative y the
		// log is rounded down, the reverse of pow_lo.
		if (x < 0.0d) {
			return Double.NaN;
		} else if (x == 0.0d) {
			if (y < 0.0d) {
				return Double.POSITIVE_INFINITY;
			} else if (y == 0.0d) {
				return 1.0d;
			}
			return 0.0d;
		} else if (y > 0.0d) {
			if (x >= 1.0d) {
				return exp_hi(mul_hi(y, log_hi(x)));
			} else if (x == 1.0d) {
				return 1.0d;
			} else {
				return exp_hi(mul_hi(y, log_hi(x)));
			}
		} else if (y == 0.0d) {
			return 1.0d;		
		} else {
			if (x >= 1.0d) {
				return exp_hi(mul_hi(y, log_lo(x)));
			} else if (x == 1.0d) {
				return 1.0d;
			} else {
				return exp_hi(mul_hi(y, log_lo(x)));
			}
		}
	}
}
