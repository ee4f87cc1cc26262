package fr.prineno.rcr.tallatec.kernel.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads the XML files of TallaTec into DOM documents.
 */
public class AnotherTallatecReader
{
	/**
	 * A missing file throws FileNotFoundException.
	 */
	public static Document read(File file) throws Exception
	{
		InputStream in = new FileInputStream(file);
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, file.toURI().toString());
		} finally {
			in.close();
		}
	}

	public static Document read(URL url) throws Exception
	{
		InputStream in = url.openStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, url.toString());
		} finally {
			in.close();
		}
	}
}
