package tools.robot;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * A robot that can replay a mouse click.
 */
public class MyRobot extends Robot {

	/**
	 * @throws AWTException when the platform gives no low-level input control (e.g. headless).
	 */
	public MyRobot() throws AWTException {
		super();
	}

	/**
	 * Clicks again with the button of e at e's screen location, so that the component now under
	 * the mouse (e.g. an editor that just replaced a renderer) receives the click.
	 */
	public void clickAgain(MouseEvent e) {
		int mask = InputEvent.getMaskForButton(e.getButton() == MouseEvent.NOBUTTON ? MouseEvent.BUTTON1 : e.getButton());
		mouseMove(e.getXOnScreen(), e.getYOnScreen());
		mousePress(mask);
		mouseRelease(mask);
	}
}
