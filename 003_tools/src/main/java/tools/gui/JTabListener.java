package tools.gui;

import java.util.EventListener;

/**
 * Listener for the tabs of a {@link DnDTabbedPane}.
 */
public interface JTabListener extends EventListener {

	public void tabCreated(JTabEvent e);

	/** The user closed the tab; it is removed right after the listeners have been told. */
	public void tabClosed(JTabEvent e);

	public void tabSelected(JTabEvent e);

	/** The user renamed the tab; getTabName() gives the new name. */
	public void tabNameChanged(JTabEvent e);
}
