package concise.types.def;

import static org.junit.Assert.assertEquals;

import concise.session.Session;
import concise.types.entries.impl.TypeEntryComplete;

import org.junit.Test;

/**
 * The type definition editor shows the type system name of the definition it edits.
 */
public class TypeDefUITest {

	/** An edited definition read back from the editor keeps its type system name. */
	@Test
	public void editedDefKeepsItsSystemName() throws Exception {
		Session.newInstance("Matilde", "typeDefTestUser", "nopass");
		TypeDef def = new TypeDef("TypeDefTestType", "TypeDefTestSystem");
		def.add(new TypeEntryComplete());
		assertEquals("TypeDefTestSystem", new TypeDefUI(def).getTypeDef().getSystemName());
	}
}
