/*
 * Draws a line of 72-point serif text along a slanted red baseline, with blue lines at its ascent,
 * descent and descent-plus-leading offsets and a green outline of its string bounds rotated with
 * the text. Painting and mouse handling share state: each paint stores the rotated bounds shape,
 * mouse moves test the pointer against it, and clicks set the point that gray arrows from the four
 * panel corners aim at. The arrows and their label change depending on whether the pointer is
 * inside the bounds. main shows the panel in an 850 by 350 frame.
 */
package tools.test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

import tools.MyUtils;

public class LineMetricsTest extends JPanel {
	/**
	 * Whether the pointer was inside drawS at the last move; only a change of this flag triggers a
	 * repaint.
	 */
	private boolean inside = false;
	/**
	 * Rotated string bounds from the most recent paintComponent call, read by mouseMoved for hit
	 * testing.
	 */
	private Shape drawS;
	/**
	 * End point of every corner arrow; stays null until a click, and paintComponent then uses the
	 * panel centre.
	 */
	private Point target;

	public LineMetricsTest() {
		this.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseDragged(MouseEvent e) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				boolean in = drawS.contains(e.getPoint());
				// Repaint only when the pointer crosses the outline, not on every move.
				if (in != inside) {
					inside = in;
					repaint();
				}
			}
		});
		this.addMouseListener(new MouseAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.
			 * MouseEvent)
			 */
			@Override
			public void mouseClicked(MouseEvent e) {
				// The click position becomes the arrow target until the next click.
				target = e.getPoint();
				repaint();
			}
			
			
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		Font font = new Font("Serif", Font.PLAIN, 72);
		g2.setFont(font);

		String s = "This direction";
		float xs = 50.0f;
		float ys = 250.0f;
		float xt = 800.0f;
		float yt = 100.0f;
		FontRenderContext frc = g2.getFontRenderContext();
		// Do not take genuine text width from corresponding gylph-vector -> not
		// representing 'real' string length
		Rectangle2D sb = font.getStringBounds(s, frc);
		// The logical string width is used to centre the text on the baseline.
		float width = (float) sb.getWidth();

		Line2D baseline = new Line2D.Float(xs, ys, xt, yt);
		g2.setPaint(Color.red);
		g2.draw(baseline);

		// Draw additional information
		g2.setPaint(Color.blue);
		LineMetrics lm = font.getLineMetrics(s, frc);
		// Screen y grows downward, so subtracting the ascent puts this line above the baseline at
		// both ends.
		Line2D ascent = new Line2D.Float(xs, ys - lm.getAscent(), xt, yt
				- lm.getAscent());
		g2.draw(ascent);
		Line2D descent = new Line2D.Float(xs, ys + lm.getDescent(), xt, yt
				+ lm.getDescent());
		g2.draw(descent);
		// The leading line sits below the descent line by lm.getLeading().
		Line2D leading = new Line2D.Float(xs, ys + lm.getDescent()
				+ lm.getLeading(), xt, yt + lm.getDescent() + lm.getLeading());
		g2.draw(leading);

		g2.setPaint(Color.black);
		// Create the GlyphVector of the string
		GlyphVector gv = g2.getFont().createGlyphVector(frc, s);
		float dx = xt - xs;
		float dy = yt - ys;
		// Midpoint of the baseline: xm = 50 + 750 / 2 = 425, ym = 250 + (-150) / 2 = 175.
		float xm = xs + dx / 2;
		float ym = ys + dy / 2;
		float lx = xm - width / 2;
		// The start point moves half the width left of the midpoint and follows the slope dy / dx
		// = -150 / 750 = -0.2, so ly = ym + 0.1 * width, lower on screen than the midpoint.
		float ly = (float) (ym - width / 2 * ((double) dy / dx));
		int length = gv.getNumGlyphs();
		// Move to the start point of the text and rotate along the line
		AffineTransform at = AffineTransform.getTranslateInstance(lx, ly);
		// atan2(-150, 750) is about -0.197 radians, roughly -11.3 degrees, so glyph-space x runs
		// along the red line and glyph-space y = 0 lands on it.
		at.rotate(Math.atan2(dy, dx));
		for (int i = 0; i < length; i++) {
			// Glyph outlines use the baseline as y = 0, so the same transform places each glyph on
			// the slanted baseline.
			Shape glyph = gv.getGlyphOutline(i);
			Shape transformedGlyph = at.createTransformedShape(glyph);
			g2.fill(transformedGlyph);
		}
		// Draw the string bounds
		g2.setColor(Color.green);
		// The string bounds use the same baseline origin as the glyphs, so one transform keeps the
		// outline around the drawn text.
		drawS = at.createTransformedShape(sb);
		g2.draw(drawS);

		// Some directional lines
		g2.setColor(Color.red);
		g2.setFont(new Font("Serif", Font.PLAIN, 15));
		Dimension d = this.getSize();
		int x = d.width;
		int y = d.height;
		// Before any click, the arrows meet at the panel centre; target is then kept, so later
		// resizes do not move it.
		if (target == null)
			target = new Point(x / 2, y / 2);
		FontMetrics fm = g2.getFontMetrics();
		// Line height of the 15-point font, passed as the last drawArrowLine argument.
		int heigth = fm.getHeight();
		// Inside, each corner's arrow is drawn three times with a last argument of 0, heigth and
		// -heigth and with three label colours; outside, once per corner with 0 and null for the
		// last two colours.
		if (inside) {
			// Inside
			MyUtils.drawArrowLine(g2, new Point(0, 0), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, 0);
			MyUtils.drawArrowLine(g2, new Point(x, y), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, 0);
			MyUtils.drawArrowLine(g2, new Point(x, 0), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, 0);
			MyUtils.drawArrowLine(g2, new Point(0, y), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, 0);

			MyUtils.drawArrowLine(g2, new Point(0, 0), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, heigth);
			MyUtils.drawArrowLine(g2, new Point(x, y), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, heigth);
			MyUtils.drawArrowLine(g2, new Point(x, 0), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, heigth);
			MyUtils.drawArrowLine(g2, new Point(0, y), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, heigth);

			MyUtils.drawArrowLine(g2, new Point(0, 0), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, -heigth);
			MyUtils.drawArrowLine(g2, new Point(x, y), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, -heigth);
			MyUtils.drawArrowLine(g2, new Point(x, 0), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, -heigth);
			MyUtils.drawArrowLine(g2, new Point(0, y), target, 20, 10,
					Color.gray, "Mouse:Inside", Color.red, Color.green,
					Color.blue, -heigth);

		} else {
			// Outside
			MyUtils.drawArrowLine(g2, new Point(0, 0), target, 20, 10,
					Color.gray, "Mouse:Outside", Color.blue, null, null,
					0);
			MyUtils.drawArrowLine(g2, new Point(x, y), target, 20, 10,
					Color.gray, "Mouse:Outside", Color.blue, null, null,
					0);
			MyUtils.drawArrowLine(g2, new Point(x, 0), target, 20, 10,
					Color.gray, "Mouse:Outside", Color.blue, null, null,
					0);
			MyUtils.drawArrowLine(g2, new Point(0, y), target, 20, 10,
					Color.gray, "Mouse:Outside", Color.blue, null, null,
					0);
		}

	}

	public static void main(String args[]) {
		JFrame f = new JFrame();
		f.getContentPane().add(new LineMetricsTest());
		f.setSize(850, 350);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the JVM, since no default close operation is set on the
				// frame.
				System.exit(0);
			}
		});
		f.setVisible(true);
	}
}
