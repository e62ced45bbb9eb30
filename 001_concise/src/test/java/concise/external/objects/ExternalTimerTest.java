package concise.external.objects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import concise.Components;
import concise.external.External;
import concise.external.ExternalUI;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The timer editor keeps typed letters out, lets editing keys through, and takes only a positive
 * interval.
 */
public class ExternalTimerTest {

	/** A typed letter is consumed, a backspace press is not, and an emptied field keeps the interval. */
	@Test
	public void editorTakesOnlyDigitsAndAPositiveInterval() throws Exception {
		ExternalUI ui = External.getEditorPanel(new ExternalTimer(1000));
		JTextField tf = Components.find(ui, JTextField.class);
		KeyEvent letter = new KeyEvent(tf, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a');
		KeyEvent back = new KeyEvent(tf, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b');
		tf.setText("");
		KeyEvent release = new KeyEvent(tf, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b');
		for (KeyListener l : tf.getKeyListeners()) {
			l.keyTyped(letter);
			l.keyPressed(back);
			l.keyReleased(release);
		}
		assertTrue(letter.isConsumed());
		assertFalse(back.isConsumed());
		assertFalse(ui.hasChanged());
	}
}
