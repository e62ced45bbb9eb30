package tools.gui;

import java.awt.Component;
import java.util.EventObject;

/**
 * Event of a {@link DnDTabbedPane} tab: its content and its (new) name.
 */
public class JTabEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Component tabContent;
	private final String tabName;

	public JTabEvent(Object source, Component tabContent, String tabName) {
		super(source);
		this.tabContent = tabContent;
		this.tabName = tabName;
	}

	public Component getTabContent() {
		return tabContent;
	}

	public String getTabName() {
		return tabName;
	}
}
