/*
 * Checks two helpers. The suffix and CoGXML file filters accept directories of any name, and files
 * by extension regardless of case. `WaitingDialog.show` returns the value of `doWork`, or the very
 * exception it threw, and leaves the dialog hidden.
 */
package fr.prineno.rcr.tallatec.appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.prineno.rcr.tallatec.xml.CoGXMLFileFilter;

class AppliHelpersTest {

	@Test
	void fileFiltersAcceptDirectoriesAndTheirExtensionsOnly(@TempDir Path dir) throws IOException {
		SuffixFileFilter jpeg = new SuffixFileFilter(new String[] { "jpg", "jpeg" }, "JPEG");
		assertTrue(jpeg.accept(dir.toFile()));
		// Extensions match regardless of case.
		assertTrue(jpeg.accept(new File("a.JPEG")));
		assertFalse(jpeg.accept(new File("a.png")));
		// A name with no dot has no extension, even if it is spelled like one.
		assertFalse(jpeg.accept(new File("jpg")));
		// The first extension in the array is the default.
		assertEquals("jpg", jpeg.getDefaultExtension());
		FileFilter cogxml = new CoGXMLFileFilter();
		// A directory whose name ends in `.txt` is still accepted by the CoGXML filter.
		File folder = Files.createDirectory(dir.resolve("x.txt")).toFile();
		assertTrue(cogxml.accept(folder));
		assertTrue(cogxml.accept(new File("voc.cogxml")));
		assertFalse(cogxml.accept(new File("voc.xml")));
	}

	@Test
	void waitingDialogReturnsTheResultOrTheExceptionOfItsWork() {
		WaitingDialog work = new WaitingDialog("work", true) {
			protected Object doWork() {
				return "done";
			}
		};
		assertEquals("done", work.show("working"));
		assertFalse(work.isVisible());
		final Exception failure = new Exception("no vocabulary");
		WaitingDialog failing = new WaitingDialog("work", true) {
			protected Object doWork() throws Exception {
				throw failure;
			}
		};
		// The exception is returned, not thrown, and it is the same instance.
		assertSame(failure, failing.show("working"));
	}
}
