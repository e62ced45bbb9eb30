/*
 * Tests semantic memory loading from a text file and removal along a path. The first test checks
 * that ids seen while loading are not given out again. The second checks that removing a sequence
 * deletes only its last link.
 */
package concise.core.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import tools.MyUtils;

/**
 * A memory saved as text and loaded again, as the CoreTest driver does.
 */
public class SemanticMemoryTest {

	@Test
	public void loadedIdsAreNotHandedOutAgain() throws Exception {
		File f = File.createTempFile("memory", ".txt");
		f.deleteOnExit();
		// One record: object 1500 with field 1 set to 1600 and field 2 set to 1700.
		MyUtils.writeFile(f.getPath(), "1500:1=1600,2=1700", false);
		SemanticMemory sm = SemanticMemory.load(f.getPath());
		assertEquals(Integer.valueOf(1700), sm.getEntry(1500, 2));
		assertTrue(sm.allocateNextFreeObjectId() > 1700);
	}

	@Test
	public void removingAPathKeepsItsLinks() throws Exception {
		SemanticMemory sm = new SemanticMemory();
		sm.add(new SimpleSem(10, 20, 30));
		sm.add(new SimpleSem(30, 40, 50));
		// The path 10 -20-> 30 is only followed, so only the final link 30 -40-> 50 goes away.
		sm.remove(new SemSequence(new int[] {10, 20}, 40, 50));
		assertEquals(Integer.valueOf(30), sm.getEntry(10, 20));
		assertEquals(null, sm.getEntry(30, 40));
	}
}
