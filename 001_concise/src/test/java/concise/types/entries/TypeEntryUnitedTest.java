package concise.types.entries;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import concise.core.memory.SimpleSem;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.system.TypeSheetParser;

import org.junit.Test;

/**
 * A union definition added to memory and removed again leaves no link for its handle under the
 * 156 node of a united category.
 */
public class TypeEntryUnitedTest {

	@Test
	public void removedUnionLeavesNoCategoryLink() throws Exception {
		Session sess = Session.newInstance("Matilde", "unitedTestUser", "nopass");
		sess.setCurrentAuthId(Session.AUTH_BASICTYPES);
		assertTrue(sess.isCategory(sess.getNameId("Category")));
		int shape = TypeDef.add(sess, TypeSheetParser.parseTypeDef("UnitedTestShape:\nunion> Category", null));
		TypeDef.remove(sess, shape);
		SimpleSem node = (SimpleSem) sess.getSem("Category", 156);
		assertNull(node == null ? null : sess.getSem(node.getEntry(), shape));
	}
}
