package fr.dorrinia.utils.data.repository;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;

/**
 * An index of the storage: an ordered list of mappings, read and written as XML by Castor.
 */
public abstract class MappingList {
	private List<Mapping> mappings = new ArrayList<Mapping>();

	public void addMapping(Mapping mapping) {
		mappings.add(mapping);
	}

	public Mapping getMapping(int index) {
		return mappings.get(index);
	}

	public Mapping[] getMapping() {
		return mappings.toArray(new Mapping[mappings.size()]);
	}

	public int getMappingCount() {
		return mappings.size();
	}

	/**
	 * Writes the list as XML through a JAXP serializer, which needs no access to internal classes
	 * of the JDK, and flushes the writer: callers hand in a FileWriter that they do not close.
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		try {
			TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
			handler.setResult(new StreamResult(out));
			// Castor finds the classes it writes through this class's loader (under OSGi, the
			// program's bundle, which Castor's own bundle cannot see).
			XMLContext context = new XMLContext();
			context.setClassLoader(MappingList.class.getClassLoader());
			Marshaller marshaller = context.createMarshaller();
			marshaller.setContentHandler(handler);
			marshaller.marshal(this);
			out.flush();
		} catch (TransformerConfigurationException | IOException e) {
			throw new MarshalException(e);
		}
	}
}
