package tools.list;

import java.util.EventObject;

/**
 * Event sent when an item of a list is chosen; a null string means cancel (the index is not kept,
 * as no listener reads it).
 */
public class ListEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private String value;

	public ListEvent(Object source, String value, int index) {
		super(source);
		this.value = value;
	}

	public String getChoosenString() {
		return value;
	}
}
