/*
 * Shows the semantic graph rooted at one object inside an editor view. A graph panel is wrapped in
 * a popup panel and placed with a toolset in one split pane. A semantic memory listener keeps the
 * shared graph in step with the session's memory as sems are added or removed. Popup options,
 * toolset commands and dialogs route edits back here, where they become session changes (new sems,
 * new records) or graph changes (activation, silencing, coupling). After most structural changes
 * the panel is laid out again at the same zoom and recentred. Selection is stored here and
 * forwarded to item selection listeners and editor view listeners; dispose detaches the memory
 * listener.
 */
package concise.editor.graphview;

import concise.core.ConciseException;
import concise.core.graph.SemEdge;
import concise.core.graph.SemNode;
import concise.core.graph.SemanticGraph;
import concise.core.graph.SemanticGraphUISettings;
import concise.core.memory.SemTemplate;
import concise.core.memory.SemanticMemoryEvent;
import concise.core.memory.SemanticMemoryListener;
import concise.core.memory.SimpleSem;
import concise.editor.EditorAction;
import concise.editor.EditorView;
import concise.editor.EditorViewEvent;
import concise.editor.EditorViewListener;
import concise.editor.recordview.RecordEditor;
import concise.records.RecordSheet;
import concise.session.Session;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import tools.graph.ui.GraphUIItemSelection;
import tools.graph.walker.GraphBackReferenceSearchWalker;
import tools.graph.walker.GraphDepthFirstWalker;
import tools.graph.walker.GraphDepthFirstWalkerAdapter;
import tools.gui.PopupPanel;
import tools.gui.PopupPanelEvent;
import tools.gui.PopupPanelListener;

public class GraphView extends EditorView implements PopupPanelListener {

	/**
	 * Graph shared by the memory listener, the walkers and the panel; dispose sets it to null, so
	 * the view must not be used afterwards.
	 */
	private SemanticGraph sg;

	/**
	 * Gates the popup menu: while false, popupMenuWillBecomeVisible keeps the popup panel
	 * inactive.
	 */
	private boolean editable;
	/**
	 * Held so that dispose can unregister the same listener instance from the semantic memory.
	 */
	private SemanticMemoryListener sml;
	private JSplitPane mainSP;
	/**
	 * Wraps the graph panel and supplies the context menu whose options come from the toolset.
	 */
	private PopupPanel mainPP;
	private GraphViewPanel viewP;
	private GraphViewToolset toolP;
	// toolbar placement code: 148 toolbar on top, 188 below, 92 right, 217 left, 147 hidden
	private int toolbar = 188;
	/**
	 * Last item passed to setSelectedItem; popup options and tool commands act on it.
	 */
	private GraphUIItemSelection<SemNode, SemEdge> selectedItem;
	/**
	 * Item selection listeners, notified only when the selection changes to a different non-null
	 * item.
	 */
	private ArrayList<GraphItemSelectionListener> egvsls;
	/**
	 * Last record editor opened by newEdge; while it is visible, newEdge does nothing, so only one
	 * such editor is open at a time.
	 */
	private RecordEditor re;

	public GraphView(Session s, Integer viewId, Integer objectId) {
		this(s, viewId, objectId, 188);
	}

