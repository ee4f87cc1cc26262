/*
 * Builds the preference properties and XML helpers directly, without starting the program, and
 * checks what each gives back. Permissions are read from Hashtables of string values, editor
 * components are changed and then applied with run(), an appearance is copied onto a vertex, and a
 * DOM document is written and read back.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.rcr.tallatec.kernel.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.kernel.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class OptionPropertiesTest {

	@Test
	void permissionsAnswerAsTheirValuesSay() {
		Hashtable values = new Hashtable();
		// Only modify_rules is given; the other permissions are allowed.
		values.put("modify_rules", "false");
		EditorPermissionsProperty perm = new EditorPermissionsProperty("editors_permissions", values, "editors permissions");
		assertFalse(perm.allowChangeRules());
		assertTrue(perm.allowChangeFacts());
		assertTrue(perm.allowChangeVocabulary());

		Hashtable tools = new Hashtable();
		// Upper-case "FALSE" still denies, and null values allow.
		tools.put("console", "FALSE");
		assertFalse(new ToolsPermissionsProperty("tools_permissions", tools, "others").allowConsole());
		assertTrue(new ToolsPermissionsProperty("tools_permissions", null, "others").allowConsole());
	}

	@Test
	void preferencesEditorStoresTheChangedValueOnRun() {
		FactGraphEditorProperty gep = new FactGraphEditorProperty("fact_graph_editor", null, "fact graphs editor");
		assertFalse(gep.showGrid());
		JComponent editor = gep.createEditorComponent();
		Component[] rows = editor.getComponents();
		// The editor's components alternate label and input, hence the step of two.
		for (int i = 0; i < rows.length; i += 2)
			if (((JLabel) rows[i]).getText().equals("show_grid"))
				((JCheckBox) rows[i + 1]).setSelected(true);
		// run() copies the editor's state into the value, which then holds the string "true".
		gep.run();
		assertTrue(gep.showGrid());
		assertEquals("true", ((Hashtable) gep.getValue()).get("show_grid"));

		LanguageProperty language = new LanguageProperty("language", "language");
		language.createEditorComponent();
		// Chosen by display name; run() stores its code, "de".
		language.jCombo.setSelectedItem("German");
		language.run();
		assertEquals("de", language.getCurrentLanguage());
	}

	@Test
	void appearanceGivesTheVertexItsColoursAndShape() {
		Hashtable values = new Hashtable();
		// The hex string becomes the Color with red 255, green 255 and blue 192.
		values.put("background_color", "#FFFFC0");
		values.put("vertex_shape", "oval");
		CGObject relation = new CGObject();
		new VertexAppearanceProperty("display_relation", values, "relation appearance").addPropertiesToVertex(relation);
		assertEquals(new Color(0xFF, 0xFF, 0xC0), relation.getPropertyValue("background_color"));
		assertEquals("oval", relation.getPropertyValue("vertex_shape"));
	}

	@Test
	void domHelpersWriteAndReadBackAndAMissingFileSaysSo(@TempDir Path dir) throws Exception {
		File file = dir.resolve("tallatec6.ini").toFile();
		// Reading before the file exists throws FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> AnotherTallatecReader.read(file));

		Document doc = AnotherTallatecWriter.createDomDocument();
		Element root = doc.createElement("tallatec_profiles");
		AnotherTallatecWriter.addElement(root, "profile").setAttribute("name", "default");
		doc.appendChild(root);
		AnotherTallatecWriter.writeDocument(doc, new FileOutputStream(file));

		Element read = (Element) AnotherTallatecReader.read(file).getElementsByTagName("profile").item(0);
		assertEquals("default", read.getAttribute("name"));
		// The same file read again through a URL.
		assertEquals("tallatec_profiles", AnotherTallatecReader.read(file.toURI().toURL()).getDocumentElement().getTagName());
	}
}
