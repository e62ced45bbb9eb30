package tools.gui;

/**
 * The SwingX multi split pane: a panel laid out by a {@link MultiSplitLayout} with draggable dividers.
 */
public class MultiSplitPane extends org.jdesktop.swingx.JXMultiSplitPane {

	private static final long serialVersionUID = 1L;
}
