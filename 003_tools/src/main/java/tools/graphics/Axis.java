/*
 * Collects tic marks for an x and a y axis and draws both axes, with tics and labels, into the
 * clip bounds of an AWT Graphics. Tics are held in sets ordered by position, so the first and last
 * give each axis range; when a scale base above 1 is set, positions pass through a logarithm to
 * that base before scaling. getOriginX and getOriginY measure the margins the labels need, and
 * plot and getPlotArea both build on them, so getPlotArea spans the same pixels as the tics.
 */
package tools.graphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.TreeSet;

import tools.math.MathTools;

public class Axis{
    
    /**
     * A scale base of 1 or less keeps the axis linear; any larger value makes it logarithmic to
     * that base.
     */
    private double xscalebase=0;
    private double yscalebase;
    private int xfontsize=0;
    private int yfontsize;
    /**
     * Pixel gap between the axis line and the first tic, taken out of the span the tics cover.
     */
    private int xplotspacing=0;
    private int yplotspacing;
    private int xticsize=5;
    private int yticsize;
    private String xAxisLabel;
    private String yAxisLabel;
    /**
     * Tics compare by position only, so each set holds at most one tic per position and add
     * ignores a tic at a position already present.
     */
    private TreeSet xtics=new TreeSet();
    private TreeSet ytics;
    
    public Axis(){
        yscalebase=0;
        yfontsize=0;
        yplotspacing=0;
        yticsize=5;
        ytics=new TreeSet();
    }
    
    public void addPlainXTic(double tic){
        xtics.add(new Tic(tic,null));
    }
    
    /**
     * Adds number+1 evenly spaced tics including both ends, e.g. min 0, max 10, number 4 gives
     * step 2.5 and tics 0, 2.5, 5, 7.5, 10; nothing is added unless min<max and number is
     * positive.
     */
    public void addPlainXTic(double min,double max,int number){
        if(min<max&&number>0){
            double step=(max-min)/number;
            for(int i=0;i<number+1;i++){
                addPlainXTic(min+i*step);
            }
        }
    }
    
    public void addNumberXTic(double tic,int digits){
        // Whole values are labeled without a decimal part, e.g. 3.0 becomes "3"; other values go
        // through MathTools.format with the given digits.
        if(tic==(int)tic){
            xtics.add(new Tic(tic,""+(int)tic));
        }else{
            xtics.add(new Tic(tic,""+MathTools.format(tic,digits)));
        }
    }
    
    public void addNumberXTic(double min,double max,int number,int digits){
        if(min<max&&number>0){
            double step=(max-min)/number;
            for(int i=0;i<number+1;i++){
                addNumberXTic(min+i*step,digits);
            }
        }
    }
    
    public void addLabeledXTic(double tic,String label){
        Tic t=new Tic(tic,label);
        // TreeSet.add keeps the element already present, so an existing tic at this position is
        // removed first to let the new label replace it.
        if(xtics.contains(t)){
            xtics.remove(t);
        }
        xtics.add(t);
    }
    
    /**
     * The y tic methods mirror the x ones but fill ytics.
     */
    public void addPlainYTic(double tic){
        ytics.add(new Tic(tic,null));
    }
    
    public void addPlainYTic(double min,double max,int number){
        if(min<max&&number>0){
            double step=(max-min)/number;
            for(int i=0;i<number+1;i++){
                addPlainYTic(min+i*step);
            }
        }
    }
    
    public void addNumberYTic(double tic,int digits){
        if(tic==(int)tic){
            ytics.add(new Tic(tic,""+(int)tic));
        }else{
            ytics.add(new Tic(tic,""+MathTools.format(tic,digits)));
        }
    }
    
    public void addNumberYTic(double min,double max,int number,int digits){
        if(min<max&&number>0){
            double step=(max-min)/number;
            for(int i=0;i<number+1;i++){
                addNumberYTic(min+i*step,digits);
            }
        }
    }
    
    public void addLabeledYTic(double tic,String label){
        Tic t=new Tic(tic,label);
        if(ytics.contains(t)){
            ytics.remove(t);
        }
        ytics.add(t);
    }
    
    public void setXfontsize(int xfontsize){
        this.xfontsize=xfontsize;
    }
    
    public void setXplotspacing(int xplotspacing){
        this.xplotspacing=xplotspacing;
    }
    
    public void setXscalebase(double xscalebase){
        this.xscalebase=xscalebase;
    }
    
    public void setXticsize(int xticsize){
        this.xticsize=xticsize;
    }
    
