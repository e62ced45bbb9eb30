package tools.gui;

import java.awt.Point;
import java.util.EventObject;

/**
 * Event of a {@link PopupPanel} menu.
 */
public class PopupPanelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String selectedOption;
	private final Point menuPosition;
	private final Point menuScreenPosition;

	/**
	 * @param selectedOption the action command of the chosen item, null when none was chosen.
	 * @param menuPosition where the menu was opened, in the content's coordinates.
	 * @param menuScreenPosition the same point on the screen.
	 */
	public PopupPanelEvent(Object source, String selectedOption, Point menuPosition, Point menuScreenPosition) {
		super(source);
		this.selectedOption = selectedOption;
		this.menuPosition = menuPosition;
		this.menuScreenPosition = menuScreenPosition;
	}

	/** The action command of the chosen menu item (its option id; for plain items its text). */
	public String getSelectedOption() {
		return selectedOption;
	}

	public Point getMenuPosition() {
		return menuPosition;
	}

	public Point getMenuScreenPosition() {
		return menuScreenPosition;
	}
}
