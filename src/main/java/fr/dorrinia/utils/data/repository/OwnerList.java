/*
 * Reads an OwnerList from the XML in reader through Castor, returned as Object; storage, lookup
 * and writing are inherited from MappingList.
 */
package fr.dorrinia.utils.data.repository;

import java.io.Reader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class OwnerList extends MappingList {

	public static Object unmarshal(Reader reader) throws MarshalException, ValidationException {
		return Unmarshaller.unmarshal(OwnerList.class, reader);
	}
}
