package tools.gui;

import java.util.EventListener;

/**
 * Listener for the option menu of a {@link PopupPanel}.
 */
public interface PopupPanelListener extends EventListener {

	/** A menu item was chosen; the event gives its action command. */
	public void popupOptionSelected(PopupPanelEvent e);

	/** Called before the menu is built, so the listener may set it or switch the panel off. */
	public void popupMenuWillBecomeVisible(PopupPanelEvent e);

	public void popupMenuWillBecomeInvisible(PopupPanelEvent e);

	public void popupMenuCanceled(PopupPanelEvent e);
}
