package fr.dorrinia.utils.data.workspace;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * A workspace file of the storage, read by Castor.
 */
public class Workspace {
	public static Object unmarshal(Reader reader) throws MarshalException, ValidationException {
		return Unmarshaller.unmarshal(Workspace.class, reader);
	}
}
