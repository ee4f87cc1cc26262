package torrevel.impl;

import org.eclipse.emf.ecore.EClass;

import torrevel.Region;
import torrevel.TorrevelPackage;

/**
 * An implementation of the model object '<em><b>Region</b></em>'.
 */
public abstract class RegionImpl extends SpatialLocationImpl implements Region {
	protected RegionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TorrevelPackage.Literals.REGION;
	}

} //RegionImpl
