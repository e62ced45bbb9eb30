package concise.types.def;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tools.MyUtils;

/**
 * A field name button that indicates the
 * quantifier under the name
 */
class FieldNameButton extends JButton
{
/**
 * The constant for the "all of" quantifier
 */
public static final int ALL_OF=1;

/**
 * The constant for the "one of" quantifier
 */
public static final int ONE_OF=2;

/**
 * The constant for the "some of" quantifier
 */
public static final int SOME_OF=3;

/**
 * The constant for the "optional" quantifier
 */
public static final int OPTIONAL=4;

/**
 * The normal working mode. The button is allowed
 * to change to the restrict mode.
 */
public static final int MODE_NORMAL=0;

/**
 * The restrict mode. This button is allowed
 * to change to fixed mode.
 */
public static final int MODE_RESTRICT=1;

/**
 * The fixed mode. This button is allowed
 * to change to normal mode.
 */
public static final int MODE_FIX=2;


/**
 * The type of the button.
 */
private int type=0;

/**
 * The current working mode.
 */
private int mode=0;

/**
 * The change listeners registered with this button
 */
private ArrayList<ChangeListener> cls;



/**
 * Creates a button whose quantifier is given by its name.
 * Clicking the button cycles through the modes.
 */
public FieldNameButton(String text,String type)
{
	super(text);
	cls=new ArrayList<ChangeListener>();
	// The quantifier name is matched case-insensitively; any other string leaves type 0, so no
	// quantifier is painted.
	if (type.toLowerCase().equals("allof")) this.type=ALL_OF;
	else if (type.toLowerCase().equals("oneof")) this.type=ONE_OF;
	else if (type.toLowerCase().equals("someof")) this.type=SOME_OF;
	else if (type.toLowerCase().equals("optional")) this.type=OPTIONAL;

	// Only this constructor reacts to clicks; buttons made with the (String, int) constructor
	// never change mode on their own.
	addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e)
	{
		// Each click steps NORMAL to RESTRICT to FIX and back to NORMAL (0, 1, 2, 0), and only
		// clicks notify listeners.
		mode++;
		if (mode>2) mode=0;
		repaint();
		for (ChangeListener cl : cls)
			cl.stateChanged(new ChangeEvent(this));
	}
	});
}

/**
 * The set*Mode methods only repaint; they never notify change listeners.
 */
public void setToRestictedMode()
{
	mode=MODE_RESTRICT;
	repaint();

}

public void setToFixedMode()
{
	mode=MODE_FIX;
	repaint();
}

public void setToNormalMode()
{
	mode=MODE_NORMAL;
	repaint();
}

/**
 * Gets the current mode of this button.
 */
public int getMode()
{
	return mode;
}

/**
 * Adds a change listener that is listening to the changes
 * in the mode of this button
 *
 * @param l the new change listener
 */
@Override
public void addChangeListener(ChangeListener l)
{
	// cls stays null for buttons made with the (String, int) constructor, so listeners added to
	// them are dropped.
	if (cls!=null) cls.add(l);
}



/**
 * Creates a new button that has a quantifier attached to it.
 * This will show the quantifier additionally to the text.
 *
 * @param text the real text
 * @param type the quantifier type
 */
public FieldNameButton(String text, int type)
{
	// The two leading spaces stay in the text, so getValidText returns them too.
	super("  "+text);
	this.type=type;
}

/**
 * Gets the real text that is in this button.
 *
 * @return the real text
 */
public String getValidText()
{
	// For the quantor-string constructor this is the field name exactly as given.
	return super.getText();
}

@Override
protected void paintComponent(Graphics g)
{
	super.paintComponent(g);
	if (type>0) {
		Font oldf=g.getFont();
		// The quantifier label is drawn 3 points smaller than the button font.
		Font f=new Font(oldf.getName(),oldf.getStyle(),oldf.getSize()-3);
		g.setFont(f);
		FontMetrics fm=g.getFontMetrics();
		String s="";
		switch (type)
		{
		case ALL_OF: s="all"; break;
		case ONE_OF: s="one"; break;
		case SOME_OF: s="some"; break;
		case OPTIONAL: s="opt"; break;

		}	   
		fm.stringWidth(s);
		int h = fm.getHeight();                  		
		// Baseline is height - descent - ascent/2 + 1; with height 13, descent 3 and ascent 10
		// that is 13-3-5+1 = 6, near the top-left corner.
		g.drawString(""+s,1,h-fm.getDescent()-fm.getAscent()/2+1);
		
		Graphics2D g2d=(Graphics2D)g;		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		Dimension d=getSize();
		
		 String ms="";
		 switch (mode)
		 {
			 case MODE_NORMAL: ms=""; break;
			 case MODE_RESTRICT: ms="RESTRICT"; break;
			 case MODE_FIX: ms="FIXED"; break;			 
		 }
		 
		 // The mode label is drawn only inside this block, so a button with type 0 shows no
		 // RESTRICT or FIXED marker.
		 MyUtils.drawSlopingText(g2d,new Point(5,5), new Point(d.width,d.height),ms,true,Color.red,null,null,0);

	}
}
}
