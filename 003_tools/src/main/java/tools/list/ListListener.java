package tools.list;

import java.util.EventListener;

/**
 * Observer of a list panel
 */
public interface ListListener extends EventListener {

	void itemChoosen(ListEvent le);
}
