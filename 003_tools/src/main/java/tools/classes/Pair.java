package tools.classes;

/**
 * Two values, or one value alone (a singleton pair).
 */
public class Pair<A, B> {

	private final A first;
	private final B second;
	private final boolean singleton;

	/** A pair holding only first. */
	public Pair(A first) {
		this.first = first;
		this.second = null;
		this.singleton = true;
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
		this.singleton = false;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	/** True for a pair made with the one-value constructor. */
	public boolean isSingleton() {
		return singleton;
	}

	/** True when no part is null (a singleton needs only its first part). */
	public boolean isValid() {
		return first != null && (singleton || second != null);
	}

	@Override
	public String toString() {
		return singleton ? "(" + first + ")" : "(" + first + ", " + second + ")";
	}
}