    public void setYfontsize(int yfontsize){
        this.yfontsize=yfontsize;
    }
    
    public void setYplotspacing(int yplotspacing){
        this.yplotspacing=yplotspacing;
    }
    
    public void setYscalebase(double yscalebase){
        this.yscalebase=yscalebase;
    }
    
    public void setYticsize(int yticsize){
        this.yticsize=yticsize;
    }
    
    /**
     * Returns the lowest position, log-mapped when the base is above 1, e.g. base 10 and first tic
     * 100 give 2; an empty set gives positive infinity, and the max getters give negative
     * infinity.
     */
    public double getMinXValue(){
        if(xtics.size()>0){
            double val=((Tic)xtics.first()).pos;
            if(xscalebase>1.0){
                val=Math.log(val)/Math.log(xscalebase);
            }
            return val;
        }else{
            return Double.POSITIVE_INFINITY;
        }
    }
    
    public double getMaxXValue(){
        if(xtics.size()>0){
            double val=((Tic)xtics.last()).pos;
            if(xscalebase>1.0){
                val=Math.log(val)/Math.log(xscalebase);
            }
            return val;
        }else{
            return Double.NEGATIVE_INFINITY;
        }
    }
    
    public double getMinYValue(){
        if(ytics.size()>0){
            double val=((Tic)ytics.first()).pos;
            if(yscalebase>1.0){
                val=Math.log(val)/Math.log(yscalebase);
            }
            return val;
        }else{
            return Double.POSITIVE_INFINITY;
        }
    }
    
    public double getMaxYValue(){
        if(ytics.size()>0){
            double val=((Tic)ytics.last()).pos;
            if(yscalebase>1.0){
                val=Math.log(val)/Math.log(yscalebase);
            }
            return val;
        }else{
            return Double.NEGATIVE_INFINITY;
        }
    }
    
    /**
     * Height reserved below the x axis: the larger of the tic size and the line height of the x
     * font, which is the current Graphics font when xfontsize is 0 or less.
     */
    public int getOriginY(Graphics g){
        Font f=g.getFont();
        if(xfontsize>0){
            f=new Font(f.getName(),f.getStyle(),xfontsize);
        }
        FontMetrics metrics=g.getFontMetrics(f);
        return Math.max(xticsize,(metrics.getHeight()));
    }
    
    /**
     * Width reserved left of the y axis: the widest y tic label in the y font, never less than
     * yticsize; unlabeled tics are not measured.
     */
    public int getOriginX(Graphics g){
        Font f=g.getFont();
        if(yfontsize>0){
            f=new Font(f.getName(),f.getStyle(),yfontsize);
        }
        FontMetrics metrics=g.getFontMetrics(f);
        int shift=yticsize;
        Iterator it=ytics.iterator();
        while(it.hasNext()){
            String label=((Tic)it.next()).label;
            if(label!=null){
                int m=metrics.stringWidth(label);
                if(m>shift){
                    shift=m;
                }
            }
        }
        return shift;
    }
    
    public void setXaxislabel(String xAxisLabel){
        this.xAxisLabel=xAxisLabel;
    }
    
    public void setYaxislabel(String yAxisLabel){
        this.yAxisLabel=yAxisLabel;
    }
    
    public Point getOrigin(Graphics g){
        return new Point(getOriginX(g),getOriginY(g));
    }
    
    /**
     * Uses the same frame as plot, with a 10 pixel margin at top and right, and is further inset
     * by both plot spacings so it matches the span the tics cover.
     */
    public Rectangle getPlotArea(Graphics g){
        int origin_x=getOriginX(g);
        int origin_y=getOriginY(g);
        Rectangle parea=g.getClipBounds();
        int x0=parea.x+origin_x+xplotspacing;
        int y0=parea.y+10;
        int w=parea.width-origin_x-10-xplotspacing;
        int h=parea.height-origin_y-10-yplotspacing;
        return new Rectangle(x0,y0,w,h);
    }
    
