/*
 * Runs the RDF-to-conceptual-graph converter through its `main` method, as a user would from the
 * command line, and checks the CoGXML files it writes with XPath queries. `run` swaps `System.out`
 * for a buffer for one call and restores it afterwards, so the printed usage text can be checked.
 * Each test writes into its own temporary folder. The inputs covered are RDF/XML, N-Triples and
 * N3, together with the `-m` modes, splitting with `-s` and extending a base given with `-c`.
 */
package fr.prineno.rcr.rdf2cg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The converter as a user runs it: RDF2CG.main on the files of src/test/resources/rdf2cg.
 */
class RDF2CGTest {

	/**
	 * The path is relative, so the tests must run with the project root as working directory.
	 */
	static final String IN = "src/test/resources/rdf2cg/";

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so outputs of one test never
	 * meet another's.
	 */
	@TempDir
	Path dir;

	/** Runs the program and returns what it printed. */
	static String run(String... args) {
		// The real stream is kept so it can be put back.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed is already in the buffer when it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			RDF2CG.main(args);
		} finally {
			// This is restored in `finally`, so even when `main` throws, later output does not go
			// into a buffer nobody reads.
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * Parses the whole file on each call and evaluates the expression to a string. A node set
	 * gives the string value of its first node, an absent node gives an empty string rather than
	 * an exception, and `count()` gives a number such as "3".
	 */
	static String xpath(File file, String expression) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
	}

	@Test
	void rdfXmlInClassicModeGivesTypesSignaturesAndANamedGraph() throws Exception {
		// `-m d` is the mode the test name calls classic, `-g` names the graph and `-l` sets the
		// language of the translations.
		run("-i", IN + "people.rdf", "-o", dir.resolve("people").toString(), "-m", "d", "-g", "people", "-l", "fr");
		File out = dir.resolve("people.cogxml").toFile();
		String ex = "http://example.org/people#";
		// The `order` element of Student gives its supertype, Person.
		assertEquals(ex + "Person", xpath(out, "//conceptTypes/order[@id1='" + ex + "Student']/@id2"));
		// `idSignature` lists the argument types separated by spaces, so both arguments of `knows`
		// are Person.
		assertEquals(ex + "Person " + ex + "Person", xpath(out, "//rtype[@id='" + ex + "knows']/@idSignature"));
		assertEquals("fr", xpath(out, "//rtype[@id='" + ex + "knows']/translation/@lang"));
		// The nested predicate picks the relation joined to bob's edge, searched only in the graph
		// named by `-g`.
		assertEquals(ex + "knows", xpath(out, "/cogxml/graph[@id='people']/relation[@id=/cogxml/graph/edge[@cid='" + ex
				+ "bob']/@rid]/@idType"));
		// The literal 23 becomes a concept of type `xsd:int` whose marker has the label "23".
		assertEquals("23", xpath(out, "//marker[@id=/cogxml/graph/concept[@idType='http://www.w3.org/2001/XMLSchema#int']/@idMarker]/@label"));

		// an RDF list: its node is a List, the element it holds is none
		String rdf = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
		Path list = dir.resolve("list.nt");
		// A one-element RDF list: blank node `_:l` whose first is apple and whose rest is
		// `rdf:nil`.
		Files.writeString(list, "<http://example.org/s> <http://example.org/p> _:l .\n_:l <" + rdf + "first> <http://example.org/apple> .\n_:l <"
				+ rdf + "rest> <" + rdf + "nil> .\n");
		File listOut = dir.resolve("list.cogxml").toFile();
		run("-i", list.toString(), "-o", listOut.toString(), "-m", "d");
		assertEquals(rdf + "List", xpath(listOut, "/cogxml/graph/concept[@id='" + rdf + "nil']/@idType"));
		assertEquals(rdf + "Resource", xpath(listOut, "/cogxml/graph/concept[@id='http://example.org/apple']/@idType"));
	}

	@Test
	void nTriplesInJfModeGiveOneTernaryRelationPerTriple() throws Exception {
		File out = dir.resolve("jf.cogxml").toFile();
		// In `jf` mode the test expects three relations, and relation `r_1` with three edges, so
		// each relation joins three concepts.
		run("-i", IN + "pairs.nt", "-o", out.toString(), "-m", "jf");
		assertEquals("3", xpath(out, "count(/cogxml/graph[@id='_g']/relation)"));
		assertEquals("3", xpath(out, "count(/cogxml/graph/edge[@rid='r_1'])"));
		assertEquals("triple", xpath(out, "//rtype[@id=/cogxml/graph/relation/@idType]/@label"));
	}

	@Test
	void n3InputSplitsIntoOneGraphPerConnectedComponent() throws Exception {
		File out = dir.resolve("split.cogxml").toFile();
		// `-s` splits the output and `-g part` is used as a prefix numbered from 1, giving `part1`
		// and `part2`.
		run("-i", IN + "pairs.n3", "-o", out.toString(), "-s", "-g", "part");
		assertEquals("2", xpath(out, "count(/cogxml/graph)"));
		assertEquals("2", xpath(out, "count(/cogxml/graph[@id='part1']/concept)"));
		assertEquals("2", xpath(out, "count(/cogxml/graph[@id='part2']/concept)"));
	}

	@Test
	void aBaseIsExtendedWithTheConvertedGraph() throws Exception {
		File out = dir.resolve("extended.cogxml").toFile();
		// Without `-g` the converted graph takes the id `_g`, and it is placed between the base's
		// graphs `f1` and `p1`, while the base's types and its rule are kept.
		run("-c", IN + "base.cogxml", "-i", IN + "pairs.nt", "-o", out.toString());
		assertEquals("top", xpath(out, "//conceptTypes/order[@id1='person']/@id2"));
		assertEquals("f1 _g p1", xpath(out, "concat(/cogxml/graph[1]/@id, ' ', /cogxml/graph[2]/@id, ' ', /cogxml/graph[3]/@id)"));
		assertEquals("k", xpath(out, "/cogxml/rule/conPts/couple/@idC2"));

		// a relation type of the base that has no signature: the conversion goes through
		Path base = dir.resolve("unsigned.cogxml");
		// A plain text replace: it needs the exact text `<rtype id="link"` in the base, and it
		// inserts a `knows` type with no `idSignature` attribute before it.
		Files.writeString(base, Files.readString(Path.of(IN + "base.cogxml")).replace("<rtype id=\"link\"",
				"<rtype id=\"http://example.org/knows\" label=\"knows\"/><rtype id=\"link\""));
		File unsigned = dir.resolve("unsigned-out.cogxml").toFile();
		run("-c", base.toString(), "-i", IN + "pairs.nt", "-o", unsigned.toString());
		// The converted relations reuse the base's unsigned type id instead of failing on the
		// missing signature.
		assertEquals("2", xpath(unsigned, "count(/cogxml/graph[@id='_g']/relation[@idType='http://example.org/knows'])"));
	}

	@Test
	void aBadCommandLineGivesTheUsage() {
		// `-i` is left out: the program prints the parser's message and the usage, and writes no
		// output file.
		String printed = run("-o", dir.resolve("none.cogxml").toString());
		assertTrue(printed.contains("Missing required option: i"));
		assertTrue(printed.contains("usage: RDF2CG"));
		assertFalse(dir.resolve("none.cogxml").toFile().exists());
	}
}
