/*
 * Reads every drawing setting for the semantic graph view once, from the session user's
 * configuration, and serves it through getters: fonts, colours, a stroke, arrow and node sizes,
 * unfolding limits, label toggles, label offset ratios and shape factories. Values are fixed at
 * construction, so configuration changes only show in a new instance. Shape getters build a fresh
 * Shape for the given bounds from the stored configured shape objects.
 */
package concise.core.graph;

import concise.external.objects.ExternalAbstract2DShape;
import concise.session.Session;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import tools.graph.ui.GraphUISettings;

public class SemanticGraphUISettings implements GraphUISettings {
	private Font nodeLabelFont;
	private Font edgeLabelFont;
	private Font typeLabelFont;

	private boolean edgeLabelArrowing;

	private boolean unnamedNodeLabels;
	private boolean unnamedEdgeLabels;
	private boolean showAuthLabels;
	private boolean showChildNumberLabels;
	private boolean graphDebug;
	
	private Stroke edgeStroke;
	
	private Color nodeColor;
	private Color selectedNodeColor;
	private Color inactiveNodeColor;
	private Color silentNodeColor;
	private Color nodeOutlineColor;
	private Color nodeLabelColor;
	private Color edgeColor;
	private Color selectedEdgeColor;
	private Color edgeOutlineColor;
	private Color edgeLabelColor;
	private Color typeColor;
	private Color authColor;
	private Color childNumColor;
	
	private int arrowLength;
	private int arrowWidth;

	private int unnamedNodeRadius;

	private int nodeImageHeight;
	private int edgeImageHeight;
	
	private int maximumChildEdges;
	private int maximumUnfoldDepth;
	
	private int nodeDistance;
	
	private Point2D.Double typeLabelShiftRatio;
	private Point2D.Double authLabelShiftRatio;
	private Point2D.Double childNumLabelShiftRatio;
	
	private ExternalAbstract2DShape nodeShape;
	private ExternalAbstract2DShape unnamedNodeShape;
	private ExternalAbstract2DShape externalNodeShape;
	private ExternalAbstract2DShape typeLabelShape;
	private ExternalAbstract2DShape authLabelShape;
	private ExternalAbstract2DShape childNumLabelShape;
	
	/**
	 * Needs a session whose user is available; every setting is read through session.getUser() in
	 * the fixed order below.
	 */
	public SemanticGraphUISettings(Session session) {
		// Each value is cast to its expected type, so a configuration entry of another type fails
		// here with ClassCastException; the Boolean and Integer reads also unbox, which fails on a
		// null entry.
		nodeLabelFont = (Font) session.getUser().getConfigData(143);
		edgeLabelFont = (Font) session.getUser().getConfigData(96);
		typeLabelFont = (Font) session.getUser().getConfigData(202);
		edgeLabelArrowing = (((Boolean) session.getUser().getConfigData(94)));
		// The configured integer becomes the stroke width in BasicStroke.
		edgeStroke = new BasicStroke(((Integer) session.getUser().getConfigData(99)));

		// Thirteen colours are read, one per field, each by its own configuration id.
		nodeColor = (Color) session.getUser().getConfigData(140);
		selectedNodeColor = (Color) session.getUser().getConfigData(179);
		inactiveNodeColor = (Color) session.getUser().getConfigData(117);
		silentNodeColor = (Color) session.getUser().getConfigData(185);
		nodeOutlineColor = (Color) session.getUser().getConfigData(144);
		nodeLabelColor = (Color) session.getUser().getConfigData(142);
		edgeColor = (Color) session.getUser().getConfigData(93);
		selectedEdgeColor = (Color) session.getUser().getConfigData(178);
		edgeOutlineColor = (Color) session.getUser().getConfigData(97);
		edgeLabelColor = (Color) session.getUser().getConfigData(95);
		typeColor = (Color) session.getUser().getConfigData(200);
		authColor = (Color) session.getUser().getConfigData(8);
		childNumColor = (Color) session.getUser().getConfigData(309);
		
		// Arrow length and width are stored as read, with no range check.
		arrowLength = (((Integer) session.getUser().getConfigData(4)));
		arrowWidth = (((Integer) session.getUser().getConfigData(5)));
		
		unnamedNodeLabels = (((Boolean) session.getUser().getConfigData(208)));
		unnamedEdgeLabels = (((Boolean) session.getUser().getConfigData(207)));
		
		// Radius, child edge limit and unfold depth are stored unchecked; a zero or negative value
		// passes straight through to callers.
		unnamedNodeRadius = (((Integer) session.getUser().getConfigData(209)));
		maximumChildEdges = (((Integer) session.getUser().getConfigData(134)));
		maximumUnfoldDepth = (((Integer) session.getUser().getConfigData(311)));
		
		// Shapes come from getConfigExternal, not getConfigData, and are kept as factories rather
		// than fixed shapes.
		nodeShape = (ExternalAbstract2DShape) session.getUser().getConfigExternal(146);
		unnamedNodeShape = (ExternalAbstract2DShape) session.getUser().getConfigExternal(210);
		externalNodeShape = (ExternalAbstract2DShape) session.getUser().getConfigExternal(107);
		typeLabelShape = (ExternalAbstract2DShape) session.getUser().getConfigExternal(203);
		
		// Each optional label pairs an on/off flag with its own shape.
		showAuthLabels = ((Boolean) session.getUser().getConfigData(181));
		authLabelShape = (ExternalAbstract2DShape) session.getUser().getConfigExternal(10);
		
		showChildNumberLabels = ((Boolean) session.getUser().getConfigData(307));
		childNumLabelShape = (ExternalAbstract2DShape) session.getUser().getConfigExternal(308);
		
		// The shift ratios are kept and later returned as the same Point2D.Double objects, so
		// callers share them.
		typeLabelShiftRatio = (Point2D.Double) session.getUser().getConfigData(204);
		authLabelShiftRatio = (Point2D.Double) session.getUser().getConfigData(11);
		childNumLabelShiftRatio = (Point2D.Double) session.getUser().getConfigData(310);
		
		nodeDistance = ((Integer) session.getUser().getConfigData(141));
	
		// Image heights are twice the label font size, e.g. a 12-point node font gives 24; the
		// fonts must be read above first.
		nodeImageHeight = nodeLabelFont.getSize() * 2;
		edgeImageHeight = edgeLabelFont.getSize() * 2;
		
		// Read last, after the derived heights; its position does not matter to the other fields.
		graphDebug = (((Boolean) session.getUser().getConfigData(220)));
	}
	
