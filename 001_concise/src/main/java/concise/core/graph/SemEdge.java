/*
 * Represents a labelled edge of the semantic graph view whose data is an integer id. Its per-view
 * state (active, silent and label shift ratio) is not held in the object but read from and written
 * to the session workspace. That state is keyed by a view id resolved lazily from rootId, together
 * with the source node's data and this edge's data. The class also builds the edge's text label,
 * draws the target node's badges after the base edge, and turns the edge into a source–edge–target
 * triple.
 */
package concise.core.graph;

import concise.core.memory.SimpleSem;
import concise.session.Session;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import tools.graph.ui.GraphUIEdge;
import tools.graph.ui.GraphUISettings;

public class SemEdge extends GraphUIEdge<Integer, SemNode> {
// fields -------------------------------------------------------------------------------------------------------------
    private final int rootId;
    /**
     * Resolved on first use by getViewId and cached for the life of the edge, so a later change of
     * the workspace's view for rootId is not seen.
     */
    private Integer viewId;

// construction -------------------------------------------------------------------------------------------------------
    public SemEdge(Integer data, int rootId) {
        super(data);
        this.rootId = rootId;
    }

// access -------------------------------------------------------------------------------------------------------------
    private int getViewId() {
        if (viewId == null) {
            viewId = Session.getInstance().getWorkspace().getViewId(rootId);
        }
        return viewId;
    }

    /**
     * The active flag is keyed by view, source node and edge id, so two edges with the same id but
     * different sources keep separate flags.
     */
    public void setActive(boolean active) {
        Session.getInstance().getWorkspace().setActiveEdge(
           getViewId(), getSource().getData(), getData(), active);
    }

    @Override
    public boolean isActive() {
        // Silence wins over the stored active flag: a silent edge reports inactive even if it was
        // set active.
        return Session.getInstance().getWorkspace().isActiveEdge(
           getViewId(), getSource().getData(), getData()) && ! isSilent();
    }

    public boolean isSilent() {
        // Unlike the active flag, the silent flag is looked up by view and edge id only; no source
        // id is passed.
        return Session.getInstance().getWorkspace().isSilentEdge(
           getViewId(), getData());
    }

    public void setSilent(boolean silent) {
        Session.getInstance().getWorkspace().setSilentEdge(
           getViewId(), getData(), silent);
    }

    public boolean isMovable() {
        return true;
    }

    public Point2D.Double getEdgePositionShiftRatio() {
        return Session.getInstance().getWorkspace().getEdgePositionShiftRatio(
           getViewId(), getSource().getData(), getData());
    }

    public void setEdgePositionShiftRatio(Point2D.Double edgePositionShiftRatio) {
        Session.getInstance().getWorkspace().setEdgePositionShiftRatio(
           getViewId(), getSource().getData(), getData(), edgePositionShiftRatio);
    }

    @Override
    public String getDataString(GraphUISettings sett) {
        SemanticGraphUISettings settings = (SemanticGraphUISettings) sett;
        StringBuilder sb = new StringBuilder();
        // Negative ids denote external objects and take their text from the session's external
        // string; other ids use the concept name.
        if(   getData()<0)sb.append(Session.getInstance().getExternalString(getData()));
        else sb.append(Session.getInstance().getName(getData()));
        if(settings.isGraphDebug()) {
            Integer authId = Session.getInstance().findAuth(getData());
            String auth = null;
            if(authId!=null) auth = Session.getInstance().getAuthName(authId);
            // A name starting with '#' already shows the id, so it is not appended again. For
            // example, debug mode with name "color", id 42 and auth "core" gives
            // "color(#42,core)".
            if(sb.charAt(0)!= '#') {
                sb.append("(").append("#").append(getData());
                if(settings.isShowingAuthLabels() && auth!=null) {
                    sb.append(",").append(auth);
                }
                sb.append(")");
            }
            else if(settings.isShowingAuthLabels() && auth!=null) {
                sb.append("(").append(auth).append(")");
            }
        }
        else {
            // Returning null means no label is drawn for unnamed ('#'-prefixed) edges when unnamed
            // labels are turned off.
            if(!settings.hasUnnamedNodeLabels() && sb.charAt(0)== '#') return null;
            if(sb.toString().equals("Present")) return "P";
        }
        return sb.toString();
    }

    public boolean isValid() {
        return getData()!=null;
    }

// display ------------------------------------------------------------------------------------------------------------
    @Override
    public void draw(Graphics2D g2, Rectangle bounds, GraphUISettings sett) {
        super.draw(g2, bounds, sett);
        // Painting the target's badges after the base edge keeps them on top of the edge line.
        SemNode.drawNodeInfo(g2, getTarget(), (SemanticGraphUISettings) sett);
    }
// conversion ---------------------------------------------------------------------------------------------------------
    public SimpleSem toSem() {
        // The triple is ordered source id, edge id, target id.
        return new SimpleSem(getSource().getData(), getData(), getTarget().getData());
    }
}
