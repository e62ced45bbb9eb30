/*
 * Panel that previews one marker shape in one color and lets the user change them: a button 1
 * click steps to the next marker code, wrapping to 0 after the last index of
 * MyUtils.MARKER_SHAPES, and any other button opens a color chooser. Callers read the current
 * choice through the two getters.
 */
package tools.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

import tools.MyUtils;

public class MarkerSelector extends JPanel implements MouseListener{
    
    private int markerCode;
    private Color color;
    
    public MarkerSelector(){
        // Defaults to the first MARKER_SHAPES entry and a random color with each channel from 0 to
        // 255.
        this(MyUtils.MARKER_SHAPES[0],new Color((int)(Math.random()*256),(int)(Math.random()*256),(int)(Math.random()*256)));
    }
    
    public MarkerSelector(int markerCode,Color color){
        this.markerCode=markerCode;
        this.color=color;
        addMouseListener(this);
    }
    
    public Color getMarkerColor(){
        return color;
    }
    
    public int getMarkerCode(){
        return markerCode;
    }
    
    @Override
    public synchronized void paintComponent(Graphics g){
        Graphics2D g2=(Graphics2D)g;
        Rectangle box=new Rectangle(0,0,getWidth(),getHeight());
        g2.setPaint(new Color(236,233,216));
        g2.fillRect(0,0,box.width,box.height);
        MyUtils.plotBevelBorder(g2);
        // The marker size is the shorter side minus 8, e.g. a 40x30 panel gives 22 and a stroke of
        // 4; the stroke never falls below 1.
        int wid=Math.min(box.width,box.height)-8;
        MyUtils.plotMarker(g2,box.width/2,box.height/2,markerCode,wid,Math.max(wid/5,1),color);
    }
    
    public void mouseClicked(MouseEvent e){
        if(e.getButton()==1){
            if(markerCode<MyUtils.MARKER_SHAPES.length-1){
                markerCode++;
            }else{
                markerCode=0;
            }
        }else{
            Color newColor=JColorChooser.showDialog(this,"Choose color",color);
            // A cancelled chooser returns null, which keeps the old color.
            if(newColor!=null){
                color=newColor;
            }
        }
        repaint();
    }
    
    public void mousePressed(MouseEvent e){}
    
    public void mouseReleased(MouseEvent e){}
    
    public void mouseEntered(MouseEvent e){}
    
    public void mouseExited(MouseEvent e){}
    
}
