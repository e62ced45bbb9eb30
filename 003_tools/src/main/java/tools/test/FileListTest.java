package tools.test;

import java.io.IOException;

import javax.swing.JFrame;

import tools.list.FileList;
import tools.list.ListEvent;
import tools.list.ListListener;

/**
 * A small test class for the file list class. A small frame with a file list inside appears, after choosing a file it's name will be printed on the standard output.
 * 
 * @see tools.list.FileList
 */
public class FileListTest {

	/**
	 * Static so the anonymous listener can dispose the frame.
	 */
	static JFrame f;

	public static void main(String[] args) {

		f = new JFrame();
		String[] ext = { "csv", "xls" };
		try {
			FileList fl = new FileList(
				"c:\\Programme\\",
				ext,
				200,
				"",
				"");
			fl.addListListener(new ListListener() {
				public void itemChoosen(ListEvent ee) {
					String fname = ee.getChoosenString();
					// A null chosen string means the choice was cancelled; only then is the frame
					// disposed.
					if (fname != null) {
						System.out.println("file choosen" + fname);
					} else {
						System.out.println("Canceled.");
						f.dispose();
					}
				}
			});
			f.getContentPane().add(fl);
			// The frame takes the list's preferred size.
			f.setSize(fl.getPreferredSize());
			f.setVisible(true);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
