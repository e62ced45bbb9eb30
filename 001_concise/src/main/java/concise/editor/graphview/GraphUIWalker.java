/*
 * Lays out and paints a graph starting at one node, and records the rectangles of nodes and edge
 * labels for later lookup. walk stores its inputs in fields, then runs four helper walks in order:
 * a reset of per-item state, a depth assignment, a bottom-up count of leaves under each node, and
 * a placement of children relative to their parent, each relying on values the previous one left
 * on the nodes. The walker's own breadth-first walk then turns relative positions into pixels
 * through drawNode and drawEdge. With a null Graphics2D, bounds and tables are still computed but
 * nothing is painted.
 */
package concise.editor.graphview;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import sun.font.FontDesignMetrics;

import tools.MyUtils;
import tools.graph.core.GraphItem;
import tools.graph.ui.GraphUIEdge;
import tools.graph.ui.GraphUIItemSelection;
import tools.graph.ui.GraphUINode;
import tools.graph.ui.GraphUISettings;
import tools.graph.walker.GraphBreadthFirstWalkerAdapter;
import tools.graph.walker.GraphDepthFirstWalkerAdapter;
import tools.math.interval.DoubleInterval;

class GraphUIWalker<T extends Comparable<T>, N extends GraphUINode<T, E>, E extends GraphUIEdge<T, N>>
		extends GraphBreadthFirstWalkerAdapter<T, N, E>
{
	private static final boolean DEBUG = false;
	private Graphics2D g2;
	private GraphUIItemSelection<N, E> selectedItem;
	private Point dragTarget;
	private N startn;
	/**
	 * Keyed by each drawn node's rectangle; equal rectangles share one key, so the later node
	 * wins.
	 */
	private HashMap<Rectangle,N> boundNodeTable;
	private HashMap<Shape,E> boundEdgeTable;
	private HashMap<N,HashMap<Point2D.Double,E>> relNodePosTable;
	private FontMetrics nodeFM, edgeFM;
	private int depth;
	private Rectangle bounds;
	private Point fixedRootPos;
	private GraphUISettings settings;
	/**
	 * Union of every node rectangle drawn in the current walk.
	 */
	private Rectangle realBounds;

	public GraphUIWalker()
	{
		super();
	}
	
	public void walk(Graphics2D g2, N startnode, ArrayList<Integer> maxnodes, Rectangle bounds, Point fixedRootPos,
				GraphUIItemSelection<N,E> selectedItem, Point dragTarget, GraphUISettings settings)
	{
		this.g2 = g2;
		if(g2 != null)
		{
			// Without a Graphics2D, metrics come from the font alone so label sizes can still be
			// measured.
			nodeFM = g2.getFontMetrics(settings.getNodeLabelFont());
			edgeFM = g2.getFontMetrics(settings.getEdgeLabelFont());
		}
		else
		{
			nodeFM = FontDesignMetrics.getMetrics(settings.getNodeLabelFont());
			edgeFM = FontDesignMetrics.getMetrics(settings.getNodeLabelFont());
		}
		this.startn = startnode;
		this.fixedRootPos = fixedRootPos;
		this.bounds = bounds;
		// Starts as a zero-size rectangle at the origin; Rectangle.union ignores only negative
		// sizes, so the union always spans the origin too.
		realBounds = new Rectangle(0,0,0,0);
		this.selectedItem = selectedItem;
		this.dragTarget = dragTarget;
		this.settings = settings;
		// New tables on every walk, so lookups never return items from an earlier layout.
		boundNodeTable = new HashMap<Rectangle,N>();
		boundEdgeTable = new HashMap<Shape,E>();
		relNodePosTable = new HashMap<N,HashMap<Point2D.Double,E>>();

		/*
		 * set up temp values and clear node data
		 */
		new GraphBreadthFirstWalkerAdapter<T,N,E>()
		{
			public GraphItem<T> internalWalk(N startnode)
			{
				return (super.internalWalk(startnode));
			}
	
			public int process(N n)
			{
				n.clearBounds();
				n.setDrawn(false);
				n.setDepth(-1);
				n.setSubLeafNum(0);
				// Active items return 0 and inactive ones 1, the result convention every pass in
				// this class follows.
				return (n.isActive() ? 0 : 1);
			}
	
			public int process(E e)
			{
				e.setDrawn(false);
				return (e.isActive() ? 0 : 1);
			}
	
			public int processCircle(E e)
			{
				e.setDrawn(false);
				return (0);
			}
		}.internalWalk(startnode);
		
		
		/*
		 * set the depth of the reachable active nodes
		 */
		new GraphDepthFirstWalkerAdapter<T,N,E>()
		{
			public GraphItem<T> internalWalk(N startnode)
			{
				return (super.internalWalk(startnode));
			}
	
			public int process(N n)
			{
				// startnode here is walk's parameter, so only the start gets depth 0; all others
				// keep -1 from the reset until an active parent reaches them.
				if(n == startnode)
					n.setDepth(0);
	
				if(n.isActive())
				{
					for(E e: n.getChildEdges())
					{
						if(e.isActive())
						{
							N target = e.getTarget();
							// Only the first parent to reach a target sets its depth, so a node on
							// paths of different lengths keeps the depth from whichever parent the
							// depth-first order visits first.
							if(target.getDepth() == -1)
								target.setDepth(n.getDepth() + 1);
						}
					}
					return (0);
				}
				else
					return (1);
			}
		}.internalWalk(startnode);
		
		/*
		 * calculate number of sub leaves
		 */
		new GraphBreadthFirstWalkerAdapter<T,N,E>()
		{
			ArrayList<E> edges;
			int count = 0;
	
			public GraphItem<T> internalWalk(N startnode)
			{
				edges = new ArrayList<E>();
				super.internalWalk(startnode);
				
				TreeSet<N> processedNodes = new TreeSet<N>();
				for(E e : edges)
				{
					N source = e.getSource();
					N target = e.getTarget();
					
					/*
					 * if the target is coupled and has already been processed,
					 * or is not deeper than the source, then
					 * don't count the leaves!
					 */
					if(!target.isCoupled() || (!processedNodes.contains(target) &&
									target.getDepth() > source.getDepth()))
					{
						// A leaf, inactive or childless target counts as one leaf for its source;
						// otherwise its own total is added. Example: a source with two leaf
						// targets and one target holding 3 ends at 5.
						if(target.isLeaf() || !target.isActive() ||
									target.getSubLeafNum() == 0)
						{
							target.setSubLeafNum(0);
							source.addSubLeafNum(1);
						}
						else
							source.addSubLeafNum(target.getSubLeafNum());
						// Recording the target stops a coupled node reached by several edges from
						// being counted more than once.
						processedNodes.add(target);
					}
				}
	
				return (null);
			}
	
			public int process(E e)
			{
				// Edges are stored newest first, so the loop above runs from the last-visited,
				// deepest edges toward the start and a child's count is complete before its parent
				// adds it.
				edges.add(0, e);
				return (0);
			}
			
		}.internalWalk(startnode);
		
		/*
		 * set relative positions
		 */
		 new GraphBreadthFirstWalkerAdapter<T,N,E>()
		 {
			public int process(N n)
			{
				// The start node takes its stored ratio or (0, 0); every other position is
				// relative to its parent.
				if(n == startn)
				{
					Point2D.Double relPos = n.getNodePositionRatio();
					if(relPos == null)
						n.setRelativePosistion(0, 0);
					else
						n.setRelativePosistion(relPos);
				}
				if(n.isActive() && !n.isLeaf())
				{
					ArrayList<E> edges = n.getActiveCordalChildEdgesWithUniqueTargets();
					/* assuming there are only cordal nodes here */
					double ranges[] = new double[edges.size()];
					// Children go left to right in leaf units: a child spanning k leaves gets an
					// interval k-1 wide centred on the next free slot, moved to 0.5 past the
					// previous interval if they overlap, and a child with no counted leaves takes
					// a single slot.
					int cn = edges.size();
					DoubleInterval lastChildRan = null;
					double lastMid = 0;
					for(int i=0; i<cn; i++)
					{
						E edge = edges.get(i);
						N subNode = edge.getTarget();
						double childNum = subNode.getSubLeafNum() - 1;
						
						if(childNum < 0)
						{
							ranges[i] = lastMid;
							lastMid = lastMid + 1.0;
						}
						else
						{
							DoubleInterval ran = new DoubleInterval(lastMid - childNum / 2.0,
													  lastMid + childNum / 2.0);
							if(lastChildRan != null &&
									lastChildRan.getUpper() >= ran.getLower())
							{
								ran = new DoubleInterval(lastChildRan.getUpper() + 0.5,
												  lastChildRan.getUpper() + childNum + 0.5);
							}
							ranges[i] = ran.getMid();
							lastMid = ranges[i] + 1.0;
							lastChildRan = ran;
						}
					}
					// shift centres the row under the parent. Example: two children of 3 leaves
					// get [-1, 1] and, after overlap, [1.5, 3.5], so mids 0 and 2.5, lastMid 3.5,
					// shift -1.25, and x positions -1.25 and 1.25.
					double shift = -(lastMid - 1.0) / 2.0;
					for(int i=0; i<cn; i++)
					{
						E edge = edges.get(i);
						N subNode = edge.getTarget();
						if(DEBUG) System.out.println("CCC: " + subNode + ": " + ranges[i]);
						Point2D.Double relPos = subNode.getNodePositionRatio();
						// Without a stored ratio a child sits one distance unit below its parent;
						// a stored ratio overrides the computed spot.
						if(relPos == null)
							subNode.setRelativePosistion(shift + ranges[i], 1);
						else
							subNode.setRelativePosistion(relPos);
					}
					return (0);
				}
				return (1);
			}

			public int process(E e)
			{
				return (e.isActive() ? 0 : 1);
			}
			
			public void nextDepth()
			{}
		 }.internalWalk(startnode);
		/*
		 * draw nodes
		 */
		depth = 0;
		// The walker's own pass paints using the positions set above, with nextDepth counting
		// levels.
		internalWalk(startnode);
	}

	public int process(N n)
	{
		// Only the start node is drawn here, since every other node is placed relative to the
		// source of the edge that reaches it.
		if(n == startn)
			drawNode(g2, n, null);
		return (n.isActive() ? 0 : 1);
	}

	public int process(E e)
	{
		if(e.isActive())
		{
			N target = e.getTarget();
			Rectangle tr;
			// A coupled target that already has bounds keeps them, so a node shared by several
			// parents is placed once, by the first edge that reaches it.
			if(target.isCoupled() && target.hasBounds())
				tr = target.getBound();
			else
				tr = drawNode(g2, target, e);
			
			if(tr != null)
			{
				N source = e.getSource();
				Rectangle sr = source.getBound();
				drawEdge(g2, e);
			}
		}
		return (e.isActive() ? 0 : 1);
	}

	public int processCircle(E e)
	{
		if(e.isActive())
		{
			N target = e.getTarget();
			// A circular edge draws its target only when that target is not coupled or has no
			// bounds yet, then always draws the edge.
			if(!target.isCoupled() || !target.hasBounds())
				drawNode(g2, target, e);
			drawEdge(g2, e);
		}
		return (0);
	}

	public void nextDepth()
	{
		depth++;
	}
	
	/*
	 * return false when there is no need to process nodes which are coupled
	 */
	public boolean processItAgain(N n)
	{
		return (!n.isCoupled());
	}
	
	public HashMap<Shape,E> getBoundEdgeTable()
	{
		return (boundEdgeTable);
	}

	public HashMap<Rectangle,N> getBoundNodeTable()
	{
		return (boundNodeTable);
	}
	
	/**
	 * Inverse of computeRealPosition in units of minDistance. Example: real (80, 90) under parent
	 * (100, 50) with distance 40 gives (-0.5, 1).
	 */
	public static Point2D.Double computeRelativePosition(Point realPos, Point parentPos, int minDistance)
	{
		return (new Point2D.Double(((double)realPos.x - parentPos.x) / minDistance,
				((double)realPos.y - parentPos.y) / minDistance));
	}

	public static Point computeRealPosition(Point2D.Double relativePos, Point parentPos, int minDistance)
	{
		// The int casts truncate toward zero, so a round trip through both methods can be off by a
		// pixel.
		return (new Point((int)(parentPos.x + relativePos.x * minDistance),
				(int)(parentPos.y + relativePos.y * minDistance)));
	}
	
	public Rectangle getRealBounds()
	{
		return (realBounds);
	}

	private Rectangle drawNode(Graphics2D g2, N n, E parent)
	{
		/*
		 * get coordinates
		 */
		int minDistance = settings.getNodeDistance();
		int xm, ym;
		if(parent == null)
		{
			// Without a fixed position the root's x is measured from the horizontal centre of
			// bounds and its y from the top edge.
			if(fixedRootPos == null)
			{
				Point2D.Double relpos = n.getRelativePosistion();
				xm = (int)(bounds.x + bounds.width / 2 + relpos.x * minDistance);
				ym = (int)(bounds.y + relpos.y * minDistance);
			}
			else
			{
				xm = fixedRootPos.x;
				ym = fixedRootPos.y;
			}
		}
		else
		{
			Point2D.Double relpos = n.getRelativePosistion();
			// The position is taken from the centre of the source node's rectangle, e.g. centre
			// (100, 50), ratio (-0.5, 1) and distance 40 give (80, 90).
			Rectangle parentBound = parent.getSource().getBound();
			Point parentPos = new Point((int)parentBound.getCenterX(), (int)parentBound.getCenterY());
			Point pos = computeRealPosition(relpos, parentPos, minDistance);
			xm = pos.x;
			ym = pos.y;
		}

		/*
		 * draw
		 */
		String label = n.getDataString(settings);
		Rectangle nodeBounds = null;
		if(label != null && !label.isEmpty())
		{
			Rectangle2D r = nodeFM.getStringBounds(label, g2);
			// Text nodes get 30 percent padding around the label bounds; image nodes ask for an
			// image 1.3 font heights high and pad it by 20 percent; nodes with neither are squares
			// twice the unnamed radius wide.
			int w = (int)(r.getWidth() * 1.3);
			int h = (int)(r.getHeight() * 1.3);
			nodeBounds = new Rectangle(xm - w / 2, ym - h / 2, w, h);
		}
		else
		{
			Image im = n.getDataImage((int)(nodeFM.getHeight() * 1.3));
			if(im != null)
			{
				int w = (int)(im.getWidth(n) * 1.2) / 2;
				int h = (int)(im.getHeight(n) * 1.2) / 2;
				nodeBounds = new Rectangle(xm - w, ym - h, w * 2, h * 2);
			}
			else
			{
				int rad = settings.getUnnamedNodeRadius();
				nodeBounds = new Rectangle(xm - rad, ym - rad, rad * 2, rad * 2);
			}
		}
		
		/*
		 * set real bounds
		 */
		realBounds = nodeBounds.union(realBounds);
		
		/*
		 * adjust the fan of edges going out from this node
		 */
		HashMap<N,Integer> edgeCountTab = new HashMap<N,Integer>();
		// Edges sharing a target are numbered in child order, e.g. three edges to one node get
		// counts 0, 1 and 2; the map only counts this node's outgoing edges.
		ArrayList<E> edges = new ArrayList<E>(n.getChildEdges());
		for(E e : edges)
		{
			int count = 0;
			N target = e.getTarget();
			if(edgeCountTab.containsKey(target))
				count = edgeCountTab.get(target) + 1;
			e.setEdgeCount(count);
			edgeCountTab.put(target, count);
		}

		n.setBound(nodeBounds);
		// Selection flags are reset on every draw, so only the item in selectedItem stays marked.
		n.setSelected(selectedItem != null && selectedItem.isNode() &&
					  n == selectedItem.getNode());
		if(g2 != null)
		{
			n.draw(g2, settings);
			// While dragging from a selected node, an arrow runs from its centre to dragTarget.
			if(n.isSelected() && dragTarget != null)
			{
				MyUtils.drawArrowLine(g2,
						new Point((int)nodeBounds.getCenterX(), (int)nodeBounds.getCenterY()),
						dragTarget, settings.getArrowLength(), settings.getArrowWidth(), settings.getEdgeColor());
			}
		}
		boundNodeTable.put(nodeBounds, n);
		return (nodeBounds);
	}

	private void drawEdge(Graphics2D g2, E e)
	{
		e.setSelected(selectedItem != null && selectedItem.isEdge() &&
					  e == selectedItem.getEdge());
		if(g2 != null)
		{
			if(e.isSelected() && dragTarget != null)
			{
				N source = e.getSource();
				Rectangle sourceBound = source.getBound();
				String label = e.getDataString(settings);
				// A label starting with "#" is left off the drag arrow unless unnamed edge labels
				// are enabled.
				if(label != null && !settings.hasUnnamedEdgeLabels() && label.startsWith("#"))
					label = null;
				if(label == null)
				{
					MyUtils.drawArrowLine(g2,
						new Point((int)sourceBound.getCenterX(), (int)sourceBound.getCenterY()),
						dragTarget, settings.getArrowLength(), settings.getArrowWidth(), settings.getEdgeColor());
				}
				else
				{
					MyUtils.drawArrowLine(g2,
						new Point((int)sourceBound.getCenterX(), (int)sourceBound.getCenterY()),
						dragTarget, settings.getArrowLength(), settings.getArrowWidth(),
						settings.getEdgeColor(),label,
						settings.getEdgeLabelColor(), settings.getSelectedEdgeColor(), settings.getEdgeOutlineColor(), 0);
				}
			}
			else
			{
				e.draw(g2, bounds, settings);
			}
		}
		// Only edges with a label bound are added, so an edge without one cannot be found through
		// this table.
		Shape lbound = e.getLabelBound();
		if(lbound != null)
			boundEdgeTable.put(lbound, e);
	}
}
