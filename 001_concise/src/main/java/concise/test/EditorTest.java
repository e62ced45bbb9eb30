/*
 * Runs two regular expressions over a small three-line text with a Scanner and collects the
 * captured groups into one result string. It also prints positions from
 * MyUtils.findRealtiveTextPosition, then opens a window holding an AutoSuggestJTextPane; closing
 * that window ends the program.
 */
package concise.test;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Scanner;
import java.util.regex.MatchResult;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import tools.MyUtils;
import tools.gui.AutoSuggestJTextPane;

public class EditorTest {
    
    public static void main(String[] args) {
        String s = "NORM:\nALLOF > ENTRY=EXPRESSION\nOPTIONAL > INDEX=EXPRESSION,INDEX2=EXPRESSION2";
        String res = "";
        // (?!.) fails wherever a character other than a line terminator follows, so each pattern
        // only matches up to the end of a line; pattern1 has one group and pattern2 five.
        String pattern1 = "(\\w*):(?!.)";
        String pattern2 = "(\\w*) > (?:(\\w*)=(\\w*),?)?(?:(\\w*)=(\\w*),?)?(?!.)";
        // In s, offset 5 is the newline after NORM:, 6 is the A of ALLOF, and 30 is the newline
        // ending the second line.
        System.out.println(MyUtils.findRealtiveTextPosition(s,5));
        System.out.println(MyUtils.findRealtiveTextPosition(s,0));
        System.out.println(MyUtils.findRealtiveTextPosition(s,6));
        System.out.println(MyUtils.findRealtiveTextPosition(s,30));
        
        Scanner sc = new Scanner(s);
        sc.findInLine(pattern1);
        try {
            MatchResult result = sc.match ();
            System.out.println(result.groupCount());
            for (int i=1; i<result.groupCount()+1; i++)
                res += result.group(i)+", ";
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            res = "failed!";
        }
        // findInLine leaves the scanner just before the newline, so nextLine only consumes it and
        // the next findInLine reads the following line; the ALLOF line adds null, null for its
        // missing second pair, and a failed match makes match() throw, replacing res with failed!.
        while(sc.hasNextLine()) {
            sc.nextLine();
            res += " : ";
            sc.findInLine(pattern2);
            try {
                MatchResult result = sc.match ();
                System.out.println(result.groupCount());
                for (int i=1; i<result.groupCount()+1; i++)
                    res += result.group(i)+", ";
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                res = "failed!";
            }
        }
        System.out.println(s+" matches "+pattern1+"\\n"+pattern2+" = "+res);
        
        final AutoSuggestJTextPane edit = new AutoSuggestJTextPane();
        JFrame f = new JFrame();
        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(new JScrollPane(edit),BorderLayout.CENTER);
        f.setSize(500,500);
        MyUtils.centerOnScreen(f);
        f.setVisible(true);
        f.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
    
}
