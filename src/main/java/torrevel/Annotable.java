package torrevel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Represents what can have annotations.
 */
public interface Annotable extends EObject {
	/**
	 * Returns the list of annotations for this object.
	 *
	 * @return the list of annotations for this object.
	 */
	EList getAnnotations();
	
	/**
	 * Returns the value for this object of the annotation given by <code>name</code>.
	 * 
	 * @param name the name of the annotation whose value is wanted.
	 * @return the value for this object of the annotation given by <code>name</code>.
	 */
	String getAnnotation(String name);
	
	/**
	 * Updates the annotation given by <code>name</code> with the value <code>newValue</code>.
	 * 
	 * @param name the name of the annotation whose value has to be updated.
	 * @param newValue the new value of the annotation.
	 */
	void updateAnnotation(String name, String newValue);
	
	/**
	 * Returns the annotation given by <code>name</code> if it exists.
	 * 
	 * @param name the name of the searched annotation.
	 * @return the annotation given by <code>name</code>.
	 */
	Annotation getAnnotationObject(String name);
}
