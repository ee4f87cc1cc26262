package torrevel.impl;

import org.eclipse.emf.ecore.EClass;

import torrevel.TorrevelPackage;
import torrevel.StaticConstraint;

/**
 * An implementation of the model object '<em><b>Static Constraint</b></em>'.
 */
public abstract class StaticConstraintImpl extends ConstraintImpl implements StaticConstraint {
	protected StaticConstraintImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Abstract; only ties the class to its STATIC_CONSTRAINT meta-class for reflective access.
		return TorrevelPackage.Literals.STATIC_CONSTRAINT;
	}

} //StaticConstraintImpl
