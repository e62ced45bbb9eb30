package concise;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import concise.session.Session;
import concise.types.TypeException;
import concise.types.system.TypeSheetParser;
import concise.types.system.TypeSystem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The -c path of the checker on the shipped example sheet: bin/cnttoxml and bin/xmltocnr turn it
 * into a record sheet, which reads back as the type system, and the check finds its one error.
 */
public class TypeSheetCheckerTest {

	@Test
	public void convertsAndFindsTheError() throws Exception {
		Session sess = Session.newInstance("Matilde", "testUser", "nopass");
		File dir = Files.createTempDirectory("tsc").toFile();
		File cnt = new File(dir, "Shapes.cnt");
		File cnr = new File(dir, "Shapes.cnr");
		try {
			Files.copy(new File("../examples/Shapes.cnt").toPath(), cnt.toPath());
			assertTrue(TypeSheetParser.convertTypeSheetToTypeRecord(cnt.getPath()));
			TypeSystem ts = TypeSystem.readTypeSystem(cnr, sess);
			assertTrue(ts.getName().equals("Shapes") && ts.getTypeDef("Circle") != null);
			ts.checkConsistency();
			fail("the error was not found");
		} catch (TypeException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("'Pointt'"));
		} finally {
			cnt.delete();
			cnr.delete();
			dir.delete();
		}
	}
}
