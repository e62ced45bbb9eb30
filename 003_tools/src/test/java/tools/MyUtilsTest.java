/*
 * Checks three MyUtils helpers: trimming chosen characters from one or both ends of a string,
 * reading a bzip2-compressed text file back as lines, and finding the classes of a package that
 * exists only in a jar reachable through the context class loader. Each test builds its files in a
 * TemporaryFolder, so nothing is left behind.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MyUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void removeCharsStripsOnlyTheChosenEnds() {
		// The middle argument picks the end: 0 strips only the leading blank and tab, 1 only the
		// trailing blanks, 2 both ends.
		assertEquals("a b  ", MyUtils.removeChars(" \ta b  ", 0, " \t"));
		assertEquals(" \ta b", MyUtils.removeChars(" \ta b  ", 1, " \t"));
		assertEquals("a b", MyUtils.removeChars(" \ta b  ", 2, " \t"));
	}

	@Test
	public void readFileDecompressesBz2RecordSheet() throws Exception {
		File f = tmp.newFile("sheet.cnr.bz2");
		// The content is bzip2-compressed, so readFile has to decompress it; the umlauts check
		// decoding with the charset named UTF8, and getExtension is expected to give both endings,
		// cnr.bz2.
		OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(f));
		out.write("!record\nName: \u00e4\u00f6\n".getBytes("UTF-8"));
		out.close();
		assertEquals("cnr.bz2", MyUtils.getExtension(f));
		assertArrayEquals(new String[]{"!record", "Name: \u00e4\u00f6"}, MyUtils.readFile(f.getPath(), "UTF8"));
	}

	@Test
	public void getClassesForPackageLoadsAndInitialisesClassesOfAJar() throws Exception {
		File src = new File(tmp.newFolder("jarpkg"), "Reg.java");
		Files.write(src.toPath(), ("package jarpkg; public class Reg { static { System.setProperty(\"jarpkg.init\", \"yes\"); } "
				+ "static class Inner {} }").getBytes("UTF-8"));
		// Compiles Reg.java next to its source, giving Reg.class and Reg$Inner.class, which are
		// then packed under jarpkg/ after a directory entry.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath());
		File jar = tmp.newFile("t.jar");
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
		jos.putNextEntry(new JarEntry("jarpkg/"));
		for (String n : new String[]{"Reg.class", "Reg$Inner.class"}) {
			jos.putNextEntry(new JarEntry("jarpkg/" + n));
			jos.write(Files.readAllBytes(new File(src.getParentFile(), n).toPath()));
		}
		jos.close();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// The jar is reachable only through this loader, so getClassesForPackage has to search the
		// context class loader; the old loader is restored in finally so later tests see the usual
		// one.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{jar.toURI().toURL()}, old));
		try {
			List<Class<?>> cls = MyUtils.getClassesForPackage("jarpkg");
			// Only Reg is expected, so the nested Reg$Inner is left out, and the property set in
			// Reg's static block shows the class was initialised, not only loaded.
			assertEquals(1, cls.size());
			assertEquals("jarpkg.Reg", cls.get(0).getName());
			assertEquals("yes", System.getProperty("jarpkg.init"));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
