package fr.prineno.rcr.tallatec2.kernel.io;

import fr.prineno.rcr.tallatec2.kernel.model.BannedTypes;
import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.model.RuleSet;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.awt.Point;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Class CogxmlWriter.
 */
public class CogxmlWriter {

	/**
	 * Creates a  Document in which elements can be added
	 * @return the new Document
	 */
	public static Document createDomDocument()
	{
		// Returns null when the factory cannot supply a DocumentBuilder. Callers use the result
		// directly.
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			return doc;
		}
		catch(ParserConfigurationException e)
		{
			return null;
		}
	}

	/**
	 * Adds a new element to an existing Element.
	 * @param parent 
	 * @param tagName 
	 * @return the new elem
	 */
	public static Element addElement(Element parent, String tagName)
	{
		// The parent must already belong to a document, because the child is created by the owner
		// document. The child is returned so calls can be chained.
		Element elem = parent.getOwnerDocument().createElement(tagName);
		parent.appendChild(elem);
		return elem;
	}

	/**
	 * Write a dom Document in an output stream.
	 * @param doc 
	 * @param out 
	 * @throws Exception the exception
	 */
	public static void writeDocument(Document doc, OutputStream out)throws Exception
	{
		writeDocument(doc, out, "UTF-8", true);
	}

	/**
	 * Write a dom Document in a writer.
	 * @param doc 
	 * @param writer 
	 * @throws Exception the exception
	 */
	public static void writeDocument(Document doc, Writer writer)throws Exception
	{
		writeDocument(doc, writer, "UTF-8", true);
	}

	/**
	 * Write a dom Document in a writer.
	 * @param doc 
	 * @param writer 
	 * @param encoding 
	 * @param pretty the pretty
	 * @throws Exception the exception
	 */
	public static void writeDocument(Document doc, Writer writer, String encoding, boolean pretty)throws Exception
	{
		// Create output stream
		DOMSource domSource = new DOMSource(doc);
		StreamResult result = new StreamResult(writer);

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		// ENCODING here only sets the XML declaration. The characters are encoded by the writer
		// passed in, so both must agree for the declared encoding to be correct.
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");

		transformer.setOutputProperties(p);
		transformer.transform(domSource, result);
		// The writer is closed after the transform, so callers cannot append to it after this
		// call.
		writer.close();
	}

	/**
	 * Write a dom Document in an output stream.
	 * @param doc 
	 * @param out 
	 * @param encoding 
	 * @param pretty the pretty
	 * @throws Exception the exception
	 */
	public static void writeDocument(Document doc, OutputStream out, String encoding, boolean pretty)throws Exception
	{
		// Create output stream
		DOMSource domSource = new DOMSource(doc);
		// The stream is wrapped with the same encoding that is declared, so the bytes match the
		// XML header. Closing the wrapper also closes the given stream.
		BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(out, encoding));
		StreamResult result = new StreamResult(bout);

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		transformer.transform(domSource, result);
		bout.close();
	}

	/**
	 * Write the KB and all its vocabulary in a CoGXml file.
	 * 
	 * @param file the file
	 * @param kb 
	 * @param privileged_language the privileged_language
	 * @throws Exception the exception
	 */
	public static void write(File file, KnowledgeBase kb, String privileged_language) throws Exception
	{
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		Element voc = createSupportElement(newdoc, kb.getVocabulary(), privileged_language);
		root.appendChild(voc);

		// Conformity and type elements are built only when a fact set exists. The other graph sets
		// may be null, since createGraphSetElements ignores null.
		if(kb.getFactGraphSet() != null)
		{
			Element conformity = createLocaleMarkersElement(newdoc, kb.getFactGraphSet());
			/*
			 * Write the element "conformity" if it exists.
			 */
			if (conformity != null)
				root.appendChild(conformity);
			//Write all concept and relations bad type if exists
			Element undefTypeElem = createLocaleTypesElement(newdoc, kb.getFactGraphSet(), privileged_language);
			if(undefTypeElem != null)
				root.appendChild(undefTypeElem);
			createGraphSetElements(newdoc, root, kb.getFactGraphSet());
		}
		createGraphSetElements(newdoc, root, kb.getPrototypicGraphSet());
		createGraphSetElements(newdoc, root, kb.getPatternGraphSet());
		createGraphSetElements(newdoc, root, kb.getIndividualGraphSet());

		// The rule set is iterated without a null check, so the knowledge base must provide one.
		RuleSet ruleset = kb.getRuleSet();
		Iterator<CGraph> itr = ruleset.values().iterator();
		while(itr.hasNext())
		{
			Rule rule = (Rule)itr.next();
			Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
			while(itg.hasNext())
			{
				CGraph graph = itg.next();
				// Deep-first iteration yields the rule itself as well as its nested graphs. Only
				// the rule object becomes a "rule" element with hypothesis and conclusion. Every
				// other graph becomes a plain "graph" element, with the rule as root for
				// coreference lookup.
				if(graph == rule)
				{
					Element rule_elem = createRuleElement(newdoc, rule);
					root.appendChild(rule_elem);
				}
				else
				{
					Element graph_elem = createGraphElement(newdoc, graph, rule);
					root.appendChild(graph_elem);
				}
			}
		}

		// writeDocument closes this stream once the transform finishes.
		writeDocument(newdoc, new FileOutputStream(file.getPath()));
	}

	/**
	 * Write the vocabulary in a CoGXml file.
	 * @param out the out
	 * @param vocabulary the vocabulary
	 * @param for_cogitant the for_cogitant
	 * @param privileged_language the privileged_language
	 * @param savePosition the savePosition
	 * @throws Exception the exception
	 */
	public static void writeVocabulary(Writer out, Vocabulary vocabulary, boolean for_cogitant, String privileged_language, boolean savePosition) throws Exception
	{
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		Element voc = createSupportElement(newdoc, "support", vocabulary, for_cogitant, privileged_language, savePosition);
		root.appendChild(voc);
		writeDocument(newdoc, out);
	}

	/**
	 * Create graph set  elements.
	 * @param doc 
	 * @param root 
	 * @param graphset 
	 */
	public static void createGraphSetElements(Document doc, Element root, GraphSet graphset)
	{
		// A null graph set adds nothing to the root.
		if(graphset == null)
			return;

		Iterator<CGraph> itRootGraphs = graphset.iteratorGraphs();
		while(itRootGraphs.hasNext()){
			CGraph rootGraph = itRootGraphs.next();
			// Each root graph and every graph nested inside it become sibling "graph" elements
			// under the root. Each one is tied to its root graph for coreference lookup.
			Iterator<CGraph> itg = rootGraph.iteratorDeepFirstGraphs();
			while(itg.hasNext()) {
				CGraph graph = itg.next();
				Element graph_elem = createGraphElement(doc, graph, rootGraph);
				root.appendChild(graph_elem);
			}
		}
	}

	/**
	 * Write a graph set like a CoGXml file.
	 *
	 * @param file the file
	 * @param graphSet the graphSet
	 * @param privileged_language the privileged_language
	 * @param savePosition the savePosition
	 * @throws Exception the exception
	 */
	public static void writeGraphSet(File file, GraphSet graphSet, String privileged_language, boolean savePosition) throws Exception
	{
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writeGraphSet(out, graphSet, false, privileged_language, savePosition);
		} finally {
			out.close();
		}
	}

	/**
	 * Creates the locale markers element.
	 *
	 * @param doc the doc
	 * @param graphSet the graphSet
	 * @return the element
	 */
	protected static Element createLocaleMarkersElement(Document doc, GraphSet graphSet) {
		return null;
	}
	
	/**
	 * Creates the locale types element.
	 *
	 * @param doc the doc
	 * @param graphSet the graphSet
	 * @param privileged_language the privileged_language
	 * @return the element
	 */
	protected static Element createLocaleTypesElement(Document doc, GraphSet graphSet, String privileged_language) {
		return null;
	}
	
	/**
	 * Write a graph set like a CoGXml file.
	 * @param out 
	 * @param graphSet 
	 * @param for_cogitant 
	 * @param privileged_language 
	 * @param savePosition the savePosition
	 * @throws Exception the exception
	 */
	public static void writeGraphSet(Writer out, GraphSet graphSet, boolean for_cogitant, String privileged_language, boolean savePosition) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		// Conformity and local type elements come before any graph and are left out for the
		// cogitant output.
		if(!for_cogitant) {
			//create marker elements if it is not null
			Element conformity = createLocaleMarkersElement(newdoc, graphSet);
			/*
			 * Write the element "conformity" if it exists.
			 */
			if (conformity != null)
				root.appendChild(conformity);
			//Write all concept and relations bad type if exists
			Element undefTypeElem = createLocaleTypesElement(newdoc, graphSet, privileged_language);
			if(undefTypeElem != null)
				root.appendChild(undefTypeElem);
		}
		
		// A rule set needs rule elements with hypothesis and conclusion parts. Any other set is
		// written as plain graphs.
		if(graphSet instanceof RuleSet) {
			//Save rules
			Iterator<CGraph> itr = graphSet.values().iterator();
			while(itr.hasNext()) {
				Rule rule = (Rule)itr.next();
				Iterator<CGraph> itg = rule.iteratorDeepFirstGraphs();
				while(itg.hasNext()) {
					CGraph graph = itg.next();
					// Same split as in write(): the rule itself becomes a "rule" element, and its
					// nested graphs become "graph" elements rooted at the rule.
					if(graph == rule) {
						Element rule_elem = createRuleElement(newdoc, rule);
						root.appendChild(rule_elem);
					} else {
						Element graph_elem = createGraphElement(newdoc, graph, rule);
						root.appendChild(graph_elem);
					}
				}
			}
			
		} else {
			//Save graphs of all types except rules
			createGraphSetElements(newdoc, root, graphSet);
		}
		
		writeDocument(newdoc, out);
	}

	/**
	 * Writes the graph for the cogitant.
	 * @param out the out
	 * @param graph the graph
	 * @throws Exception the exception
	 */
	public static void writeGraphForCogitant(Writer out, CGraph graph) throws Exception
	{
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element graph_elem = createGraphElement(newdoc, graph, graph, true, false);
		root.appendChild(graph_elem);
		writeDocument(newdoc, out);
	}

	/**
	 * Writes a graph
	 * @param out 
	 * @param graph 
	 * @param graphSet 
	 * @param privileged_language 
	 * @throws Exception the exception
	 */
	public static void writeGraph(Writer out, CGraph graph, GraphSet graphSet, String privileged_language) throws Exception
	{
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		// The conformity and type elements are placed before the graph element, in the same order
		// as in a whole-set file.
		Element conformity = createLocaleMarkersElement(newdoc, graphSet);
		
		//Write conformity element if it exists
		if (conformity != null)
			root.appendChild(conformity);

        //Write in the root all concept and relations bad type if exists
        Element elemLocaleType = createLocaleTypesElement(newdoc, graphSet, privileged_language);
        if(elemLocaleType != null)
        	root.appendChild(elemLocaleType);

        Element graph_elem = createGraphElement(newdoc, graph, graph, false, true);
        root.appendChild(graph_elem);
        writeDocument(newdoc, out);
	}

	/**
	 * Writes a rules  like a CoGXml file.
	 *
	 * @param out the out
	 * @param rule the rule
	 * @throws Exception the exception
	 */
	public static void writeRule(Writer out, Rule rule) throws Exception
	{
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element graph_elem = createRuleElement(newdoc, rule);
		root.appendChild(graph_elem);
		writeDocument(newdoc, out);
	}

	/**
	 * Create a fresh KB like a CoGXml file.
	 * @param language language use for label for create a fresh KB
	 * @param withRelation if true create the initial relation "Link"
	 * @return the KB's CoGXml file like an array bytes
	 * @throws Exception the exception
	 */
	public static byte[] writeNew(String language, boolean withRelation)throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		// A minimal vocabulary holding only Top, an optional Link relation and a Nesting type,
		// plus one empty fact graph. The ids "_ct0", "_rt0", "_nt0" and "_g1" are fixed.
		Element voc = addElement(root, "support");
		voc.setAttribute("name", "vocabulary");

		//Create concept type aspect
		Element elem = addElement(addElement(voc, "conceptTypes"), "ctype");
		elem.setAttribute("id", "_ct0");
		elem.setAttribute("label", "Top");
		Element transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label", "Top");
		transElem.setAttribute("descr", "");

		Element rtElem = addElement(voc, "relationTypes");
		// The relationTypes element is always present, even when empty. With withRelation, Link is
		// binary, and both arguments are the Top type "_ct0".
		if(withRelation) {
			// Creates relation type aspect
			elem = addElement(rtElem, "rtype");
			elem.setAttribute("id", "_rt0");
			elem.setAttribute("label", "Link");
			elem.setAttribute("idSignature", "_ct0 _ct0");
			transElem = addElement(elem, "translation");
			transElem.setAttribute("lang", language);
			transElem.setAttribute("label", "Link");
			transElem.setAttribute("descr", "");
		}

		//Create nesting type aspect
		elem = addElement(addElement(voc, "nestingTypes"), "ntype");
		elem.setAttribute("id", "_nt0");
		elem.setAttribute("label", "Nesting");
		transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label", "Nesting");
		transElem.setAttribute("descr", "");

		// An empty conformity element keeps the support layout complete even though there are no
		// markers.
		addElement(voc,"conformity");

		//Create default initial graph
		Element graph_elem = addElement(root, "graph");
		graph_elem.setAttribute("id", "_g1");
		graph_elem.setAttribute("nature", "fact");
		graph_elem.setAttribute("set", "default_set");

		// Create output stream
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeDocument(newdoc, out);
		return out.toByteArray();
	}

	/**
	 * Creates an element "support" that contains all the given vocabulary elements conceptTypes, relationTypes, nestingTypes, conformity.
	 * @param doc 
	 * @param vocabulary 
	 * @param privileged_language 
	 * @return the Element "support" created
	 */
	protected static Element createSupportElement(Document doc, Vocabulary vocabulary, String privileged_language) {
		// Full output: labels in the given language, with positions, translations and modules.
		return createSupportElement(doc, "support", vocabulary, false, privileged_language, true);
	}
	
	/**
	 * Create the element "support" that contains all the elements of the vocabulary 
	 * @param doc 
	 * @param tagName 
	 * @param vocabulary 
	 * @param for_cogitant 
	 * @param privilegedLanguage 
	 * @param savePosition the savePosition
	 * @return the element created
	 */
	protected static Element createSupportElement(Document doc, String tagName, Vocabulary vocabulary,
			boolean for_cogitant, String privilegedLanguage, boolean savePosition)
	{
		//Create final element to return
		Element support_elem = doc.createElement(tagName);
		support_elem.setAttribute("name", vocabulary.getId());
		//ConceptTypes element
		Element conceptTypes = addElement(support_elem, "conceptTypes");
		Iterator<String> ctIt = vocabulary.iteratorConceptTypes();
		while(ctIt.hasNext()) {
			String ct = ctIt.next();
			//Concept Type element
			Element ct_elem = addElement(conceptTypes, "ctype");
			//concept id
			ct_elem.setAttribute("id", ct);
			// Cogitant output uses the raw id as label and leaves out positions, translations,
			// dimensions and modules.
			if(for_cogitant) {
				ct_elem.setAttribute("label", ct);
			} else {
				// The label in the preferred language is used when present. A null or empty label
				// falls back to the translator's default label.
				if(vocabulary.isMultilingual()) {
					String s = vocabulary.getConceptTypeLabel(ct, privilegedLanguage);
					if(s== null || s.length() == 0)
						ct_elem.setAttribute("label", vocabulary.getConceptTypeTranslator().getDefaultLabel(ct));
					else
						ct_elem.setAttribute("label", s);
				} else {
					ct_elem.setAttribute("label", vocabulary.getConceptTypeTranslator().getDefaultLabel(ct));
				}
			}
			
			if(savePosition && !for_cogitant) {
				Point p = vocabulary.getConceptTypePosition(ct);
				if(p != null) {
					ct_elem.setAttribute("x", ""+p.x);
					ct_elem.setAttribute("y", "" + p.y);
				}
			}
			//Does not save  translations if cogitant writing
			if(!for_cogitant) {
				//Get translations
				String[] langs = vocabulary.getConceptTypeTranslations(ct);
				// Each language listed for the type gets its own translation child carrying that
				// language's label and description.
				for(String lang : langs){
					Element translationElem = addElement(ct_elem, "translation");
					translationElem.setAttribute("lang", lang);
					translationElem.setAttribute("label", vocabulary.getConceptTypeLabel(ct, lang));
					translationElem.setAttribute("descr", vocabulary.getConceptTypeDescription(ct, lang));
				}
			}
		}

		//Write orders between the concept types as "order" elements with ids id1 and id2
		for(final IEdge edge : vocabulary.getConceptTypeHierarchy().edgeSet()) {
			Element elem = addElement(conceptTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}

		Element relationTypes = addElement(support_elem, "relationTypes");

		Iterator<String> rtIt = vocabulary.iteratorRelationTypes();
		while(rtIt.hasNext()) {
			String rt = rtIt.next();
			Element rt_elem = addElement(relationTypes, "rtype");
			/*
			 * Write relation id
			 */
			rt_elem.setAttribute("id", rt);
			if(for_cogitant) {
				rt_elem.setAttribute("label", rt);
			} else {
				// Relation labels try the preferred language without first asking whether the
				// vocabulary is multilingual. A null or empty result falls back to the default
				// label.
				String s = vocabulary.getRelationTypeLabel(rt, privilegedLanguage);
				if(s== null || s.length() == 0)
					rt_elem.setAttribute("label", vocabulary.getRelationTypeTranslator().getDefaultLabel(rt));
				else
					rt_elem.setAttribute("label", s);
			}
			//Create Idsignature with identifiers of each conjunction connected by spaces
			List<String[]> csign = vocabulary.getConjunctiveSignature(rt);
			// Types within one argument position are joined by ";" and positions are separated by
			// spaces. For example, [["A","B"],["C"]] gives "A;B C". trim() drops the trailing
			// space, and an empty signature gives "".
			String s = "";
			for(String[] conjunct : csign) {
				//for each conjunct on concept type 1, ... concept type n
				String conjunctiveCType = "";
				for(int j=0;j<conjunct.length;j++) {
					if(j>0)
						conjunctiveCType += ";";
					conjunctiveCType += conjunct[j];
				}
				//Add conjunction
				s += conjunctiveCType + " ";
			}
			rt_elem.setAttribute("idSignature", s.trim());

			if(savePosition && !for_cogitant) {
				Point p = vocabulary.getRelationTypePosition(rt);
				if(p != null) {
					// Point.getX returns a double, so relation and nesting type coordinates come
					// out as e.g. "12.0". Concept types use the int fields and give "12".
					rt_elem.setAttribute("x", ""+p.getX());
					rt_elem.setAttribute("y", ""+p.getY());
				}
			}

			//Does not save  translations if cogitant writing
			if(!for_cogitant) {
				//Get translations
				String[] langs = vocabulary.getRelationTypeTranslations(rt);
				for(String lang : langs){
					Element translationElem = addElement(rt_elem, "translation");
					translationElem.setAttribute("lang", lang);
					translationElem.setAttribute("label", vocabulary.getRelationTypeLabel(rt, lang));
					translationElem.setAttribute("descr", vocabulary.getRelationTypeDescription(rt, lang));
				}
			}
		}

		//Write orders between the relation types as "order" elements with ids id1 and id2
		for(final IEdge edge : vocabulary.getRelationTypeHierarchy().edgeSet()) {
			Element elem = addElement(relationTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}

		Element nestingTypes = addElement(support_elem, "nestingTypes");
		/* Write each nesting type
		 */
		Iterator<String> ntIt = vocabulary.iteratorNestingTypes();
		while(ntIt.hasNext()) {
			String nt = ntIt.next();
			Element nt_elem = addElement(nestingTypes, "ntype");
			/*
			 * Write nesting type id
			 */
			nt_elem.setAttribute("id", nt);
			if(for_cogitant) {
				nt_elem.setAttribute("label", nt);
			} else {
				if(vocabulary.isMultilingual()) {
					String s = vocabulary.getNestingTypeLabel(nt, privilegedLanguage);
					if(s== null || s.length() == 0)
						nt_elem.setAttribute("label", vocabulary.getNestingTypeTranslator().getDefaultLabel(nt));
					else
						nt_elem.setAttribute("label", s);
				} else {
					nt_elem.setAttribute("label", vocabulary.getNestingTypeTranslator().getDefaultLabel(nt));
				}
			}

			if(savePosition && !for_cogitant) {
				Point p = vocabulary.getNestingTypePosition(nt);
				if(p != null) {
					nt_elem.setAttribute("x", ""+p.getX());
					nt_elem.setAttribute("y", "" + p.getY());
				}
			}
			
			//Does not save  translations if cogitant writing
			// and dimension of nesting dimension
			if(!for_cogitant) {
				// A nesting type's dimension is written as "module" only when it is non-empty.
				String dim = vocabulary.getDimension(nt);
				if(dim != null && dim.length() > 0) {
					nt_elem.setAttribute("module", dim);
				}
			}
			if(!for_cogitant) {
				String[] langs = vocabulary.getNestingTypeTranslations(nt);
				for(String lang : langs){
					Element translationElem = addElement(nt_elem, "translation");
					translationElem.setAttribute("lang", lang);
					translationElem.setAttribute("label", vocabulary.getNestingTypeLabel(nt, lang));
					translationElem.setAttribute("descr", vocabulary.getNestingTypeDescription(nt, lang));
				}
			}
		}

		//Write orders between the nesting types as "order" elements with ids id1 and id2
		for(final IEdge edge : vocabulary.getNestingTypeHierarchy().edgeSet()) {
			Element elem = addElement(nestingTypes, "order");
			elem.setAttribute("id1", edge.getSource());
			elem.setAttribute("id2", edge.getTarget());
		}

		Element conformity = addElement(support_elem, "conformity");
		/* Write each marker and its type id
		 */
		Iterator<String> itIndiv = vocabulary.iteratorIndividuals();
		while(itIndiv.hasNext()) {
			String indiv = itIndiv.next();
			Element markerElem = addElement(conformity, "marker");
			markerElem.setAttribute("id", indiv);
			if(!for_cogitant) {
				markerElem.setAttribute("label", vocabulary.getIndividualTranslator().getDefaultLabel(indiv));
			} else {
				markerElem.setAttribute("label", indiv);
			}
			// A marker with no type is still written, but without "idType". A message goes to
			// standard output.
			String indivType = vocabulary.getIndividualType(indiv);
			if(indivType != null) {
				markerElem.setAttribute("idType", indivType);
			} else {
				System.out.println("marker id=" + indiv + " untyped");
			}
			
		}
		
		/*
		 * Writes each set of banned types as a "bannedType" element listing its types.
		 */
		BannedTypes bannedTypes = vocabulary.getBannedTypes();
		// The bannedTypes element is left out entirely when there is no set or the sets are empty.
		// Each TreeSet gives its type ids in sorted order.
		if (bannedTypes != null && bannedTypes.bannedTypeSize() > 0)
		{
			Element bannedTypesElt = addElement(support_elem, "bannedTypes");
			Iterator<TreeSet<String>> btIt = bannedTypes.getBannedTypesIterator();
			while (btIt.hasNext()) {
				TreeSet<String> bannedType = btIt.next();
				Element bannedTypeElt = addElement(bannedTypesElt, "bannedType");
				Iterator<String> it = bannedType.iterator();
				while(it.hasNext()) {
					String object = it.next();
					addElement(bannedTypeElt, "type").setAttribute("id", object);
				}
			}
		}

		if(!for_cogitant) {
			Element modules = addElement(support_elem, "modules");
			Iterator<Module> itModule = vocabulary.iteratorModules();
			while(itModule.hasNext()) {
				Module module = itModule.next();
				Element moduleElem = addElement(modules, "module");
				moduleElem.setAttribute("id", module.getId());
				moduleElem.setAttribute("label", vocabulary.getModuleTranslator().getDefaultLabel(module.getId()));

				Element ct_elem = addElement(moduleElem, "conceptTypes");
				String[] conceptsId = module.getConceptTypes();
				// Module ids no longer present in the vocabulary are dropped without notice. The
				// container element is still written, possibly empty.
				if (conceptsId.length > 0){
					for (String id : conceptsId){
						if(vocabulary.conceptTypeIdExist(id)){
							Element concept_type_elem = addElement(ct_elem, "ctype");
							concept_type_elem.setAttribute("id", id);
						}
					}
				}

				Element rt_elem = addElement(moduleElem, "relationTypes");
				String[] relationsId = module.getRelationTypes();
				if (relationsId.length > 0){
					for (String id : relationsId){
						if(vocabulary.relationTypeIdExist(id)) {
							Element relation_type_elem = addElement(rt_elem, "rtype");
							relation_type_elem.setAttribute("id", id);
						}
					}
				}

				Element nt_elem = addElement(moduleElem, "nestingTypes");
				String[] nestingsId = module.getNestingTypes();
				if (nestingsId.length > 0){
					for (String id : nestingsId){
						if(vocabulary.nestingTypeIdExist(id)) {
							Element nesting_type_elem = addElement(nt_elem, "ntype");
							nesting_type_elem.setAttribute("id", id);
						}
					}
				}
			}
		}
		return support_elem;
	}

	/**
	 * Creates the rule element.
	 * @param doc 
	 * @param rule 
	 * @return the element
	 */
	protected static Element createRuleElement(Document doc, Rule rule)
	{
		String rule_id = rule.getId();
		Element rule_elem = doc.createElement("rule");
		rule_elem.setAttribute("id", rule_id);

		// The hypothesis graph carries nature, set and label. The conclusion graph carries only
		// its id. Ids derive from the rule id: "r1" gives "r1_hypt" and "r1_conc".
		Element hypt_elem = addElement(addElement(rule_elem, "hypt"), "graph");
		Element conc_elem = addElement(addElement(rule_elem, "conc"), "graph");
		Element couple_elem = addElement(rule_elem, "conPts");
		hypt_elem.setAttribute("id", rule_id + "_hypt");
		conc_elem.setAttribute("id", rule_id + "_conc");
		hypt_elem.setAttribute("nature", "rule");

		String set = rule.getSet();
		if(set != null)
			hypt_elem.setAttribute("set", set);

		String label = rule.getName();
		if(label != null)
			hypt_elem.setAttribute("label", label);

		Iterator<Concept> itc = rule.iteratorConcept();
		while(itc.hasNext())
		{
			Concept concept = itc.next();
			Element concept_elem;
			// Each concept goes to the conclusion graph or the hypothesis graph according to its
			// own flag.
			if(concept.isConclusion())
			{
				concept_elem = addElement(conc_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());
			}
			else
			{
				concept_elem = addElement(hypt_elem, "concept");
				concept_elem.setAttribute("id", concept.getId());

				// A hypothesis concept with a matching conclusion concept is recorded as a
				// "couple" in conPts. idC1 is the hypothesis side and idC2 the conclusion side.
				String concId = rule.getConclusionOf(concept.getId());
				if(concId != null)
				{
					Element el = addElement(couple_elem, "couple");
					el.setAttribute("idC1", concept.getId());
					el.setAttribute("idC2", concId);
				}
			}
			String[] types = concept.getType();
			// Same rule as for graph concepts: one type goes in "idType", any other count goes in
			// child "type" elements.
			if(types.length != 1)
			{
				for (String type : types) {
					addElement(concept_elem, "type").setAttribute("id", type);

				}
			}
			else
				concept_elem.setAttribute("idType", types[0]);

			// Only individual concepts carry "referent" and "idMarker". Generic ones carry
			// neither.
			if(!concept.isGeneric())
			{
				concept_elem.setAttribute("referent", "individual");
				concept_elem.setAttribute("idMarker", concept.getIndividual());
			}
			String corefClass = rule.getCoreferences().getCorefClass(concept.getId());
			if(corefClass != null)
			{
				// The class name is prefixed with the rule id so classes of different rules do not
				// merge: rule "r1" with class "c2" gives "r1c2".
				concept_elem.setAttribute("coreferenceClass", rule.getId()+corefClass);
			}

			Point p = concept.getPosition();
			if(p.x >= 0 && p.y >= 0)
			{
				concept_elem.setAttribute("x", ""+p.x);
				concept_elem.setAttribute("y", ""+p.y);
			}

			Iterator<CGraph> itng = concept.iteratorNestedGraphs();
			while(itng.hasNext())
			{
				CGraph ng = itng.next();
				Element nesting_elem = addElement(concept_elem, "nesting");
				nesting_elem.setAttribute("nestGraph", ng.getId());

				String[] gtypes = ng.getType();
				if(gtypes.length == 1)
					nesting_elem.setAttribute("idType", gtypes[0]);
				else
				{
					for (String gtype : gtypes) {
						addElement(nesting_elem, "type").setAttribute("id", gtype);

					}
				}
			}
		}

		Iterator<Relation> itr = rule.iteratorRelation();
		while(itr.hasNext())
		{
			Relation relation = itr.next();
			Element relation_elem;
			if(relation.isConclusion())
			{
				relation_elem = addElement(conc_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
			}
			else
			{
				relation_elem = addElement(hypt_elem, "relation");
				relation_elem.setAttribute("id", relation.getId());
			}
			String[] types = relation.getType();
			if(types.length != 1)
			{
				for (String type : types) {
					addElement(relation_elem, "type").setAttribute("id", type);

				}
			}
			else
				relation_elem.setAttribute("idType", types[0]);

			Point p = relation.getPosition();
			if(p.x >= 0 && p.y >= 0)
			{
				relation_elem.setAttribute("x", ""+p.x);
				relation_elem.setAttribute("y", ""+p.y);
			}
		}

		Iterator<CREdge> ite = rule.iteratorEdge();
		while(ite.hasNext())
		{
			CREdge edge = ite.next();
			CgObject c = null;
			CgObject r = null;

			// The edge may go either from concept to relation or from relation to concept
			c = rule.getConcept(edge.getSource());
			if(c == null)
			{
				r = rule.getRelation(edge.getSource());
				c = rule.getConcept(edge.getTarget());
			}
			else
				r = rule.getRelation(edge.getTarget());

			// An edge is kept only when both ends sit on the same side of the rule. It goes under
			// "conc" when the concept is a conclusion and under "hypt" otherwise. An edge linking
			// a hypothesis object to a conclusion object is not written.
			if(r != null && c != null && ((Relation)r).isConclusion() == ((Concept)c).isConclusion())
			{
				Element el = (((Concept)c).isConclusion() ? conc_elem : hypt_elem);
				Element elem = addElement(el, "edge");
				elem.setAttribute("label", ""+edge.getNumOrder());
				elem.setAttribute("rid", r.getId());
				elem.setAttribute("cid", c.getId());
			}
		}

		return rule_elem;
	}

	/**
	 * Create a dom Element like a CoGXML one
	 * @param doc 
	 * @param graph 
	 * @param rootGraph 
	 * @return the element
	 */
	public static Element createGraphElement(Document doc, CGraph graph, CGraph rootGraph) {
		return createGraphElement(doc, graph, rootGraph, false, true);
	}
	
	/**
	 * Create a dom Element like a CoGXML one
	 * @param doc 
	 * @param graph 
	 * @param rootGraph 
	 * @param for_cogitant 
	 * @param savePosition the savePosition
	 * @return the element
	 */
	protected static Element createGraphElement(Document doc, CGraph graph, CGraph rootGraph, boolean for_cogitant, boolean savePosition)
	{
		Element graph_elem = doc.createElement("graph");
		/*
		 * Save graph ID
		 */
		graph_elem.setAttribute("id", graph.getId());
		/* Save nature of graph
		 */
		String nat = graph.getNature();
		if(nat != null)
			graph_elem.setAttribute("nature", nat);
		/*
		 * Save graph set attribute
		 */
		String set = graph.getSet();
		if(set != null)
			graph_elem.setAttribute("set", set);
		/*
		 * Save graph label
		 */
		String label = graph.getName();
		if(label != null)
			graph_elem.setAttribute("label", label);
		/*
		 * Save pointer and pointerType to prototype graph
		 */
		if(nat != null && nat.equals("prototypic")) {
			String proto = graph.getPointer();
			if(proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerType", graph.getPointerType());
			}
		}
		/*
		 * Save pointer to pattern
		 */
		if(nat != null && nat.equals("pattern")) {
			// For pattern graphs, the "pattern" attribute is taken from the pointer type.
			String pattern = graph.getPointerType();
			if(pattern != null) {
				graph_elem.setAttribute("pattern", pattern);
			}
		}
		/*
		 * Save pointer to individual and marker
		 */
		if(nat != null && nat.equals("individual")) {
			String proto = graph.getPointer();
			if(proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerMarker", graph.getPointerMarker());
			}
		}

		// Save each object concept in graph
		Iterator<Concept> itc = graph.iteratorConcept();
		while(itc.hasNext()) {

			Concept concept = itc.next();
			//Create concept element
			Element concept_elem = addElement(graph_elem, "concept");
			//Set concept id attribute
			concept_elem.setAttribute("id", concept.getId());
			String[] ctypes = concept.getType();
			// Exactly one type is written as the "idType" attribute. Zero or several types become
			// child "type" elements, so an empty type array leaves neither attribute nor child.
			if(ctypes.length != 1) {
				//Concept element has various concept type identifiers as child elements
				for (String type : ctypes) {
				addElement(concept_elem, "type").setAttribute("id", type);
				}
			} else
				//Concept element has a single concept_type like attribute
				concept_elem.setAttribute("idType", ctypes[0]);
			if(!concept.isGeneric()){
				concept_elem.setAttribute("referent", "individual");
				concept_elem.setAttribute("idMarker", concept.getIndividual());
			}
			//Add coreferenceClass element
			String corefClass = rootGraph.getCoreferences().getCorefClass(concept.getId());
			if(corefClass != null)
				//Add root graph id and coreferenceclass
				concept_elem.setAttribute("coreferenceClass", rootGraph.getId()+corefClass);

			Point p = concept.getPosition();
			// A negative coordinate marks an object with no drawing. Position is written only when
			// both x and y are zero or above.
			if(savePosition && !for_cogitant && p.x >= 0 && p.y >= 0) {
				/*
				 * If the drawing does not exist should not be added 
				 * Save concept position coordinates like element attributes
				 */
				concept_elem.setAttribute("x", ""+p.x);
				concept_elem.setAttribute("y", ""+p.y);
			}
			// Save each child graph object append on concept in graph
			Iterator<CGraph> itng = concept.iteratorNestedGraphs();
			while(itng.hasNext()) {
				CGraph ng = itng.next();
				// Each nested graph is referenced by id only. Its contents are written as a
				// separate "graph" element by the caller's deep-first walk.
				Element nesting_elem = addElement(concept_elem, "nesting");
				nesting_elem.setAttribute("nestGraph", ng.getId());
				/*
				  Set nesting graph type
				 */
				String[] gtypes = ng.getType();
				if(gtypes.length == 1)
					//if a has unique id like nesting type
					nesting_elem.setAttribute("idType", gtypes[0]);
				else {
					//Add a element type like "type" with a nesting type id
					for (String gtype : gtypes) {
						addElement(nesting_elem, "type").setAttribute("id", gtype);
					}
				}
			}
		}
		//Save each object relation in graph
		Iterator<Relation> itr = graph.iteratorRelation();
		while(itr.hasNext()) {
			Relation relation = itr.next();
			Element relation_elem = addElement(graph_elem, "relation");
			relation_elem.setAttribute("id", relation.getId());
			String[] types = relation.getType();
			if(types.length != 1) {
				for (String type : types) {
					addElement(relation_elem, "type").setAttribute("id", type);
				}
			} else
				relation_elem.setAttribute("idType", types[0]);

			Point p = relation.getPosition();
			if(savePosition && !for_cogitant && p.x >= 0 && p.y >= 0) {
				relation_elem.setAttribute("x", ""+p.x);
				relation_elem.setAttribute("y", ""+p.y);
			}
		}

		Iterator<CREdge> ite = graph.iteratorEdge();
		while(ite.hasNext()) {
			CREdge edge = ite.next();
			CgObject c;
			CgObject r = null;
			c = graph.getConcept(edge.getSource());
			if(c == null) {
				r = graph.getRelation(edge.getSource());
				c = graph.getConcept(edge.getTarget());
			} else 
				r = graph.getRelation(edge.getTarget());
			// An edge is written only when both ends resolve in this graph and share the same
			// conclusion flag. The numeric order becomes the "label" text, e.g. 2 gives "2".
			if(r != null && c != null && ((Relation)r).isConclusion() == ((Concept)c).isConclusion()) {
				Element elem = addElement(graph_elem, "edge");
				elem.setAttribute("label", ""+edge.getNumOrder());
				elem.setAttribute("rid", r.getId());
				elem.setAttribute("cid", c.getId());
			}
		}
		return graph_elem;
	}
}
