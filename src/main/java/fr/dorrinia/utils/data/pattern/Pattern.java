package fr.dorrinia.utils.data.pattern;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * A pattern file of the storage, read by Castor.
 */
public class Pattern {
	public static Object unmarshal(Reader reader) throws MarshalException, ValidationException {
		return Unmarshaller.unmarshal(Pattern.class, reader);
	}
}
