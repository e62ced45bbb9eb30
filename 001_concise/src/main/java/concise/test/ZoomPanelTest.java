/*
 * A Swing panel that scales its painting with the mouse wheel, shifted by the pointer position,
 * and adds a label at each click. A wheel event changes the factor, records the pointer and
 * repaints. Each paint rebuilds the scale transform and its inverse and paints the children
 * through it. A click maps the point back through the inverse from the last paint, so it depends
 * on a paint having run first. The preferred size follows the zoom, and main shows the panel in an
 * 800x600 frame.
 */
package concise.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tools.MyUtils;

public class ZoomPanelTest extends JPanel {
	/**
	 * 1 means unscaled; the wheel and changeZoom change it.
	 */
	private double zoomFactor = 1;
	/**
	 * Rebuilt from scratch on every paint, so zoom steps never stack.
	 */
	private AffineTransform scaleXform;
        /**
         * Kept in step with scaleXform by paint and used by mouse clicks to undo the zoom.
         */
        private AffineTransform inverseXform;
	/**
	 * Set once, from the size at first paint, and not updated when the panel is resized.
	 */
	private Point zoomMid; //the middle of the panel
        /**
         * Null until the first wheel event, and no shift is applied while it is null.
         */
        private Point zoomPos; //the position for zooming ref to client
        
	public ZoomPanelTest() {
		setBackground(Color.white);
		setPreferredSize(new Dimension(200, 300));
		// add mouse wheel listener for zooming
		addMouseWheelListener(new MouseWheelListener() {
                    @Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Negative when the wheel turns away from the user, so that direction zooms out.
				int rotation = e.getWheelRotation();
				// Each wheel notch changes the factor by 0.02, e.g. 5 notches with positive
				// rotation take 1.0 to 1.1; a step that would take the factor below one notch is ignored.
				double newZoom = zoomFactor + (double)rotation/50.0;
				if (newZoom > 0.5/50.0)
					zoomFactor = newZoom;
                                
                                //store the mouse position at zooming time.
                                zoomPos = e.getPoint();

                                // The repaint rebuilds both transforms from the new factor and
                                // pointer.
                                repaint();
			}
		});
              addMouseListener(new MouseAdapter() {
		    @Override
        	    public void mousePressed(MouseEvent evt) {
                       // Exceptions from the handler stop here instead of going on to the event
                       // thread.
                       try{
        		 panelMousePressed(evt);
                       }
                       catch(Exception e){
                           e.getMessage();
                       }
        	    }
		});
                
	}

        private void panelMousePressed(MouseEvent evt) throws Exception {
                Point press = evt.getPoint();
                System.out.println("X: " + press.x + " - Y: " + press.y);

		//map the click back into unzoomed coordinates
		inverseXform.transform(press, press);
                
                // The label takes a 40x30 box in unzoomed coordinates, so the zoomed paint draws
                // it under the pointer.
                Rectangle enRect = new Rectangle(press.x,press.y,40,30);

 		JLabel label = new JLabel("Label");
                label.setBounds(enRect);
                add(label);

                repaint();
	}

        @Override
	public void paint(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
                System.out.println(getBounds()+":"+zoomMid+":"+zoomPos);
                
                // Uses the size at the first paint, half of each side.
                if (zoomMid == null)
                   zoomMid = new Point(getSize().width/2,getSize().height/2);

		AffineTransform backup = g2.getTransform();

		// Scale then translate means a point p is drawn at zoom*(p+shift), so the shift is applied
		// in unzoomed units.
		scaleXform = new AffineTransform();
		scaleXform.scale(zoomFactor, zoomFactor); //==scaleXform.setToScale(...)

                // Example: zoom 2, middle (100,150), pointer (140,150) gives shift (-40,0). Point
                // (90,30) is drawn at (100,60), and the inverse takes a click at (100,60) back to
                // (90,30).
                if (zoomPos != null && zoomMid != zoomPos)
                   scaleXform.translate(zoomMid.x - zoomPos.x,zoomMid.y-zoomPos.y);

                try{
                  // If createInverse throws, the empty catch leaves this identity in place and
                  // clicks are not mapped.
                  inverseXform = new AffineTransform();
                  inverseXform = scaleXform.createInverse();
                }
                catch(Exception ex){
                }
                g2.transform(scaleXform);
               
		super.paint(g); 

                g2.setTransform(backup);
	}

	public void changeZoom(double newZoomFactor) {
		this.zoomFactor = newZoomFactor;
		// revalidate is needed because getPreferredSize depends on zoomFactor.
		revalidate();
		repaint();
	}

	public double getZoomFactor() {
		return zoomFactor;
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Scales the layout's own preference, e.g. 200x100 at zoom 1.5 gives 300x150, with
		// fractions cut off by the int cast.
		Dimension unzoomed = getLayout().preferredLayoutSize(this);
		Dimension zoomed = new 
			Dimension((int)(unzoomed.width * zoomFactor),
				  (int)(unzoomed.height * zoomFactor));
		return zoomed;
	}
	
	public static void main(String[] args) {
		// example usage
		ZoomPanelTest p = new ZoomPanelTest();
		p.setLayout(new BorderLayout());
		p.add(new JLabel("Test"), BorderLayout.CENTER);
		JFrame f = new JFrame();
		f.add(p);
		f.setSize(800, 600);
		MyUtils.centerOnScreen(f);
		f.setVisible(true);
		// Closing the window ends the JVM.
		f.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) { System.exit(0); }
          });  
	}
}
