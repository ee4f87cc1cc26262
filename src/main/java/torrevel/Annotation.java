package torrevel;

import org.eclipse.emf.ecore.EObject;

/**
 * Represents an annotation.
 */
public interface Annotation extends EObject {
	/**
	 * Returns the attribute name.
	 *
	 * @return the attribute name.
	 */
	String getName();
	
	/**
	 * Sets the value of the '{@link torrevel.Annotation#getName <em>Name</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 */
	void setName(String value);
	
	/**
	 * Returns the attribute value.
	 *
	 * @return the attribute value.
	 */
	String getValue();
	
	/**
	 * Sets the value of the '{@link torrevel.Annotation#getValue <em>Value</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Value</em>' attribute.
	 * @see #getValue()
	 */
	void setValue(String value);
}