	public Color getEdgeColor() {
		return edgeColor;
	}

	public Font getEdgeLabelFont() {
		return edgeLabelFont;
	}

	public Stroke getEdgeStroke() {
		return edgeStroke;
	}
	
	/**
	 * Same colour as getEdgeLabelColor; both read the one edge label setting.
	 */
	public Color getEdgeTextColor() {
		return edgeLabelColor;
	}

	public boolean isEdgeLabelArrowing() {
		return edgeLabelArrowing;
	}

	public Color getNodeColor() {
		return nodeColor;
	}

	public Font getNodeLabelFont() {
		return nodeLabelFont;
	}

	/**
	 * Same colour as getNodeLabelColor.
	 */
	public Color getNodeTextColor() {
		return nodeLabelColor;
	}
	
	public Font getTypeLabelFont() {
		return typeLabelFont;
	}
	
	public Color getSelectedEdgeColor() {
		return selectedEdgeColor;
	}

	public Color getSelectedNodeColor() {
		return selectedNodeColor;
	}

	public int getArrowLength() {
		return arrowLength;
	}

	public int getArrowWidth() {
		return arrowWidth;
	}

	public Color getEdgeLabelColor() {
		return edgeLabelColor;
	}

	public Color getEdgeOutlineColor() {
		return edgeOutlineColor;
	}

	public Color getInactiveNodeColor() {
		return inactiveNodeColor;
	}

	public Color getSilentNodeColor() {
		return silentNodeColor;
	}


	public Color getNodeLabelColor() {
		return nodeLabelColor;
	}

	public Color getNodeOutlineColor() {
		return nodeOutlineColor;
	}

	
	public boolean hasUnnamedNodeLabels() {
		return unnamedNodeLabels;
	}

	public boolean hasUnnamedEdgeLabels() {
		return unnamedEdgeLabels;
	}

	public int getUnnamedNodeRadius() {
		return unnamedNodeRadius;
	}

	public int getMaximumChildEdges() {
		return maximumChildEdges;
	}

	public int getMaximumUnfoldDepth() {
		return maximumUnfoldDepth;
	}
	
	public int getNodeDistance() {
		return nodeDistance;
	}

	/**
	 * Derived in the constructor from the edge font size, not read from configuration.
	 */
	public int getEdgeImageHeight() {
		return edgeImageHeight;
	}

	public int getNodeImageHeight() {
		return nodeImageHeight;
	}

	/**
	 * Each call asks the configured shape for a new Shape fitted to the given position and size.
	 */
	public Shape getNodeShape(int x, int y, int width, int height) {
		return nodeShape.createShape(x, y, width, height);
	}

	public Shape getUnnamedNodeShape(int x, int y, int width, int height) {
		return unnamedNodeShape.createShape(x, y, width, height);
	}

	public Shape getExternalNodeShape(int x, int y, int width, int height) {
		return externalNodeShape.createShape(x, y, width, height);
	}
	
	public Shape getTypeLabelShape(int x, int y, int width, int height) {
		return typeLabelShape.createShape(x, y, width, height);
	}
	
	public boolean isShowingAuthLabels() {
		return showAuthLabels;
	}
	
	public boolean isShowingChildNumberLabels() {
		return showChildNumberLabels;
	}

	/**
	 * Does not consult isShowingAuthLabels; the flag and the shape are independent settings.
	 */
	public Shape getAuthLabelShape(int x, int y, int width, int height) {
		return authLabelShape.createShape(x, y, width, height);
	}
	
	/**
	 * Likewise independent of isShowingChildNumberLabels.
	 */
	public Shape getChildNumberLabelShape(int x, int y, int width, int height) {
		return childNumLabelShape.createShape(x, y, width, height);
	}
	
	public Point2D.Double getTypeLabelShiftRatio() {
		return typeLabelShiftRatio;
	}

	public Point2D.Double getAuthLabelShiftRatio() {
		return authLabelShiftRatio;
	}
	
	public Point2D.Double getChildNumLabelShiftRatio() {
		return childNumLabelShiftRatio;
	}

	public Color getTypeColor() {
		return typeColor;
	}
	
	public Color getAuthColor() {
		return authColor;
	}
	
	public Color getChildNumColor() {
		return childNumColor;
	}
	
	/**
	 * Read from configuration once like the rest; toggling debug needs a new settings object.
	 */
	public boolean isGraphDebug() {
		return graphDebug;
	}
	
}
