package concise;

import java.awt.Component;
import java.awt.Container;

/** Test helper: the first component of a type in a Swing component tree, depth first. */
public final class Components {

	private Components() {
	}

	public static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			T t = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
			if (t != null) return t;
		}
		return null;
	}
}
