package fr.dorrinia.utils.data.repository;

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
	 * Writes the list as XML through the JDK's own serializer, which needs no access to internal
	 * classes of the JDK.
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		try {
			TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
			handler.setResult(new StreamResult(out));
			new Marshaller(handler).marshal(this);
		} catch (TransformerConfigurationException e) {
			throw new MarshalException(e);
		}
	}
}
