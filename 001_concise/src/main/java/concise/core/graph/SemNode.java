/*
 * Represents a node of the semantic graph view whose integer data is a concept id, or an external
 * object when negative. Labels, images and type come from the session; coupling, position ratio,
 * active and silent state are stored in the session workspace under a view id resolved lazily from
 * rootId. draw paints the shape and label and adds badges only for the root node, while
 * SemEdge.draw adds them for each edge target through drawNodeInfo. The child-edge queries sort
 * valid edges into active, deactivated and silent groups using the same flags.
 */
package concise.core.graph;

import concise.acts.ExecutionException;
import concise.external.External;
import concise.external.ExternalDynamicObject;
import concise.external.ExternalVisualObject;
import concise.external.MutableExternal;
import concise.external.values.ExternalBoolean;
import concise.session.Session;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;

import tools.graph.ui.GraphUINode;
import tools.graph.ui.GraphUISettings;
import tools.math.MathTools;

public class SemNode extends GraphUINode<Integer, SemEdge> implements ImageObserver {
// fields -------------------------------------------------------------------------------------------------------------
    private final int rootId;
    /**
     * Cached after the first getViewId call; the copy constructor carries it over so a copy does
     * not resolve it again.
     */
    private Integer viewId;
    /**
     * May stay null, in which case getType reports the fallback id 211.
     */
    private Integer typeId;

// construction -------------------------------------------------------------------------------------------------------
    public SemNode(Integer data, int rootId, Integer typeId) {
        super(data);
        this.rootId = rootId;
        // A null type argument makes the constructor ask the session for the node's type.
        if(typeId==null) this.typeId = Session.getInstance().getTypeId(data);
        else this.typeId = typeId;
    }

    public SemNode(SemNode n) {
        super(n);
        rootId = n.rootId;
        viewId = n.viewId;
        typeId = n.typeId;
    }

// access -------------------------------------------------------------------------------------------------------------
    @Override
    public String getDataString(GraphUISettings settings) {
        StringBuilder sb = new StringBuilder();
        if(isExternal()) sb.append(Session.getInstance().getExternalString(getData()));
        else sb.append(Session.getInstance().getName(getData()));
        if(settings.isGraphDebug()) {
            // In debug mode the id is appended unless the label is empty or starts with '#'. For
            // example, name "Person" and id 7 give "Person(#7)".
            if(sb.length()>0 && sb.charAt(0)!= '#') sb.append("(#").append(getData()).append(")");
        }
        else {
            // Null means no label should be drawn. Outside debug mode the exact name "Present" is
            // shortened to "P".
            if(!settings.hasUnnamedNodeLabels() && sb.length()>0 && sb.charAt(0)== '#') return null;
            if(sb.toString().equals("Present")) return "P";
        }
        return sb.toString();
    }

    @Override
    public Image getDataImage(int imageHeight) {
        External obj = getExternalData();
        // Only external objects that are ExternalVisualObject supply an image; every other node
        // yields null and is drawn with text.
        if (obj != null && obj instanceof ExternalVisualObject) {
            return ((ExternalVisualObject) obj).toImage(imageHeight);
        }
        return null;
    }

    public External getExternalData() {
        if (isExternal()) {
            return Session.getInstance().getExternal(getData());
        }
        return null;
    }