    public void plot(Graphics g){
        Font f=g.getFont();
        int origin_x=getOriginX(g);
        int origin_y=getOriginY(g);
        Rectangle parea=g.getClipBounds();
        // The axis box starts after the label margin and 10 pixels below the top, with its bottom
        // edge yM at origin_y above the clip bottom.
        int x0=parea.x+origin_x;
        int y0=parea.y+10;
        int w=parea.width-origin_x-10;
        int h=parea.height-origin_y-10;
        int xM=x0+w;
        int yM=y0+h;
        if(xfontsize>0){
            g.setFont(new Font(f.getName(),f.getStyle(),xfontsize));
        }
        FontMetrics metrics=g.getFontMetrics(g.getFont());
        g.drawLine(x0,yM,xM,yM); // x-axis line
        if(!xtics.isEmpty()){ // x-axis tics
            double min=getMinXValue();
            double max=getMaxXValue();
            double wid=max-min;
            Tic t;
            double val;
            Iterator it=xtics.iterator();
            while(it.hasNext()){
                t=(Tic)it.next();
                val=t.pos;
                if(xscalebase>1.0){
                    val=Math.log(val)/Math.log(xscalebase);
                }
                // Maps the value linearly onto the width left after the spacing, e.g. min 0, max
                // 10, w 210, spacing 10 and val 5 give shift 100 and x = x0+110; with one tic wid
                // is 0, the quotient is NaN and the cast gives shift 0.
                int shift=(int)((w-xplotspacing)*((val-min)/wid));
                int x=x0+xplotspacing+shift; // current tic position
                g.drawLine(x,yM,x,yM-xticsize); // drawing tic
                if(t.label!=null){
                    // The label is roughly centred by shifting it 3 pixels left per character,
                    // with its baseline origin_y below the axis.
                    g.drawString(t.label,x-(t.label.length()*3),yM+origin_y); // drawing label
                }
            }
        }
        if(xAxisLabel!=null&&!xAxisLabel.isEmpty()){
            int lsize=metrics.stringWidth(xAxisLabel);
            // Without x tics the label sits in the band below the axis; with tics its baseline is
            // the axis line, above the tic labels.
            int xp=xtics.isEmpty()?yM+origin_y:yM;
            g.drawString(xAxisLabel,xM-lsize-2,xp);
        }
        // If only xfontsize is set, the x font stays in effect for the y labels.
        if(yfontsize>0){
            g.setFont(new Font(f.getName(),f.getStyle(),yfontsize));
        }
        g.drawLine(x0,y0,x0,yM); // y-axis line
        if(!ytics.isEmpty()){ // y-axis tics
            double min=getMinYValue();
            double max=getMaxYValue();
            double wid=max-min;
            Tic t;
            double val;
            Iterator it=ytics.iterator();
            while(it.hasNext()){
                t=(Tic)it.next();
                val=t.pos;
                if(yscalebase>1.0){
                    val=Math.log(val)/Math.log(yscalebase);
                }
                // Same mapping as for x, but measured upward from yM, so larger values sit higher.
                int shift=(int)((h-yplotspacing)*((val-min)/wid));
                int y=yM-yplotspacing-shift; // current tic position
                g.drawLine(x0,y,x0+yticsize,y); // drawing tic
                if(t.label!=null){
                    // Labels start at the left edge of the reserved margin, with the baseline 4
                    // pixels below the tic.
                    g.drawString(t.label,x0-origin_x,y+4);
                }
            }
        }
        if(yAxisLabel!=null&&!yAxisLabel.isEmpty()){
            g.drawString(yAxisLabel,x0,y0);
        }
        // Restores the caller's font, which the font switches above replaced.
        g.setFont(f);
    }
    
    /**
     * Lists only the x tics.
     */
    public String toString(){
        String s="Axis: ";
        Iterator it=xtics.iterator();
        while(it.hasNext()){
            s+=it.next().toString()+" ";
        }
        return s;
    }
    
    private class Tic implements Comparable{
        
        double pos;
        String label;
        
        public Tic(double pos,String label){
            this.pos=pos;
            this.label=label;
        }
        
        /**
         * TreeSet lookups use compareTo rather than equals, so both methods compare only the
         * position to stay in agreement.
         */
        public boolean equals(Object o){ //compare only pos attribute
            if(o instanceof Tic){
                return pos==((Tic)o).pos;
            }else if(o instanceof Double){
                return pos==((Double)o).doubleValue();
            }else{
                return false;
            }
        }
        
        public int compareTo(Object o){ //compare only pos attribute
            if(o instanceof Tic){
                return new Double(pos).compareTo(new Double(((Tic)o).pos));
            }else if(o instanceof Double){
                return new Double(pos).compareTo((Double)o);
            }else{
                // Any other type counts as greater than this tic.
                return -1;
            }
        }
        
        public String toString(){
            return "<Tic:"+pos+(label==null?"":","+label)+">";
        }
        
    }
    
}
