package torrevel.impl;

import org.eclipse.emf.ecore.EClass;

import torrevel.TorrevelPackage;
import torrevel.Structure;

/**
 * An implementation of the model object '<em><b>Structure</b></em>'.
 */
public abstract class StructureImpl extends EntityImpl implements Structure {
	protected StructureImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Abstract; only names the STRUCTURE meta-class used by reflective access.
		return TorrevelPackage.Literals.STRUCTURE;
	}

} //StructureImpl