    public void setType(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getType() {
        // A null type falls back to 211, and hasType compares against that value, so a node
        // explicitly typed 211 is treated as untyped too.
        return typeId!=null ? typeId : 211;
    }

    public String getTypeString() {
        return Session.getInstance().getName(getType());
    }

    public boolean hasType() {
        return getType() != 211;
    }

    public boolean isCategory() {
        return Session.getInstance().isAnExistingCategory(getData());
    }

    public boolean isExternal() {
        // Non-external nodes make getExternalData return null, so the instanceof checks in
        // isExternalValue and isDynamicExternal are false for them.
        return getData() < 0;
    }

    public boolean isExternalValue() {
        return getExternalData() instanceof MutableExternal;
    }

    public boolean isDynamicExternal(){
        return getExternalData()instanceof ExternalDynamicObject;
    }

    public boolean isExecutable() {
        return Session.isExecutableNodeType(getType());
    }

    public boolean isBoolean() {
        // Internal ids 15 and 14 count as boolean, as does any external ExternalBoolean; isTrue
        // accepts only 15 among internal ids.
        return getData()==15 || getData()==14 ||  (isExternal() && getExternalData() instanceof ExternalBoolean);
    }

    public boolean isTrue() {
        return getData()==15 || (isExternal() && getExternalData() instanceof ExternalBoolean && ((ExternalBoolean)getExternalData()).isTrue());
    }

    /**
     * Looks up one child edge per requested id and returns their targets in the same order as
     * funcs, repeating a target when an id repeats. An empty array gives an empty list, and the
     * first missing edge throws ExecutionException.
     */
    public ArrayList<SemNode> getFuncTargets(int[] funcs) throws ExecutionException {
        ArrayList<SemNode> tagets = new ArrayList<>();
        for (int fun : funcs) {
            SemEdge e = getChildEdge(fun);
            if (e == null)
                throw new ExecutionException(this,
                        "Cannot get the required functionality:" + Session.getInstance().getName(fun) +
                        " of the node " + getDataString() + "!");
            tagets.add(e.getTarget());
        }
        return tagets;
    }

// display ------------------------------------------------------------------------------------------------------------
    @Override
    public void draw(Graphics2D g2, GraphUISettings sett) {
        SemanticGraphUISettings settings = (SemanticGraphUISettings) sett;
        Rectangle r = getBound();
        if (r != null) {
            // Fill colour priority is silent, then inactive, then normal, so a silent leaf, which
            // isActive still reports active, is drawn in the silent colour.
            if (isSilent()) g2.setColor(settings.getSilentNodeColor());
            else if (!this.isActive()) g2.setColor(settings.getInactiveNodeColor());
            else g2.setColor(settings.getNodeColor());
            String label = null;
            if (isExternal()) {
                Shape nodeShape = settings.getExternalNodeShape(r.x, r.y, r.width, r.height);
                g2.fill(nodeShape);
                if (isSelected()) {
                    // The current stroke is saved and restored so the 4-pixel selection outline
                    // does not leak into later drawing.
                    Stroke s = g2.getStroke();
                    g2.setColor(settings.getSelectedNodeColor());
                    g2.setStroke(new BasicStroke(4.0f));
                    g2.draw(nodeShape);
                    g2.setStroke(s);
                } else {
                    g2.setColor(settings.getNodeOutlineColor());
                    g2.draw(nodeShape);
                }
                External ext = getExternalData();
                if (ext != null) {
                    // The image is scaled to 90% of the bound's height and centred. If there is no
                    // image the label falls back to text, and if there is no external object it
                    // falls back to "#" plus the id.
                    int h = (int)(r.height*.9);
                    Image im = getDataImage(h);
                    if (im != null) {
                        int w = im.getWidth(this);
                        g2.drawImage(im, r.x + r.width / 2 - w / 2, r.y + r.height / 2 - h / 2, this);
                    } else {
                        label = getDataString(settings);
                    }
                } else label = "#" + getData();
            } else {
                label = getDataString(settings);
                Shape nodeShape=null;
                // Null or empty labels select the unnamed-node shape so unlabelled concepts look
                // different from named ones.
                if(label==null || label.isEmpty()) nodeShape = settings.getUnnamedNodeShape(r.x, r.y, r.width, r.height);
                else nodeShape = settings.getNodeShape(r.x, r.y, r.width, r.height);
                g2.fill(nodeShape);
                if (isSelected()) {
                    Stroke s = g2.getStroke();
                    g2.setColor(settings.getSelectedNodeColor());
                    g2.setStroke(new BasicStroke(4.0f));
                    g2.draw(nodeShape);
                    g2.setStroke(s);
                } else {
                    g2.setColor(settings.getNodeOutlineColor());
                    g2.draw(nodeShape);
                }
            }
            if (label != null && !label.isEmpty()) {
                g2.setColor(settings.getNodeLabelColor());
                g2.setFont(settings.getNodeLabelFont());
                FontMetrics fm = g2.getFontMetrics(g2.getFont());
                Rectangle r2 = fm.getStringBounds(label, g2).getBounds();
                // Adding a quarter of the text height to the centre y moves the baseline down so
                // the text sits roughly centred vertically.
                g2.drawString(label, r.x + r.width / 2 - r2.width / 2, r.y + r.height / 2 + r2.height / 4);
            }

            // Only the root draws its own badges here; other nodes get them when an incoming
            // SemEdge draws its target.
            if (rootId == getData()) {
                drawNodeInfo(g2, this, settings);
            }
        }
    }

    /**
     * Draws up to four badges around the node bound. The type badge goes at the top right, the
     * auth badge at the bottom left and the child count at the top left; in debug mode depth and
     * relative position are drawn at the right. Each badge is positioned from a shift ratio in the
     * settings.
     */
    protected static void drawNodeInfo(Graphics2D g2, SemNode node, SemanticGraphUISettings settings) {
        Rectangle r = node.getBound();
        Session sess = Session.getInstance();
        if (r != null) {
            g2.setFont(settings.getTypeLabelFont());
            FontMetrics fm = g2.getFontMetrics(g2.getFont());
            if (node.hasType()) {
                int typeId = node.getType();
                String s = sess.getName(typeId);
                if (settings.isGraphDebug()) {
                    s += "(#" + typeId;
                    Integer authId = sess.findAuth(typeId);
                    if (authId != null) s += "," + sess.getName(authId);
                    else s += ", no auth!";
                    s += ")";
                }
                Rectangle r2 = fm.getStringBounds(s, g2).getBounds();
                Point2D.Double shiftRatio = settings.getTypeLabelShiftRatio();
                // The horizontal shift is capped at the node width. For example, bound x 100,
                // width 80, label width 60 and shift ratio 0.5 give x = 100 + 80 - 30 = 150.
                int x = r.x + r.width - (int)(Math.min(r.width, r2.width) * shiftRatio.x);
                int y = r.y - (int) (r2.height * shiftRatio.y);
                Shape shape = settings.getTypeLabelShape(x, y, r2.width, r2.height);
                g2.setColor(settings.getTypeColor());
                g2.fill(shape);
                g2.setColor(settings.getNodeOutlineColor());
                g2.draw(shape);
                g2.setColor(settings.getNodeLabelColor());
                // Subtracting 3 from the bottom of the badge places the text baseline just inside
                // the shape.
                g2.drawString(s, x, y + r2.height - 3);
            }

            Integer authId = sess.findAuth(node.getData());
            if (settings.isShowingAuthLabels() && authId != null) {
                String auth = sess.getAuthName(authId);
                if (settings.isGraphDebug()) {
                    auth += "(#" + authId + ")";
                }
                Rectangle r2 = fm.getStringBounds(auth, g2).getBounds();
                Point2D.Double shiftRatio = settings.getAuthLabelShiftRatio();
                int x = r.x - r2.width + (int)(Math.min(r.width, r2.width) * shiftRatio.x);
                int y = r.y + r.height - (int) (r2.height * shiftRatio.y);
                Shape shape = settings.getAuthLabelShape(x, y, r2.width, r2.height);
                g2.setColor(settings.getAuthColor());
                g2.fill(shape);
                g2.setColor(settings.getNodeOutlineColor());
                g2.draw(shape);
                g2.setColor(settings.getNodeLabelColor());
                g2.drawString(auth, x, y + r2.height - 3);
            }

            int childNum = sess.getChildrenExcludingType(node.getData()).size();
            // The count comes from getChildrenExcludingType; the badge is skipped at zero and
            // padded with a space on each side.
            if (settings.isShowingChildNumberLabels() && childNum > 0) {
                String s = " " + childNum + " ";
                Rectangle r2 = fm.getStringBounds(s, g2).getBounds();
                Point2D.Double shiftRatio = settings.getChildNumLabelShiftRatio();
                int x = r.x - r2.width + (int)(Math.min(r.width, r2.width) * shiftRatio.x);
                int y = r.y - (int) (r2.height * shiftRatio.y);
                Shape shape = settings.getChildNumberLabelShape(x, y, r2.width, r2.height);
                g2.setColor(settings.getChildNumColor());
                g2.fill(shape);
                g2.setColor(settings.getNodeOutlineColor());
                g2.draw(shape);
                g2.setColor(settings.getNodeLabelColor());
                g2.drawString(s, x, y + r2.height - 3);
            }

            if (settings.isGraphDebug()) {
                Point2D.Double p = node.getRelativePosistion();
                String auth = "d:" + node.getDepth() +
                        " p:(" + MathTools.format(p.x, 1) + "," + MathTools.format(p.y, 1) + ")";
                Rectangle r2 = fm.getStringBounds(auth, g2).getBounds();
                int x = r.x + r.width;
                int y = r.y + r2.height;
                g2.setColor(settings.getNodeOutlineColor());
                Shape shape = new Rectangle(x - 2, y, r2.width + 3, r2.height);
                g2.setColor(Color.GREEN);
                g2.fill(shape);
                g2.setColor(settings.getNodeOutlineColor());
                g2.draw(shape);
                g2.setColor(Color.BLUE);
                g2.drawString(auth, x, y + r2.height - 3);
            }
        }
    }

// edit ---------------------------------------------------------------------------------------------------------------
    private int getViewId() {
        // Workspace state for every view-specific call below depends on this id.
        if (viewId == null) {
            viewId = Session.getInstance().getWorkspace().getViewId(rootId);
        }
        return viewId;
    }

    @Override
    public boolean isCoupled() {
        return Session.getInstance().getWorkspace().isCoupledNode(
           getViewId(), getData());
    }

    public void setCoupled(boolean couple) {
        // Decoupling records the decoupled parent edge's id, or null when there is none, alongside
        // the node.
        if (couple) {
            Session.getInstance().getWorkspace().setCoupledNode(
               getViewId(), getData());
        }
        else {
            SemEdge parent = getDecoupledParentEdge();
            Session.getInstance().getWorkspace().setDecoupledNode(
               getViewId(), getData(), parent == null ? null : parent.getData());
        }
    }

    public void setNodePositionRatio(Point2D.Double r) {
        // Decoupled nodes with parents store their ratio under the parent edge and its source.
        // Other nodes use the fixed values 75 and 75 in those slots, and getNodePositionRatio must
        // use the same keys to read it back.
        if (! isCoupled() && hasParents()) {
            SemEdge parent = getDecoupledParentEdge();
            Session.getInstance().getWorkspace().setNodePositionRatio(
                getViewId(), getData(), parent.getData(),
                parent.getSource().getData(), r);
        }
        else {
            Session.getInstance().getWorkspace().setNodePositionRatio(
                getViewId(), getData(), 75, 75, r);
        }
    }
    @Override
    public Point2D.Double getNodePositionRatio() {
        if (! isCoupled() && hasParents()) {
            SemEdge parent = getDecoupledParentEdge();
            return Session.getInstance().getWorkspace().getNodePositionRatio(
               getViewId(), getData(), parent.getData(),
               parent.getSource().getData());
        }
        return Session.getInstance().getWorkspace().getNodePositionRatio(
              getViewId(), getData(), 75, 75);
    }

    public boolean isMovable() {
        return true;
    }

// graph --------------------------------------------------------------------------------------------------------------
    public ArrayList<SemEdge> getActiveChildEdges() {
        ArrayList<SemEdge> act = new ArrayList<>();
        for (SemEdge e : super.getChildEdges()) {
            // Silent edges always report inactive, so this list and the two below split the valid
            // edges into disjoint groups.
            if (e.isActive() && Session.isValidEdgeType(e.getData())) act.add(e);
        }
        return act;
    }

    public ArrayList<SemEdge> getDeactivatedChildEdges() {
        ArrayList<SemEdge> deact = new ArrayList<>();
        for (SemEdge e : super.getChildEdges()) {
            // Excluding silent edges keeps them only in getSilentChildEdges, even though they are
            // also inactive.
            if (Session.isValidEdgeType(e.getData()) && !e.isActive() && !e.isSilent()) deact.add(e);
        }
        return deact;
    }

    public ArrayList<SemEdge> getSilentChildEdges() {
        ArrayList<SemEdge> deact = new ArrayList<>();
        for (SemEdge e : super.getChildEdges()) {
            if (Session.isValidEdgeType(e.getData()) && e.isSilent()) deact.add(e);
        }
        return deact;
    }

    public boolean hasChildren() {
        return ! Session.getInstance().getChildrenExcludingType(getData()).isEmpty();
    }

    public int getChildrenNumber() {
        return Session.getInstance().getChildrenExcludingType(getData()).size();
    }

    @Override
    public boolean isActive() {
        // Nodes with no children always count as active, whatever their stored active or silent
        // flags.
        return !hasChildren() || (Session.getInstance().getWorkspace().isActiveNode(
           getViewId(), getData()) && ! isSilent());
    }

    public boolean isActiveIgnoringSilent() {
        return !hasChildren() || Session.getInstance().getWorkspace().isActiveNode(getViewId(), getData());
    }

    public boolean isSilent() {
        // Type silence applies only to typed nodes, because isSilentByType first checks hasType.
        return isSilentByData() || isSilentByType();
    }

    public boolean isSilentByData() {
        return Session.getInstance().getWorkspace().isSilentNode(
           getViewId(), getData());
    }

    public boolean isSilentByType() {
        return hasType() && Session.getInstance().getWorkspace().isSilentType(
           getViewId(), getType());
    }

    public void setActive(boolean active) {
        Session.getInstance().getWorkspace().setActiveNode(
           getViewId(), getData(), active);
    }

    public void setSilent(boolean silent) {
        Session.getInstance().getWorkspace().setSilentNode(
          getViewId(), getData(), silent);
    }

// java.awt.image.ImageObserver ---------------------------------------------------------------------------------------
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // Returning true asks the image producer to keep sending updates, but the arguments are
        // ignored and nothing is repainted here.
        return true;
    }
}
