/*
 * Builds a small graph from the semantic memory and checks both walk orders and node lookup. Six
 * fresh ids serve as four nodes and two field ids. The graph is built from r's record, so it holds
 * r and whatever hangs below it through the added sems.
 */
package concise.core.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import concise.session.Session;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import tools.graph.walker.GraphBreadthFirstWalkerAdapter;
import tools.graph.walker.GraphDepthFirstWalkerAdapter;

/**
 * A graph r -f1-> a -f1-> c, r -f2-> b built from the semantic memory is walked both ways.
 */
public class SemanticGraphTest {

	@Test
	public void walksAndFindsNodes() throws Exception {
		Session sess = Session.newInstance("Matilde", "graphTestUser", "nopass");
		// Every id is fresh, so no sem already in the memory can join the graph.
		int r = sess.getNextFreeObjectId(), a = sess.getNextFreeObjectId(), b = sess.getNextFreeObjectId();
		int c = sess.getNextFreeObjectId(), f1 = sess.getNextFreeObjectId(), f2 = sess.getNextFreeObjectId();
		sess.addSem(r, f1, a);
		sess.addSem(r, f2, b);
		sess.addSem(a, f1, c);
		SemanticGraph sg = new SemanticGraph(r, sess.getSemanticMemory().getRecord(r));

		final ArrayList<Integer> depthFirst = new ArrayList<>();
		final ArrayList<Integer> breadthFirst = new ArrayList<>();
		new GraphDepthFirstWalkerAdapter<Integer, SemNode, SemEdge>() {
			@Override
			public int process(SemNode n) {
				depthFirst.add(n.getData());
				// STATUS_CONTINUE lets the walk go on to the next node.
				return STATUS_CONTINUE;
			}
		}.internalWalk(sg.getRoot());
		new GraphBreadthFirstWalkerAdapter<Integer, SemNode, SemEdge>() {
			@Override
			public int process(SemNode n) {
				breadthFirst.add(n.getData());
				return STATUS_CONTINUE;
			}
		}.internalWalk(sg.getRoot());
		// Depth first finishes a's branch (a, then c) before it moves on to b. Breadth first
		// visits r, then its children a and b, and only then c.
		assertEquals(Arrays.asList(r, a, c, b), depthFirst);
		assertEquals(Arrays.asList(r, a, b, c), breadthFirst);

		assertSame(sg.findNode(a).getChildEdge(f1).getTarget(), sg.findNode(c));
		// f2 is used only as a field id, never as a node, so the graph has no node for it.
		assertNull(sg.findNode(f2));
	}
}
