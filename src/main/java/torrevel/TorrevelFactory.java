package torrevel;

import org.eclipse.emf.ecore.EFactory;

import torrevel.impl.TorrevelFactoryImpl;

/**
 * The <b>Factory</b> for Torrevel model.
 */
public interface TorrevelFactory extends EFactory {
	/**
	 * Shared factory, set up by TorrevelFactoryImpl.init() on first use; only the types listed
	 * below have create methods here.
	 */
	TorrevelFactory eINSTANCE = TorrevelFactoryImpl.init();
	
	Annotation createAnnotation();
	Segment createSegment();
	TemporalStructure createTemporalStructure();
	Collection createCollection();
	DynamicConstraint createDynamicConstraint();
	OverlapConstraint createOverlapConstraint();
	GapConstraint createGapConstraint();
	Description createDescription();
	StillRegion createStillRegion();
	SpatialStructure createSpatialStructure();
	
	TorrevelPackage getTorrevelPackage();
}
