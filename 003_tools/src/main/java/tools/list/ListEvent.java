package tools.list;

import java.util.EventObject;

/**
 * Event sent when an item of a list is chosen; a null string and index -1 mean cancel.
 */
public class ListEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private String value;
	private int index;

	public ListEvent(Object source, String value, int index) {
		super(source);
		this.value = value;
		this.index = index;
	}

	public String getChoosenString() {
		return value;
	}

	public int getChoosenIndex() {
		return index;
	}
}
