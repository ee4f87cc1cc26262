package fr.prineno.rcr.tallatec.kernel.io;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads the XML files of TallaTec into DOM documents, and builds the graphs of a CoGXML document
 * through the CoGXML reader of TallaTec.
 */
public class AnotherTallatecReader
{
	/**
	 * A builder that neither resolves external entities nor loads an external DTD.
	 */
	private static DocumentBuilder newDocumentBuilder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}

	/**
	 * A missing file throws FileNotFoundException.
	 */
	public static Document read(File file) throws Exception
	{
		InputStream in = new FileInputStream(file);
		try {
			return newDocumentBuilder().parse(in, file.toURI().toString());
		} finally {
			in.close();
		}
	}

	public static Document read(URL url) throws Exception
	{
		InputStream in = url.openStream();
		try {
			return newDocumentBuilder().parse(in, url.toString());
		} finally {
			in.close();
		}
	}

	public static Document read(InputSource in) throws Exception
	{
		return newDocumentBuilder().parse(in);
	}

	/**
	 * The graph set of a CoGXML document, its graphs typed by the vocabulary. The locale markers
	 * stand in the conformity element of the document or in that of an added support (support
	 * add="true"), as the projects write them. A graph without nature is a fact, the nature asked
	 * here ("fact" or null); the labels are in the language of the profile, as the reader reads them.
	 */
	public static CGObject buildGraphSet(Document doc, CGObject voc, String lang, String graphNature) throws Exception
	{
		return load(doc).createGraphSet(voc);
	}

	/** adds the rules of the document to the graph set built from it */
	public static void buildRules(Document doc, CGObject voc, CGObject graphSet) throws Exception
	{
		load(doc).createRules(voc, graphSet);
	}

	/** the CoGXML reader loaded with the document */
	protected static CoGXMLReader load(Document doc)
	{
		org.dom4j.Document document = new DOMReader().read(doc);
		org.dom4j.Element root = document.getRootElement();
		org.dom4j.Element support = root.element("support");
		if (root.element("conformity") == null && support != null && support.element("conformity") != null)
			root.add(support.element("conformity").createCopy());
		CoGXMLReader reader = CoGXMLReader.instance();
		reader.load(document);
		return reader;
	}
}