	/**
	 * The graph is fetched from the session for this view and root before any component is built,
	 * because the panel, the toolset and the memory listener all read it.
	 */
	public GraphView(final Session s, final Integer vId, final Integer rootId, final int toolbarOrientation) {
		super(s, vId, rootId);
		super.sess = s;
		sg = sess.getActiveSemanticGraph(viewId, rootId, true, true, -1, -1);
		egvsls = new ArrayList<GraphItemSelectionListener>();
		editable = true;
		mainSP = new JSplitPane();
		viewP = new GraphViewPanel(this);
		toolP = new GraphViewToolset(this);

		sml = new SemanticMemoryListener() {

			@Override
			public void memoryReloaded(SemanticMemoryEvent e) {
			}

			@Override
			public void memorySaved(SemanticMemoryEvent e) {
			}

			@Override
			public void semAdded(SemanticMemoryEvent e) {
				SimpleSem s = e.getSem();
				SemNode n = sg.findNode(s.getHandle());
				if (n != null && n.isActive()) {
					int entry = s.getEntry();
					// Checked before the sem is added, because adding the sem may itself create
					// the entry node. If the entry was new, its active record is loaded too so its
					// children appear.
					boolean loadChild = (sg.findNode(entry) == null);
					sg.add(s);
					if (loadChild) {
						sg.add(sess.getActiveRecord(viewId, entry, true, true, -1, -1));
					}
					mainSP.repaint();
				}
			}

			@Override
			public void semRemoved(SemanticMemoryEvent e) {
				// Removal is applied without checking whether the sem's nodes are shown.
				SimpleSem s = e.getSem();
				sg.remove(s);
				mainSP.repaint();
			}

		};
		sess.getSemanticMemory().addSemanticMemoryListener(sml);

		mainPP = new PopupPanel("", new String[0], viewP);
		mainPP.addPopupPanelListener(this);

		// The view starts in layout 147: the popup panel fills the top slot and the divider has
		// zero size.
		setToolbarOrientation(147);

		final GraphView thisView = this;
		if (viewP != null) {
			viewP.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					EditorViewEvent ceve = new EditorViewEvent(thisView, getRootId().intValue());
					for (EditorViewListener cevl : evls) {
						cevl.actionPerformed(ceve);
					}
				}
			});
		}
		if (toolP != null) {
			toolP.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					EditorViewEvent ceve = new EditorViewEvent(thisView, getRootId().intValue());
					for (EditorViewListener cevl : evls) {
						cevl.actionPerformed(ceve);
					}
				}
			});
		}
	}

	public int getViewId() {
		return viewId;
	}

	@Override
	public JComponent getMainComponent() {
		return mainSP;
	}

	public void addEditorGraphItemSelectionListener(GraphItemSelectionListener egvsl) {
		egvsls.add(egvsl);
	}

	public void removeEditorGraphItemSelectionListener(GraphItemSelectionListener egvsl) {
		egvsls.remove(egvsl);
	}

	/**
	 * Cycles the visible layouts top, right, bottom, left, then top again: 148 to 92, 92 to 188,
	 * 188 to 217, 217 to 148. When hidden (147) or on an unknown code, nothing changes.
	 */
	public void setNextToolbarOrientation() {
		if (toolbar == 148) {
			setToolbarOrientation(92);
		} else if (toolbar == 92) {
			setToolbarOrientation(188);
		} else if (toolbar == 188) {
			setToolbarOrientation(217);
		} else if (toolbar == 217) {
			setToolbarOrientation(148);
		}
	}

	public final void setToolbarOrientation(int toolbarOrientation) {
		toolbar = toolbarOrientation;
		// Codes 148 and 188 stack the parts vertically. The others put them side by side, and
		// there the toolset is told to lay itself out vertically.
		boolean vericalSplit = (toolbar == 148 | toolbar == 188);
		mainSP.setOrientation(vericalSplit ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
		mainSP.setMinimumSize(new Dimension(0, 0));
		toolP.setVerticalOrientation(!vericalSplit);
		if (toolbar == 148) {
			// In JSplitPane the left and top slots are the same, as are the right and bottom
			// slots; each branch clears the pair it does not use, then fills both slots again.
			mainSP.setLeftComponent(null);
			mainSP.setRightComponent(null);
			mainSP.setTopComponent(toolP);
			mainSP.setBottomComponent(mainPP);
			// A resize weight of 0 gives extra space to the bottom or right component and 1 to the
			// top or left one, so in every branch the graph panel takes the growth.
			mainSP.setResizeWeight(0);
		} else if (toolbar == 188) {
			mainSP.setLeftComponent(null);
			mainSP.setRightComponent(null);
			mainSP.setTopComponent(mainPP);
			mainSP.setBottomComponent(toolP);
			mainSP.setResizeWeight(1);
		} else if (toolbar == 92) {
			mainSP.setTopComponent(null);
			mainSP.setBottomComponent(null);
			mainSP.setLeftComponent(mainPP);
			mainSP.setRightComponent(toolP);
			mainSP.setResizeWeight(1);
		} else if (toolbar == 217) {
			mainSP.setTopComponent(null);
			mainSP.setBottomComponent(null);
			mainSP.setLeftComponent(toolP);
			mainSP.setRightComponent(mainPP);
			mainSP.setResizeWeight(0);
		} else if (toolbar == 147) {
			mainSP.setLeftComponent(null);
			mainSP.setRightComponent(null);
			mainSP.setTopComponent(mainPP);
			mainSP.setBottomComponent(null);
			mainSP.setResizeWeight(0);
			mainSP.setDividerSize(0);
		}
		mainSP.validate();
		mainSP.repaint();
	}

	public Session getSession() {
		return sess;
	}

	public SemanticGraph getGraph() {
		return sg;
	}

	public void resetView() {
		viewP.reset();
	}

	public void itemSelected(GraphUIItemSelection<SemNode, SemEdge> selectedItem, Point pos, Point screenPos) {
		// Only refreshes the toolset for the item; the stored selection is not changed here.
		toolP.refresh(selectedItem, pos, screenPos);
	}

	protected void requestCreateNewView(int rootId) {
		EditorViewEvent ceve = new EditorViewEvent(this, rootId);
		for (EditorViewListener cevl : evls) {
			cevl.requestCreateNewView(ceve);
		}
	}

	public GraphUIItemSelection<SemNode, SemEdge> getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(GraphUIItemSelection<SemNode, SemEdge> selectedItem) {
		// A change is only a move to a non-null item that differs from the current one. Setting
		// null clears the selection without any event, and selecting the same item again fires no
		// selection listener.
		boolean changed = (selectedItem != null && (this.selectedItem == null || !this.selectedItem.equals(selectedItem)));
		this.selectedItem = selectedItem;
		GraphItemSelectionEvent e = new GraphItemSelectionEvent(this, selectedItem);
		if (changed) {
			if (selectedItem.isEdge()) {
				for (GraphItemSelectionListener egisl : egvsls) {
					egisl.edgeSelected(e);
				}
			} else {
				for (GraphItemSelectionListener egisl : egvsls) {
					egisl.nodeSelected(e);
				}
			}
		}
		// Editor view listeners get objectSelected for every non-null item, even when it is
		// unchanged.
		if (selectedItem != null) {
			EditorViewEvent eve = new EditorViewEvent(this, (int) selectedItem.getObject());
			for (EditorViewListener evl : evls) {
				evl.objectSelected(eve);
			}
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public SemNode getRoot() {
		return sg.getRoot();
	}

	@Override
	public void dispose() {
		// Unregisters from memory so later sem events no longer touch this view.
		sess.getSemanticMemory().removeSemanticMemoryListener(sml);
		sg = null;
		evls = null;
	}

	public void saveScreen(String filename) throws IOException {
		// The image has the panel's current size; a zero width or height makes the BufferedImage
		// constructor throw IllegalArgumentException.
		Dimension resolution = new Dimension(viewP.getBounds().width, viewP.getBounds().height);
		BufferedImage bi = new BufferedImage(resolution.width, resolution.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) bi.getGraphics();
		g.setBackground(Color.WHITE);
		viewP.paintComponent(g);
		ImageIO.write(bi, "jpeg", new File(filename));
	}

	public void savePlot(String filename, Dimension minResolution) throws IOException {
		// Passes with a null Graphics only measure. The first measures at the current bounds; the
		// second measures again with the root placed at half that width and 20 pixels down.
		Rectangle realBounds = viewP.paintComponent(null, viewP.getBounds(), null);
		Point rootPos = new Point(realBounds.width / 2, 20);
		realBounds = viewP.paintComponent(null, realBounds, rootPos);
		// grow adds the margin on every side, so width gains 80 and height 40.
		realBounds.grow(40, 20);
		BufferedImage bi = new BufferedImage(realBounds.width, realBounds.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) bi.getGraphics();
		g.setBackground(Color.WHITE);
		// Drawing may extend to negative coordinates. Shifting the root and the clip by the
		// bounds' origin moves it into the image. Example: measured bounds x -10, y 0, width 500,
		// height 300 grow to x -50, y -20, width 580, height 340, and the root moves from (250,
		// 20) to (300, 40).
		rootPos.x -= realBounds.x;
		rootPos.y -= realBounds.y;
		viewP.paintComponent(g, new Rectangle(-realBounds.x, -realBounds.y, realBounds.width, realBounds.height), rootPos);
		ImageIO.write(bi, "jpeg", new File(filename));
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupPanelEvent e) {
		// Menu options depend on the current selection and are only offered while the panel
		// reports itself idle.
		if (editable && viewP.isIdle()) {
			mainPP.setActive(true);
			try {
				ArrayList<JComponent> opts = toolP.getToolOptions(getSelectedItem());
				mainPP.setPopupMenu(toolP.getToolOptionType(getSelectedItem()), opts);
			} catch (ConciseException ex) {
				ex.printStackTrace();
				// On failure the popup is deactivated and the message is sent to the listeners as
				// an error.
				mainPP.setActive(false);
				outerr(ex);
			}
		} else {
			mainPP.setActive(false);
		}
	}

	@Override
	public void popupMenuCanceled(PopupPanelEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupPanelEvent e) {
	}

	@Override
	public void popupOptionSelected(PopupPanelEvent e) {
		// The chosen option is run by the toolset against the current selection, at the menu's
		// panel and screen positions.
		toolP.processViewCommand(getSelectedItem(), e.getSelectedOption(), e.getMenuPosition(), e.getMenuScreenPosition());
	}

	public void repaintView() {
		viewP.repaint();
	}

	protected void outerr(Exception ex) {
		outerr(ex.getMessage());
	}

	protected void outerr(String s) {
		// Errors go in the event's third argument and plain messages in its second, with the other
		// argument empty.
		EditorViewEvent ceve = new EditorViewEvent(this, "", s);
		for (EditorViewListener cevl : evls) {
			cevl.sendErrorMessage(ceve);
		}
	}

	protected void out(String s) {
		EditorViewEvent ceve = new EditorViewEvent(this, s, "");
		for (EditorViewListener cevl : evls) {
			cevl.sendMessage(ceve);
		}
	}

	public void save() {
	}

	public void loadRecord(ArrayList<SimpleSem> record) {
		sg.add(record);
	}

	public void centerViewportOnViewportPos(Point viewportPos, int yAlign) {
		viewP.centerViewportOnViewportPos(viewportPos, yAlign);
	}

	public void centerViewPortOnAbsolutePos(Point absolutePos, int yAlign) {
		viewP.centerViewPortOnAbsolutePos(absolutePos, yAlign);
	}

	public void centerViewPortOnNode(SemNode node, int yAlign) {
		// The node's centre serves as both panel and screen position when the toolset is
		// refreshed.
		Point p = new Point((int) node.getBound().getCenterX(), (int) node.getBound().getCenterY());
		centerViewPortOnAbsolutePos(p, yAlign);
		GraphUIItemSelection<SemNode, SemEdge> sel = new GraphUIItemSelection(node);
		setSelectedItem(sel);
		itemSelected(sel, p ,p);
	}

	public void centerViewPortOnEdge(SemEdge edge, int yAlign) {
		// Midpoint of the two end nodes' centres, truncated to int; for centres (100, 40) and
		// (300, 120) this gives (200, 80).
		Point p = new Point(
				(int) ((edge.getTarget().getBound().getCenterX() + edge.getSource().getBound().getCenterX()) / 2.0),
				(int) ((edge.getTarget().getBound().getCenterY() + edge.getSource().getBound().getCenterY()) / 2.0));
		centerViewPortOnAbsolutePos(p, yAlign);
		GraphUIItemSelection<SemNode, SemEdge> selectedItem = new GraphUIItemSelection(edge);
		setSelectedItem(selectedItem);
		itemSelected(selectedItem, p ,p);
	}

	public void startInputNewEdge(SemNode sourceNode, Point startPos) {
		viewP.startInputNewEdge(sourceNode, startPos);
	}

	/**
	 * Both nodes must be non-null, because their ids are unboxed for the prompt. The field names
	 * are copied into a TreeSet so the choices appear sorted, and the edge's field name is
	 * preselected when an edge is given.
	 */
	public void setEdge(final SemNode sourceNode, final SemNode targetNode, final SemEdge edge, final boolean modify) {
		final Integer handleId = (sourceNode != null) ? sourceNode.getData() : null;
		final Integer fieldId = (edge != null) ? edge.getData() : null;
		final Integer entryId = (targetNode != null) ? targetNode.getData() : null;
		final TreeSet<String> fn = new TreeSet<String>(sess.getAllFieldNames());
		sess.getEditor().selectNewObject("Please select a field between the node '" + sess.getDetailedString(handleId.intValue()) + "' and '" + sess.getDetailedString(entryId.intValue()) + "'", new EditorAction() {
			@Override
			public void execute(String selectedItem) {
				// A null choice means the dialog was left without a field, and nothing changes.
				if (selectedItem != null) {
					// In modify mode the old triple (source, field, target) is removed before the
					// new one is added, so the edge is replaced rather than duplicated.
					if (modify && edge != null) {
						sess.removeSem(edge.getSource().getData().intValue(), edge.getData().intValue(), edge.getTarget().getData().intValue());
					}
					sess.addSem(new SemTemplate(handleId.intValue(), selectedItem, entryId.intValue()));
					// The source is activated if needed so the new edge becomes visible in the
					// graph.
					if (!sourceNode.isActive()) {
						setActiveNode(sourceNode, true, false);
					}
				}
			}

		}, fn, fieldId == null ? "" : sess.getDetailedString(fieldId.intValue()));
	}

	/**
	 * Same flow as setEdge: asks for a field between the two nodes and, on a choice, replaces or
	 * adds the sem and activates the source.
	 */
	public void setNode(final SemNode sourceNode, final SemNode targetNode, final SemEdge edge, final boolean modify) {
		final Integer handleId = (sourceNode != null) ? sourceNode.getData() : null;
		final Integer fieldId = (edge != null) ? edge.getData() : null;
		final Integer entryId = (targetNode != null) ? targetNode.getData() : null;
		final TreeSet<String> fn = new TreeSet<String>(sess.getAllFieldNames());
		sess.getEditor().selectNewObject("Please select a field between the node '" + sess.getDetailedString(handleId.intValue()) + "' and '" + sess.getDetailedString(entryId.intValue()) + "'", new EditorAction() {
			@Override
			public void execute(String selectedItem) {
				if (selectedItem != null) {
					if (modify && edge != null) {
						sess.removeSem(edge.getSource().getData().intValue(), edge.getData().intValue(), edge.getTarget().getData().intValue());
					}
					sess.addSem(new SemTemplate(handleId.intValue(), selectedItem, entryId.intValue()));
					if (!sourceNode.isActive()) {
						setActiveNode(sourceNode, true, false);
					}
				}
			}

		}, fn, fieldId == null ? "" : sess.getDetailedString(fieldId.intValue()));
	}

	public void newEdge(Point screenPos, final Point2D.Double nodePositionRatio, final SemNode sourceNode, final SemNode targetNode, SemEdge edge) {
		if (re == null || !re.isVisible()) {
			final Integer handleId = (sourceNode != null) ? sourceNode.getData() : null;
			final Integer fieldId = (edge != null) ? edge.getData() : null;
			final Integer entryId = (targetNode != null) ? targetNode.getData() : null;
			// A handle that the session reports as external cannot receive children; the user sees
			// an error dialog.
			if ((handleId != null) && sess.isExternal(handleId)) {
				JOptionPane.showMessageDialog(toolP, "You cannot add children to exteral nodes!", "Invalid handle selected", JOptionPane.ERROR_MESSAGE);
			} else {
				// When both ends already exist, only a field has to be chosen; a given edge is
				// modified. Otherwise a new record is created in the record editor.
				if (handleId != null && entryId != null) {
					setEdge(sourceNode, targetNode, edge, edge != null);
				} else {
					try {
						// The record editor is created for the known parts of the triple; the
						// anonymous subclass handles its add and cancel buttons.
						re = new RecordEditor(sess, handleId, fieldId, entryId, screenPos, new Dimension(600, 500)) {

							@Override
							public void addPushed(RecordSheet rs) {
								try {
									sess.add(rs);
									if (!sourceNode.isActive()) {
										setActiveNode(sourceNode, true, false);
									}
									if (nodePositionRatio != null) {
										// The drop position ratio is stored in the workspace under
										// this graph's root id and the new record's root sem, so
										// the node is placed where the edge was drawn.
										sess.getWorkspace().setNodePositionRatio(sg.getRootId(), rs.getRootSem(sess), nodePositionRatio);
									}
									out("Record added.");
								} catch (ConciseException ex) {
									outerr(ex.getMessage());
									// When adding fails the editor is shown again, so the user can
									// correct the record.
									re.setVisible(true);
								}
							}

							@Override
							public void cancelPushed() {
								out("Record creation canceled.");
							}
						};
					} catch (ConciseException ex) {
						JOptionPane.showMessageDialog(toolP, ex.getMessage(), "Failed to add the record", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}

	public void setSilentNode(SemNode node, boolean silent) {
		node.setSilent(silent);
		// Re-applies the node's activation ignoring silence, so the graph reloads or relayouts for
		// the new silent state.
		setActiveNode(node, node.isActiveIgnoringSilent(), false);
	}

	public void activateNodes(ArrayList<Integer> nodes) {
		// An empty list does nothing.
		if (nodes.size() > 0) {
			for (int nodeId : nodes) {
				// Every id is marked active and not silent in the workspace for this view, but
				// only the first id's active record is loaded into the graph.
				sess.getWorkspace().setActiveNode(viewId, nodeId, true);
				sess.getWorkspace().setSilentNode(viewId, nodeId, false);
			}
			sg.add(sess.getActiveRecord(viewId, nodes.get(0), true, true, -1, -1));
			double scale = viewP.getScaling();
			viewP.reset();
			viewP.paintComponent(null);
			viewP.setScaling(scale);
			// Centres on the last id of the list, and only if that node is in the graph.
			SemNode node = sg.findNode(nodes.get(nodes.size() - 1));
			if (node != null) {
				viewP.centerViewPortOnAbsolutePos(new Point((int) node.getBound().getCenterX(), (int) node.getBound().getCenterY()), GraphViewPanel.VIEW_ALIGN_CENTER);
			}
		}
	}

	public void setActiveNode(SemNode node, boolean active, boolean center) {
		if (active) {
			node.setActive(true);
			// Activating loads the node's active record so its children enter the graph.
			sg.add(sess.getActiveRecord(viewId, node.getData(), true, true, -1, -1));
		} else {
			// reset the depth of every node before deactivating
			GraphDepthFirstWalkerAdapter<Integer, SemNode, SemEdge> dfw = new GraphDepthFirstWalkerAdapter<Integer, SemNode, SemEdge>() {
				@Override
				public int process(SemNode n) {
					n.setDepth(Integer.MAX_VALUE);
					return 0;
				}
			};
			// The walk starts at the graph root, not at the node, so depths across the reachable
			// graph are cleared; each node returns 0, so the walk goes on into its children.
			dfw.internalWalk(sg.getRoot());
			node.setActive(false);
		}
		// reset is bracketed by reading and restoring the scaling, so the zoom level survives the
		// relayout. The null paint pass computes node bounds before centring reads them.
		double scale = viewP.getScaling();
		viewP.reset();
		viewP.paintComponent(null);
		viewP.setScaling(scale);

		// Centring is skipped when the node has no bounds yet.
		if (center && node.getBound() != null) {
			viewP.centerViewPortOnAbsolutePos(new Point((int) node.getBound().getCenterX(), (int) node.getBound().getCenterY()), GraphViewPanel.VIEW_ALIGN_UP);
		}
	}

	public void setCoupledNode(SemNode node, boolean couple) {
		sg.setCoupled(node, couple);
		if (!couple) {
			// Decoupling clears the position shift ratio of each parent edge so those edges fall
			// back to default placement.
			for (SemEdge edge : node.getParentEdges()) {
				edge.setEdgePositionShiftRatio(null);
			}
		}
	}

	public void setActiveNodeRecursive(final SemNode node, boolean activate) {
		// The child and depth limits come from the session's UI settings and bound both the loaded
		// record and the walk.
		final SemanticGraphUISettings settings = new SemanticGraphUISettings(sess);
		final int maxChildNum = settings.getMaximumChildEdges();
		if (activate) {
			// The start node is unsilenced first, so the walk below activates it and continues.
			node.setSilent(false);
			ArrayList<SimpleSem> ar = sess.getActiveRecord(viewId, node.getData(), true, false, maxChildNum, settings.getMaximumUnfoldDepth());
			sg.add(ar);
			// 0 continues into the children, 1 stops below this node
			GraphDepthFirstWalker<Integer, SemNode, SemEdge> walk = new GraphDepthFirstWalkerAdapter<Integer, SemNode, SemEdge>() {
				@Override
				public int process(SemNode n) {
					if (!n.isSilent()) {
						// Nodes other than the start with more children than the limit stay
						// inactive and the walk does not enter them; with a limit of 10, a child
						// with 12 children stays folded. Silent nodes also stop the descent.
						if (node.getData() != n.getData() && n.getChildrenNumber() > maxChildNum) {
							return 1;
						}
						n.setActive(true);
						return 0;
					} else {
						return 1;
					}
				}
			};
			walk.internalWalk(node);
		} else {
			GraphDepthFirstWalker<Integer, SemNode, SemEdge> walk = new GraphDepthFirstWalkerAdapter<Integer, SemNode, SemEdge>() {

				@Override
				public int process(SemNode n) {
					if (n.isSilent()) {
						return 1;
					} else {
						return 0;
					}
				}

				@Override
				public void returnFromNode(SemNode n) {
					// Deactivation happens on the way back, after a node's children have been
					// visited.
					n.setActive(false);
				}

			};
			walk.internalWalk(node);
		}

		double scale = viewP.getScaling();
		viewP.reset();
		viewP.paintComponent(null);
		viewP.setScaling(scale);

		if (node.getBound() != null) {
			viewP.centerViewPortOnAbsolutePos(new Point((int) node.getBound().getCenterX(), (int) node.getBound().getCenterY()),
					activate ? GraphViewPanel.VIEW_ALIGN_DOWN : GraphViewPanel.VIEW_ALIGN_UP);
		}
	}

	public void setDecoupleNodeRecursive(SemNode node, boolean decouple) {
		GraphDepthFirstWalker<Integer, SemNode, SemEdge> walk = new GraphDepthFirstWalkerAdapter<Integer, SemNode, SemEdge>() {

			@Override
			public int process(SemNode n) {
				// Silent nodes stop the walk. Only non-silent nodes with several parents have
				// their coupling set to match the request, and each is changed only when its state
				// differs.
				if (n.isSilent()) {
					return 1;
				} else if (n.hasSeveralParents()) {
					if (n.isCoupled() && decouple) {
						sg.setCoupled(n, false);
					} else {
						if (!n.isCoupled() && !decouple) {
							sg.setCoupled(n, true);
						}
					}
				}
				return 0;
			}

			@Override
			public int process(SemEdge e) {
				// Every edge the walk passes has its position shift ratio cleared.
				e.setEdgePositionShiftRatio(null);
				return 0;
			}
		};
		walk.internalWalk(node);

		double scale = viewP.getScaling();
		viewP.reset();
		viewP.paintComponent(null);
		viewP.setScaling(scale);

		if (node.getBound() != null) {
			viewP.centerViewPortOnAbsolutePos(new Point((int) node.getBound().getCenterX(), (int) node.getBound().getCenterY()), GraphViewPanel.VIEW_ALIGN_CENTER);
		}
	}

	public void recursiveBackwardReferenceDecouple(SemNode node) {
		GraphBackReferenceSearchWalker<Integer, SemNode, SemEdge> walker = new GraphBackReferenceSearchWalker<Integer, SemNode, SemEdge>();
		// Every node in the set the back-reference walker returns for the node is decoupled; an
		// empty set leaves coupling as it was.
		TreeSet<SemNode> toDecouple = walker.walk(node);
		for (SemNode n : toDecouple) {
			sg.setCoupled(n, false);
		}

		double scale = viewP.getScaling();
		viewP.reset();
		viewP.paintComponent(null);
		viewP.setScaling(scale);

		if (node.getBound() != null) {
			viewP.centerViewPortOnAbsolutePos(new Point((int) node.getBound().getCenterX(), (int) node.getBound().getCenterY()), GraphViewPanel.VIEW_ALIGN_CENTER);
		}
	}

	@Override
	public String toString() {
		// The view's name inside the text of an editor-view tag.
		return "<Editor View:" + getName() + ">";
	}
}
