/*
 * Toggle button for a record field that paints a small marker in its top-left corner telling
 * whether the field is all-of, one-of, some-of or optional. The kind comes either from a
 * case-insensitive string or directly from one of the int constants. While the button is selected,
 * the painting also overlays red sloping text.
 */
package concise.develop;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JToggleButton;

import tools.MyUtils;

class FieldNameButton extends JToggleButton {

        public final static int ALL_OF = 1;
        public final static int ONE_OF = 2;
        public final static int SOME_OF = 3;
        public final static int OPTIONAL = 4;
        // used for field showing field type
        int type = 0;
        private static String SHIFT = "";


        /**
         *
         * @param type is one of the strings allof, oneof, someof, optional, which determine the
         * nature of the field.
         */
        public FieldNameButton(String text, String type) {
            super(SHIFT+text, false);
            // Matching ignores case, so "OneOf" gives ONE_OF. Any other string leaves the type at
            // 0.
            if (type.toLowerCase().equals("allof")) {
                this.type = ALL_OF;
            } else if (type.toLowerCase().equals("oneof")) {
                this.type = ONE_OF;
            } else if (type.toLowerCase().equals("someof")) {
                this.type = SOME_OF;
            } else if (type.toLowerCase().equals("optional")) {
                this.type = OPTIONAL;
            }
        }

        public FieldNameButton(String text, int type) {
            // This constructor prefixes two spaces instead of SHIFT.
            super("  "+text);
            this.type = type;
        }
        
        public String getValidText() {
            // Returns the label without the SHIFT prefix that the string constructor added.
            return super.getText().substring(SHIFT.length());
        }

        @Override
        protected void paintComponent(Graphics g) {
			super.paintComponent(g);
            if (type > 0) {
                Font oldf = g.getFont();
                // The marker font is 3 points smaller than the button's. The text is drawn at x 0
                // with its baseline at the line height minus the descent minus half the ascent,
                // close to the top edge.
                Font f = new Font(oldf.getName(), oldf.getStyle(), oldf.getSize() - 3);
                g.setFont(f);
                FontMetrics fm = g.getFontMetrics();
                String s = "";
                switch (type) {
                    case (FieldNameButton.ALL_OF):
                        s = "all";
                        break;
                    case (FieldNameButton.ONE_OF):
                        s = "one";
                        break;
                    case (FieldNameButton.SOME_OF):
                        s = "some";
                        break;
                    case (FieldNameButton.OPTIONAL):
                        s = "opt";
                        break;
                }
                fm.stringWidth(s);
                int h = fm.getHeight();
                g.drawString("" + s, 0, h - fm.getDescent() - fm.getAscent() / 2);

                // draw sloping text to indicate non-selectability
                if (isSelected()) {
                	Graphics2D g2d = (Graphics2D)g;
                	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    Dimension d = getSize();
                    MyUtils.drawSlopingText(g2d, new Point(5, 5), new Point(d.width, d.height), "DISABLED", true, Color.red, null, null, 0);
                }
            }
        }
    }
