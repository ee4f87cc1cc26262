/*
 * Checks the `ProfileHandler` singleton against a temporary home folder: its built-in defaults
 * when there is no profile file, an applicative profile laid over the user profile, and a save
 * followed by a fresh read. `pointHome` sets `user.home` before each test's `reread`, so the
 * handler built next uses the temporary folder. `restoreHome` puts the old home back and resets
 * the singleton once more, so later tests see a handler for the real home. Resetting before
 * changing `user.home` would build the handler for the wrong folder.
 */
package fr.prineno.rcr.tallatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.ToolsPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;

class ProfileHandlerTest {

	@TempDir
	Path home;

	/**
	 * Saved in `pointHome` and put back in `restoreHome`.
	 */
	String oldHome;

	/** the next instance() reads the profile file of the home folder again */
	static ProfileHandler reread() throws Exception {
		// Clearing the private static field named `profileHandler` makes `instance()` build a new
		// handler. Renaming that field makes this lookup throw `NoSuchFieldException`.
		Field f = ProfileHandler.class.getDeclaredField("profileHandler");
		f.setAccessible(true);
		f.set(null, null);
		return ProfileHandler.instance();
	}

	@BeforeEach
	void pointHome() {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restoreHome() throws Exception {
		System.setProperty("user.home", oldHome);
		// Leaves a handler built for the real home, not for the deleted temporary folder.
		reread();
	}

	@Test
	void defaultsTheProgramReadsExistWithoutProfileFile() throws Exception {
		ProfileHandler ph = reread();
		// Building the default handler does not write a profile file into the home folder.
		assertFalse(new File(home.toFile(), "tallatec6.ini").exists());
		assertTrue(ph.getProperty("general", "fact_graph_editor") instanceof FactGraphEditorProperty);
		assertTrue(ph.getProperty("general", "vocabulary_editors") instanceof HierarchyEditorProperty);
		assertTrue(ph.getProperty("general", "language") instanceof LanguageProperty);
		assertTrue(((EditorPermissionsProperty) ph.getProperty("permission", "editors_permissions")).allowChangeRules());
		assertTrue(ph.getProperty("permission", "tools_permissions") instanceof ToolsPermissionsProperty);
		for (String kind : new String[] { "concept", "relation", "nesting", "concept_type", "relation_type", "nesting_type" })
			assertTrue(ph.getProperty("display", "display_" + kind) instanceof VertexAppearanceProperty, kind);
		// A vertex appearance's value is a `Hashtable` of string items, and relation vertices
		// default to the shape "oval".
		assertEquals("oval", ((Hashtable) ph.getProperty("display", "display_relation").getValue()).get("vertex_shape"));
	}

	@Test
	void applicativeProfileOverridesAValue() throws Exception {
		ProfileHandler ph = reread();
		assertFalse(((FactGraphEditorProperty) ph.getProperty("general", "fact_graph_editor")).showGrid());
		File appli = home.resolve("appli.xml").toFile();
		// A profile holding one property, `fact_graph_editor` in section general, with its
		// `show_grid` item set to true.
		Files.writeString(appli.toPath(), "<tallatec_profiles><profile name=\"course\">"
				+ "<property id=\"fact_graph_editor\" section=\"general\" txt=\"fact graphs editor\""
				+ " className=\"fr.prineno.rcr.tallatec.model.FactGraphEditorProperty\">"
				+ "<item key=\"show_grid\" value=\"true\"/></property></profile></tallatec_profiles>");
		ph.loadApplicativeProfiles(appli.toURI().toURL());
		assertTrue(((FactGraphEditorProperty) ph.getProperty("general", "fact_graph_editor")).showGrid());
		// the user profile itself is unchanged
		ProfileHandler.Profile user = (ProfileHandler.Profile) ph.getProfiles().elementAt(0);
		assertFalse(((FactGraphEditorProperty) user.getProperty("general", "fact_graph_editor")).showGrid());
	}

	@Test
	void changedValueSavedAndReadBackStays() throws Exception {
		ProfileHandler ph = reread();
		FactGraphEditorProperty gep = (FactGraphEditorProperty) ph.getProperty("general", "fact_graph_editor");
		assertTrue(gep.arrange());
		((Hashtable) gep.getValue()).put("arrange", "false");
		File recent = home.resolve("kb.cogxml").toFile();
		// A recent file is expected back as its absolute file, at index 0.
		ph.declareRecentFile(recent);
		ph.save();

		// A new handler reads the file saved into the temporary home, so each check below comes
		// from disk.
		ph = reread();
		assertFalse(((FactGraphEditorProperty) ph.getProperty("general", "fact_graph_editor")).arrange());
		assertEquals(recent.getAbsoluteFile(), ph.getRecentFiles().elementAt(0));
		assertTrue(ph.getProperty("display", "display_concept") instanceof VertexAppearanceProperty);
	}
}
