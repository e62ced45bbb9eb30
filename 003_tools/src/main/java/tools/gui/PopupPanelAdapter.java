package tools.gui;

/**
 * A {@link PopupPanelListener} doing nothing, to override in part.
 */
public class PopupPanelAdapter implements PopupPanelListener {

	@Override
	public void popupOptionSelected(PopupPanelEvent e) {
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupPanelEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupPanelEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupPanelEvent e) {
	}
}
