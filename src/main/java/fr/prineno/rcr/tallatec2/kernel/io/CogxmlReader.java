/*
 * Parses CoGXML into a DOM with the read overloads, then turns the "support" element into a
 * Vocabulary with buildVocabulary and the root's "graph" and "rule" elements into a KnowledgeBase
 * with buildKB. The vocabulary has to exist before buildKB, which checks types and markers against
 * it and, when declareUndefined is set, adds missing ones to its undefined part. One Reader serves
 * every graph and rule of a buildKB call. Its coreference map is filled by fill and emptied by
 * addCoreferences, so each root fill must be followed by addCoreferences before the next one
 * starts.
 */
package fr.prineno.rcr.tallatec2.kernel.io;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a CoGXML document, the inverse of CogxmlWriter: the "support" element gives the
 * vocabulary, the "graph" and "rule" elements under the root give the knowledge base. Nested
 * graphs are "graph" elements of their own, named by the "nesting" elements of their concepts.
 */
public class CogxmlReader {

	/**
	 * Parses a file; a missing file's FileNotFoundException passes through.
	 */
	public static Document read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			InputSource source = new InputSource(in);
			// The system id gives the parser a base for resolving relative references in the
			// document.
			source.setSystemId(file.toURI().toString());
			return read(source);
		} finally {
			// Closed in finally, so the stream is released even when parsing throws.
			in.close();
		}
	}

	public static Document read(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			InputSource source = new InputSource(in);
			source.setSystemId(url.toString());
			return read(source);
		} finally {
			in.close();
		}
	}

	public static Document read(InputSource in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities, external DTDs and XInclude are turned off, so only the given input is
		// read. The load-external-dtd feature is an Apache parser feature, and a factory that does
		// not know it makes setFeature throw.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(in);
	}

	public static Element getRootElement(Document doc) {
		return doc.getDocumentElement();
	}

	/**
	 * Builds the vocabulary of a "support" element. A type or module with "translation" children
	 * takes its labels and descriptions from them, else its "label" is taken in the language
	 * lang. A type whose label another type already has in a language gets its id appended to it.
	 */
	public static Vocabulary buildVocabulary(Element support, boolean multilingual, String lang) {
		Vocabulary voc = new Vocabulary(support.getAttribute("name"), multilingual);
		String[] parts = { "conceptTypes", "relationTypes", "nestingTypes" };
		String[] tags = { "ctype", "rtype", "ntype" };
		// h is 1, 2 or 3 for concept, relation and nesting types. It indexes parts and tags as h -
		// 1 and is also the hierarchy number given to addType, getHierarchy and setDimension.
		for (int h = 1; h <= 3; h++) {
			HashMap<String, Point> positions = new HashMap<String, Point>();
			for (Element part : children(support, parts[h - 1])) {
				for (Element type : children(part, tags[h - 1])) {
					String id = type.getAttribute("id");
					List<Element> translations = children(type, "translation");
					// Without translations the "label" attribute is used in lang with no
					// description. With them the "label" attribute is ignored and each translation
					// adds its own label in its own language.
					if (translations.isEmpty())
						addType(voc, h, id, type.getAttribute("label"), null, lang);
					for (Element t : translations)
						addType(voc, h, id, t.getAttribute("label"), t.getAttribute("descr"), t.getAttribute("lang"));
					// Coordinates may be fractional, and the int cast truncates toward zero, so
					// "12.7" gives 12 and "-3.5" gives -3.
					if (type.hasAttribute("x") && type.hasAttribute("y"))
						positions.put(id, new Point((int) Double.parseDouble(type.getAttribute("x")),
								(int) Double.parseDouble(type.getAttribute("y"))));
					// Every relation type gets a signature. An absent idSignature reads as "" and
					// yields an empty list.
					if (h == 2)
						voc.setConjunctiveSignature(id, signature(type.getAttribute("idSignature")));
					if (h == 3 && type.hasAttribute("module"))
						voc.setDimension(id, type.getAttribute("module"));
				}
				for (Element order : children(part, "order"))
					voc.getHierarchy(h).addEdge(order.getAttribute("id1"), order.getAttribute("id2"));
			}
			// Called once per hierarchy after all of its parts are read, with only the positions
			// gathered for that hierarchy.
			if (h == 1)
				voc.updateConceptTypes(voc.getConceptTypeHierarchy(), positions);
			else if (h == 2)
				voc.updateRelationTypes(voc.getRelationTypeHierarchy(), positions);
			else
				voc.updateNestingTypes(voc.getNestingTypeHierarchy(), positions);
		}
		for (Element conformity : children(support, "conformity"))
			for (Element marker : children(conformity, "marker"))
				voc.addIndividual(marker.getAttribute("id"), marker.getAttribute("label"),
						marker.hasAttribute("idType") ? marker.getAttribute("idType") : null, lang);
		for (Element banned : children(support, "bannedTypes"))
			for (Element set : children(banned, "bannedType")) {
				List<String> types = new ArrayList<String>();
				for (Element type : children(set, "type"))
					types.add(type.getAttribute("id"));
				// Each "bannedType" element becomes one set of type ids.
				voc.getBannedTypes().addBannedType(types);
			}
		for (Element modules : children(support, "modules"))
			for (Element m : children(modules, "module")) {
				Module module = voc.addModule(m.getAttribute("id"), lang);
				List<Element> translations = children(m, "translation");
				// Module labels follow the same translation rule as type labels.
				if (translations.isEmpty())
					voc.getModuleTranslator().addLabel(module.getId(), m.getAttribute("label"), lang);
				for (Element t : translations)
					voc.getModuleTranslator().addLabel(module.getId(), t.getAttribute("label"), t.getAttribute("lang"));
				// A module lists its member type ids under the same parts and tags as the support,
				// one hierarchy at a time.
				for (int h = 1; h <= 3; h++)
					for (Element part : children(m, parts[h - 1]))
						for (Element type : children(part, tags[h - 1]))
							module.add(type.getAttribute("id"), h);
			}
		return voc;
	}

	protected static void addType(Vocabulary voc, int h, String id, String label, String descr, String lang) {
		// When the add returns false, it is retried with the id appended, so label "Person" with
		// id "c12" becomes "Person (c12)". The retry's result is not checked.
		if (h == 1 && !voc.addConceptType(id, label, descr, lang))
			voc.addConceptType(id, label + " (" + id + ")", descr, lang);
		else if (h == 2 && !voc.addRelationType(id, label, descr, lang))
			voc.addRelationType(id, label + " (" + id + ")", descr, lang);
		else if (h == 3 && !voc.addNestingType(id, label, descr, lang))
			voc.addNestingType(id, label + " (" + id + ")", descr, lang);
	}

	/**
	 * "A;B C" gives [[A, B], [C]].
	 */
	protected static List<String[]> signature(String idSignature) {
		List<String[]> signature = new ArrayList<String[]>();
		// The length check drops the single empty string that split returns for a blank input.
		for (String conjunct : idSignature.trim().split("\\s+"))
			if (conjunct.length() > 0)
				signature.add(conjunct.split(";"));
		return signature;
	}

	/**
	 * Builds the knowledge base of the "graph" and "rule" elements under root, each graph filed by
	 * its nature.
	 * 
	 * @param declareUndefined
	 *            put the types and markers used but not declared in the undefined vocabulary
	 */
	public static KnowledgeBase buildKB(Element root, Vocabulary voc, String lang, boolean declareUndefined) {
		KnowledgeBase kb = new KnowledgeBase(voc);
		// LinkedHashMap keeps document order, so graphs reach the knowledge base in file order.
		// With a duplicate id the later element wins, at the position of the first.
		LinkedHashMap<String, Element> graphs = new LinkedHashMap<String, Element>();
		for (Element g : children(root, "graph"))
			graphs.put(g.getAttribute("id"), g);
		Set<String> nested = new HashSet<String>();
		// getElementsByTagName searches all descendants, so a graph named by any nesting,
		// including one inside a rule, is not read as a root graph.
		NodeList nestings = root.getElementsByTagName("nesting");
		for (int i = 0; i < nestings.getLength(); i++)
			nested.add(((Element) nestings.item(i)).getAttribute("nestGraph"));

		Reader reader = new Reader(voc, lang, declareUndefined, graphs);
		for (Element g : graphs.values()) {
			// Nested graphs are built only through the concepts that nest them, in fill.
			if (nested.contains(g.getAttribute("id")))
				continue;
			CGraph graph = new CGraph(g.getAttribute("id"), attribute(g, "label"), attribute(g, "set"),
					attribute(g, "nature"));
			graph.setPointer(attribute(g, "pointer"));
			// A "pattern" attribute takes precedence over "pointerType".
			graph.setPointerType(attribute(g, g.hasAttribute("pattern") ? "pattern" : "pointerType"));
			graph.setPointerMarker(attribute(g, "pointerMarker"));
			reader.fill(graph, g, false);
			// Runs right after fill, so the coreferences gathered belong to this graph and its
			// nested graphs only.
			reader.addCoreferences(graph);
			kb.addGraph(graph);
		}
		for (Element r : children(root, "rule")) {
			Element hypt = first(first(r, "hypt"), "graph");
			Element conc = first(first(r, "conc"), "graph");
			Rule rule = new Rule(r.getAttribute("id"), attribute(hypt, "label"));
			rule.setSet(attribute(hypt, "set"));
			// Hypothesis and conclusion are filled into the same Rule, told apart by the
			// conclusion flag. The hypothesis graph also supplies the rule's label and set.
			reader.fill(rule, hypt, false);
			reader.fill(rule, conc, true);
			// A rule without "conPts" gets no couples, since children of null is empty.
			for (Element couple : children(first(r, "conPts"), "couple"))
				rule.addCouple(couple.getAttribute("idC1"), couple.getAttribute("idC2"));
			reader.addCoreferences(rule);
			kb.addRule(rule);
		}
		return kb;
	}

	/**
	 * Fills graphs from their elements, gathering the coreference classes of a root graph.
	 */
	protected static class Reader {
		Vocabulary voc;
		String lang;
		boolean declareUndefined;
		Map<String, Element> graphs;
		/**
		 * Concept id to coreference class, in insertion order. Nested fills add to it too, so
		 * nested concepts end up in the root's coreferences.
		 */
		LinkedHashMap<String, String> coreferences = new LinkedHashMap<String, String>();

		Reader(Vocabulary voc, String lang, boolean declareUndefined, Map<String, Element> graphs) {
			this.voc = voc;
			this.lang = lang;
			this.declareUndefined = declareUndefined;
			this.graphs = graphs;
		}

		void fill(CGraph graph, Element elem, boolean conclusion) {
			for (Element c : children(elem, "concept")) {
				Concept concept = new Concept(c.getAttribute("id"));
				concept.setType(types(c, 1));
				concept.setConclusion(conclusion);
				// Any other referent value leaves the concept without a marker. An undefined
				// marker is declared with the concept's first type, or null if it has none.
				if ("individual".equals(c.getAttribute("referent"))) {
					String marker = c.getAttribute("idMarker");
					concept.setIndividual(marker);
					if (declareUndefined && !voc.individualExist(marker) && !voc.getUndefined().individualExist(marker))
						voc.getUndefined().addIndividual(marker, marker,
								concept.getType().length > 0 ? concept.getType()[0] : null, lang);
				}
				setPosition(c, concept, null);
				if (c.hasAttribute("coreferenceClass"))
					coreferences.put(concept.getId(), c.getAttribute("coreferenceClass"));
				for (Element n : children(c, "nesting")) {
					String id = n.getAttribute("nestGraph");
					// The nested graph is created even when no "graph" element has that id. It is
					// then named by its id and stays empty.
					CGraph ng = new CGraph(id, id, null);
					String[] types = types(n, 3);
					if (types.length > 0)
						ng.setType(types[0]);
					Element g = graphs.get(id);
					if (g != null) {
						ng.setName(attribute(g, "label"));
						ng.setSet(attribute(g, "set"));
						ng.setNature(attribute(g, "nature"));
						// Recursion keeps the conclusion flag, so graphs nested in a rule's
						// conclusion are marked as conclusion too.
						fill(ng, g, conclusion);
					}
					concept.addNestedGraph(ng);
				}
				graph.addVertex(concept);
			}
			for (Element r : children(elem, "relation")) {
				Relation relation = new Relation(r.getAttribute("id"));
				for (String type : types(r, 2))
					relation.addType(type);
				relation.setConclusion(conclusion);
				setPosition(r, null, relation);
				graph.addVertex(relation);
			}
			for (Element e : children(elem, "edge"))
				graph.addEdge(e.getAttribute("cid"), e.getAttribute("rid"), Integer.parseInt(e.getAttribute("label")));
		}

		/**
		 * The writer prefixes each class with its root graph's id, taken off here.
		 */
		void addCoreferences(CGraph root) {
			for (Map.Entry<String, String> e : coreferences.entrySet()) {
				String corefClass = e.getValue();
				// For root id "g1", class "g1_k" is stored as "_k". Classes without the prefix are
				// kept as they are.
				if (corefClass.startsWith(root.getId()))
					corefClass = corefClass.substring(root.getId().length());
				root.getCoreferences().add(e.getKey(), corefClass);
			}
			// Cleared so the next root graph or rule starts with no coreferences.
			coreferences.clear();
		}

		/**
		 * The "idType" attribute, else the "type" children.
		 */
		String[] types(Element elem, int hierarchy) {
			List<String> types = new ArrayList<String>();
			if (elem.hasAttribute("idType"))
				types.add(elem.getAttribute("idType"));
			else
				for (Element t : children(elem, "type"))
					types.add(t.getAttribute("id"));
			// An undeclared type goes into the undefined vocabulary with its id as its label.
			if (declareUndefined)
				for (String type : types)
					if (!voc.getHierarchy(hierarchy).containsVertex(type)
							&& !voc.getUndefined().getHierarchy(hierarchy).containsVertex(type))
						addType(voc.getUndefined(), hierarchy, type, type, null, lang);
			return types.toArray(new String[types.size()]);
		}

		void setPosition(Element elem, Concept concept, Relation relation) {
			// Both coordinates are needed. With either one missing, the element keeps no position.
			if (!elem.hasAttribute("x") || !elem.hasAttribute("y"))
				return;
			int x = (int) Double.parseDouble(elem.getAttribute("x"));
			int y = (int) Double.parseDouble(elem.getAttribute("y"));
			if (concept != null)
				concept.setPosition(x, y);
			else
				relation.setPosition(x, y);
		}
	}

	protected static String attribute(Element elem, String name) {
		// Null rather than getAttribute's "" tells an absent attribute apart from an empty one.
		return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
	}

	/**
	 * The child elements of that name, an empty list for a null parent.
	 */
	protected static List<Element> children(Element parent, String tagName) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null)
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && tagName.equals(n.getNodeName()))
					list.add((Element) n);
		return list;
	}

	protected static Element first(Element parent, String tagName) {
		List<Element> list = children(parent, tagName);
		// Null when there is no such child, and also for a null parent.
		return list.isEmpty() ? null : list.get(0);
	}
}
