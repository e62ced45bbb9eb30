package tools.gui;

/**
 * The SwingX multi split layout (model language and nested Node classes included).
 */
public class MultiSplitLayout extends org.jdesktop.swingx.MultiSplitLayout {

	private static final long serialVersionUID = 1L;
}
