/*
 * Reads CoGXML into a KnowledgeBase in three steps: parse, build the vocabulary from the first
 * support element, then build the base on that vocabulary. The results are checked against what
 * CogxmlWriter produced, both for CogxmlWriterTest.smallBase() and for the base made by writeNew.
 */
package fr.prineno.rcr.tallatec2.kernel.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class CogxmlReaderTest {

	static KnowledgeBase read(Document doc, String lang) {
		Element root = CogxmlReader.getRootElement(doc);
		// The vocabulary has to exist before buildKB, which resolves the graphs' types against it.
		Vocabulary voc = CogxmlReader.buildVocabulary((Element) root.getElementsByTagName("support").item(0), true, lang);
		return CogxmlReader.buildKB(root, voc, lang, true);
	}

	@Test
	void writeThenReadGivesTheSameBase(@TempDir Path dir) throws Exception {
		File first = dir.resolve("first.cogxml").toFile();
		File second = dir.resolve("second.cogxml").toFile();
		CogxmlWriter.write(first, CogxmlWriterTest.smallBase(), "en");
		KnowledgeBase kb = read(CogxmlReader.read(first), "en");
		CogxmlWriter.write(second, kb, "en");

		// Writing the read base again gives the same text as the first write, so reading keeps
		// everything the writer emits.
		assertEquals(Files.readString(first.toPath()), Files.readString(second.toPath()));
		Vocabulary voc = kb.getVocabulary();
		assertEquals("Personne", voc.getConceptTypeLabel("person", "fr"));
		// 34 is the y of the point given to knows in smallBase.
		assertEquals(34, voc.getRelationTypePosition("knows").y);
		assertTrue(voc.getModule("mod").contains("person", 1));
		CGraph fact = kb.getFactGraph("g1");
		assertArrayEquals(new String[] { "nt" }, fact.getConcept("c2").iteratorNestedGraphs().next().getType());
		// c1 and c3 share class k in smallBase, c3 sitting in the graph nested in c2.
		assertArrayEquals(new String[] { "c3" }, fact.getCoreferents("c1"));
		// The rule's couple ties hypothesis concept h to conclusion concept c.
		assertEquals("c", kb.getRule("rule1").getConclusionOf("h"));
		assertTrue(kb.getRule("rule1").getConcept("k").isConclusion());
	}

	@Test
	void aNewBaseReadsWithTheUndeclaredTypesSetAside() throws Exception {
		KnowledgeBase kb = read(CogxmlReader.read(new InputSource(new ByteArrayInputStream(CogxmlWriter.writeNew("fr", true)))), "fr");
		assertEquals("Top", kb.getVocabulary().getConceptTypeLabel("_ct0", "fr"));
		assertEquals(2, kb.getVocabulary().getArity("_rt0"));
		assertEquals("default_set", kb.getFactGraph("_g1").getSet());

		String doc = "<cogxml><support name='v'/><graph id='g'><concept id='c' idType='unknown'/></graph></cogxml>";
		Vocabulary voc = read(CogxmlReader.read(new InputSource(new ByteArrayInputStream(doc.getBytes()))), "en").getVocabulary();
		// A concept type that is used but never declared is kept in the undefined part of the
		// vocabulary, so reading does not fail on it.
		assertTrue(voc.getUndefined().conceptTypeIdExist("unknown"));
		assertThrows(FileNotFoundException.class, () -> CogxmlReader.read(new File("no/such.cogxml")));
	}
}
