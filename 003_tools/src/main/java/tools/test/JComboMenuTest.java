/*
 * Builds a ComboMenu with a bold-italic font and blue items, fills it with dotted names, a
 * separator and 100 numbered items, and shows it in a frame. Choosing an item prints its text and
 * action command.
 */
package tools.test;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import tools.gui.ComboMenu;

/**
 * A test application for the Combo menu.
 * 
 * @see tools.gui.ComboMenu
 */
public class JComboMenuTest {

	public JComboMenuTest() {
	}

	public static void main(String[] args) {
		ComboMenu cm = new ComboMenu(500);

		// Set menu font
		Font font=(new JMenu()).getFont();
		// BOLD (1) + ITALIC (2) gives style 3, which is both.
		font=new Font(font.getName(), Font.BOLD + Font.ITALIC, font.getSize());
		cm.setMenuFont(font);

		cm.setItemColor(Color.BLUE);

		// Test
		cm.add("bla2.bla3");
		cm.addSeparator();
		cm.add("bla");
		cm.add("bla2.bla4");
		for(int i=0; i< 100; i++) {
			cm.add("MI"+i);
		}
		// The event source is cast to JMenuItem so its label can be printed next to the action
		// command.
		cm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println(((JMenuItem)e.getSource()).getText());
				System.out.println(e.getActionCommand());
			}
		});

		JFrame f = new JFrame();
		f.setSize(200,300);
		f.getContentPane().setLayout(new FlowLayout());
		f.getContentPane().add(cm);
		f.setVisible(true);
		// Closing the frame ends the JVM.
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
