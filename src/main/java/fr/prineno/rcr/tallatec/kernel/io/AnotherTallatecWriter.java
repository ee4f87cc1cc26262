package fr.prineno.rcr.tallatec.kernel.io;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds and writes the XML files of TallaTec as DOM documents; the elements of graphs are those
 * of the CoGXML writer of TallaTec.
 */
public class AnotherTallatecWriter
{
	/** a new empty document */
	public static Document createDomDocument()
	{
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** adds a new element of this name as the last child of parent, and returns it */
	public static Element addElement(Element parent, String name)
	{
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}

	/** writes the document, indented, in UTF-8, then closes the stream */
	public static void writeDocument(Document doc, OutputStream out) throws Exception
	{
		try {
			transform(doc, new StreamResult(out));
		} finally {
			out.close();
		}
	}

	/** writes the document, indented, then closes the writer */
	public static void writeDocument(Document doc, Writer out) throws Exception
	{
		try {
			transform(doc, new StreamResult(out));
		} finally {
			out.close();
		}
	}

	protected static void transform(Document doc, Result result) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), result);
	}

	/** the CoGXML element of a graph of the document, with the coreferences of its root graph */
	public static Element createGraphElement(Document doc, CGObject graph, CGObject rootGraph)
	{
		return (Element) doc.importNode(toDOM(CoGXMLWriter.createGraphElement(graph, rootGraph)), true);
	}

	/** adds to root the CoGXML elements of the graphs and rules of the graph set */
	public static void createGraphSetElements(Document doc, Element root, CGObject graphSet)
	{
		org.dom4j.Element elements = DocumentHelper.createElement("cogxml");
		CoGXMLWriter.createGraphSetElements(elements, graphSet);
		for (Object element : elements.elements())
			root.appendChild(doc.importNode(toDOM((org.dom4j.Element) element), true));
	}

	/** writes the locale markers, graphs and rules of the graph set in a CoGXML file */
	public static void writeGraphSet(File file, CGObject graphSet, String lang) throws Exception
	{
		CoGXMLWriter.instance().writeGraphSet(file, graphSet);
	}

	/** the vocabulary alone, in CoGXML, as the Cogitant binding loads it when for_cogitant is true */
	public static void writeVocabulary(Writer out, CGObject vocabulary, boolean for_cogitant, String lang) throws Exception
	{
		CoGXMLWriter.instance().writeVocabulary(out, vocabulary, for_cogitant);
	}

	/** the graphs and rules of the graph set, in CoGXML */
	public static void writeGraphSet(Writer out, CGObject graphSet, boolean for_cogitant, String lang) throws Exception
	{
		CoGXMLWriter.instance().writeGraphSet(out, graphSet, for_cogitant);
	}

	/** one root graph, in CoGXML */
	public static void writeGraph(Writer out, CGObject graph, boolean for_cogitant) throws Exception
	{
		CoGXMLWriter.instance().writeGraph(out, graph, for_cogitant);
	}

	/** one rule, in CoGXML */
	public static void writeRule(Writer out, CGObject rule) throws Exception
	{
		org.dom4j.Document doc = DocumentHelper.createDocument();
		doc.addElement("cogxml").add(CoGXMLWriter.createRuleElement(rule));
		new XMLWriter(out, OutputFormat.createPrettyPrint()).write(doc);
	}

	/** a dom4j element as the root of a DOM document of its own */
	protected static Element toDOM(org.dom4j.Element element)
	{
		try {
			return new DOMWriter().write(DocumentHelper.createDocument(element.createCopy())).getDocumentElement();
		} catch (DocumentException e) {
			throw new IllegalStateException(e);
		}
	}
}
