package torrevel.impl;

import org.eclipse.emf.ecore.EClass;

import torrevel.Descriptor;
import torrevel.TorrevelPackage;

/**
 * An implementation of the model object '<em><b>Descriptor</b></em>'.
 */
public abstract class DescriptorImpl extends EntityImpl implements Descriptor {
	protected DescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TorrevelPackage.Literals.DESCRIPTOR;
	}

} //DescriptorImpl
