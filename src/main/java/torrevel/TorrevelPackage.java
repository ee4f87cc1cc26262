/*
 * Declares the metadata contract for the model: classifier IDs, per-class feature IDs, the
 * package's name, namespace URI and prefix, and accessors for the EClass, EAttribute and
 * EReference objects that describe each type. The shared instance comes from
 * TorrevelPackageImpl.init(), and the nested Literals interface reads every meta-object back
 * through that instance. Feature IDs follow one scheme: a subtype keeps its supertype's IDs and
 * numbers its own features from the supertype's feature count upward. All int constants here are
 * compile-time constants, so Java copies their values into compiled callers, and a renumbering
 * only takes effect in code that is recompiled.
 */
package torrevel;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import torrevel.impl.TorrevelPackageImpl;

/**
 * The <b>Package</b> for Torrevel model.
 */
public interface TorrevelPackage extends EPackage {
  	/**
  	 * Name, namespace URI and prefix for Torrevel metamodel.
  	 */
	String eNAME = "torrevel";
	/**
	 * EMF registries and serialized model files identify the package by this namespace URI, so
	 * changing it stops existing documents from resolving to this package.
	 */
	String eNS_URI = "http://torrevel";
	String eNS_PREFIX = "torrevel";

	/**
	 * The package instance.
	 */
	TorrevelPackage eINSTANCE = TorrevelPackageImpl.init();
	
	/*
	 * Classifiers defined for Torrevel metamodel.
	 */
	int ANNOTABLE = 0;
		/**
		 * Feature IDs are zero-based within each classifier, and every type that descends from
		 * Annotable here keeps annotations at 0.
		 */
		int ANNOTABLE__ANNOTATIONS	= 0;
	int ANNOTABLE_FEATURE_COUNT = 1;

	/**
	 * Entity keeps the inherited annotations ID 0 and adds constraints at 1 and id at 2, so its
	 * count is 3; Structure and Descriptor copy all three values unchanged.
	 */
	int ENTITY = 1;
		int ENTITY__ANNOTATIONS  = ANNOTABLE__ANNOTATIONS;
		int ENTITY__CONSTRAINTS  = 1;
		int ENTITY__ID			 = 2;
	int ENTITY_FEATURE_COUNT = 3;

	int ANNOTATION = 2;
		int ANNOTATION__NAME  = 0;
		int ANNOTATION__VALUE = 1;
	int ANNOTATION_FEATURE_COUNT = 2;

	int STRUCTURE = 3;
		int STRUCTURE__ANNOTATIONS  = ENTITY__ANNOTATIONS;
		int STRUCTURE__CONSTRAINTS  = ENTITY__CONSTRAINTS;
		int STRUCTURE__ID			= ENTITY__ID;
	int STRUCTURE_FEATURE_COUNT = ENTITY_FEATURE_COUNT;

	/**
	 * Classifier IDs do not follow declaration order: Descriptor is declared among the low numbers
	 * but takes 15. Code that maps IDs to classes must use these constants, never the position of
	 * a declaration.
	 */
	int DESCRIPTOR = 15;
		int DESCRIPTOR__ANNOTATIONS = ENTITY__ANNOTATIONS;
		int DESCRIPTOR__CONSTRAINTS = ENTITY__CONSTRAINTS;
		int DESCRIPTOR__ID			= ENTITY__ID;
	int DESCRIPTOR_FEATURE_COUNT = ENTITY_FEATURE_COUNT;

	int SPATIAL_LOCATION = 4;
		int SPATIAL_LOCATION__ANNOTATIONS	 = DESCRIPTOR__ANNOTATIONS;
		int SPATIAL_LOCATION__CONSTRAINTS	 = DESCRIPTOR__CONSTRAINTS;
		int SPATIAL_LOCATION__ID			 = DESCRIPTOR__ID;
		/**
		 * The spatial structure reference is the only new feature, so it takes the next free slot:
		 * Descriptor's count 3 gives ID 3 and a count of 3 + 1 = 4.
		 */
		int SPATIAL_LOCATION__SS			 = 3;
	int SPATIAL_LOCATION_FEATURE_COUNT = DESCRIPTOR_FEATURE_COUNT + 1;

	int TEMPORAL_INTERVAL = 5;
		int TEMPORAL_INTERVAL__ANNOTATIONS	 = DESCRIPTOR__ANNOTATIONS;
		int TEMPORAL_INTERVAL__CONSTRAINTS	 = DESCRIPTOR__CONSTRAINTS;
		int TEMPORAL_INTERVAL__ID			 = DESCRIPTOR__ID;
		/**
		 * Worked numbers: DESCRIPTOR_FEATURE_COUNT is 3, so begin time is 3, end time 4, duration
		 * 5 and TS 6, and the count is 3 + 4 = 7.
		 */
		int TEMPORAL_INTERVAL__BEGIN_TIME	 = 3;
		int TEMPORAL_INTERVAL__END_TIME 	 = 4;
		int TEMPORAL_INTERVAL__DURATION 	 = 5;
		int TEMPORAL_INTERVAL__TS 			 = 6;
	int TEMPORAL_INTERVAL_FEATURE_COUNT = DESCRIPTOR_FEATURE_COUNT + 4;

	int REGION = 6;
		int REGION__ANNOTATIONS	 = SPATIAL_LOCATION__ANNOTATIONS;
		int REGION__CONSTRAINTS	 = SPATIAL_LOCATION__CONSTRAINTS;
		int REGION__ID			 = SPATIAL_LOCATION__ID;
		int REGION__SS			 = SPATIAL_LOCATION__SS;
	int REGION_FEATURE_COUNT = SPATIAL_LOCATION_FEATURE_COUNT;

	int SEGMENT = 7;
		int SEGMENT__ANNOTATIONS  = TEMPORAL_INTERVAL__ANNOTATIONS;
		int SEGMENT__CONSTRAINTS  = TEMPORAL_INTERVAL__CONSTRAINTS;
		int SEGMENT__ID			  = TEMPORAL_INTERVAL__ID;
		/**
		 * Segment adds no features, so each ID repeats its TemporalInterval value and generic code
		 * indexed by feature ID treats both types the same way.
		 */
		int SEGMENT__BEGIN_TIME   = TEMPORAL_INTERVAL__BEGIN_TIME;
		int SEGMENT__END_TIME 	  = TEMPORAL_INTERVAL__END_TIME;
		int SEGMENT__DURATION 	  = TEMPORAL_INTERVAL__DURATION;
		int SEGMENT__TS 		  = TEMPORAL_INTERVAL__TS;
	int SEGMENT_FEATURE_COUNT = TEMPORAL_INTERVAL_FEATURE_COUNT;

	int TEMPORAL_STRUCTURE = 8;
		int TEMPORAL_STRUCTURE__ANNOTATIONS = STRUCTURE__ANNOTATIONS;
		int TEMPORAL_STRUCTURE__CONSTRAINTS = STRUCTURE__CONSTRAINTS;
		int TEMPORAL_STRUCTURE__ID			= STRUCTURE__ID;
		/**
		 * With STRUCTURE_FEATURE_COUNT at 3, intervals sits at 3 and the count is 4. Collection's
		 * elements below follows the same arithmetic.
		 */
		int TEMPORAL_STRUCTURE__INTERVALS   = 3;
	int TEMPORAL_STRUCTURE_FEATURE_COUNT = STRUCTURE_FEATURE_COUNT + 1;

	int COLLECTION = 9;
		int COLLECTION__ANNOTATIONS = STRUCTURE__ANNOTATIONS;
		int COLLECTION__CONSTRAINTS = STRUCTURE__CONSTRAINTS;
		int COLLECTION__ID			= STRUCTURE__ID;
		int COLLECTION__ELEMENTS    = 3;
	int COLLECTION_FEATURE_COUNT = STRUCTURE_FEATURE_COUNT + 1;

	/**
	 * Constraint does not extend Annotable, so its feature numbering restarts at 0: active is 0
	 * and type is 1.
	 */
	int CONSTRAINT = 10;
		int CONSTRAINT__ACTIVE = 0;
		int CONSTRAINT__TYPE   = 1;
	int CONSTRAINT_FEATURE_COUNT = 2;

	int STATIC_CONSTRAINT = 11;
		int STATIC_CONSTRAINT__ACTIVE = CONSTRAINT__ACTIVE;
		int STATIC_CONSTRAINT__TYPE   = CONSTRAINT__TYPE;
	int STATIC_CONSTRAINT_FEATURE_COUNT = CONSTRAINT_FEATURE_COUNT;

	int DYNAMIC_CONSTRAINT = 12;
		int DYNAMIC_CONSTRAINT__ACTIVE = CONSTRAINT__ACTIVE;
		int DYNAMIC_CONSTRAINT__TYPE   = CONSTRAINT__TYPE;
		/**
		 * Body is appended after the two inherited constraint features, giving ID 2 and a count of
		 * 3. The overlap and gap flags below take 2 in the same way.
		 */
		int DYNAMIC_CONSTRAINT__BODY   = 2;
	int DYNAMIC_CONSTRAINT_FEATURE_COUNT = CONSTRAINT_FEATURE_COUNT + 1;

	int OVERLAP_CONSTRAINT = 13;
		int OVERLAP_CONSTRAINT__ACTIVE	 = STATIC_CONSTRAINT__ACTIVE;
		int OVERLAP_CONSTRAINT__TYPE	 = STATIC_CONSTRAINT__TYPE;
		int OVERLAP_CONSTRAINT__OVERLAP  = 2;
	int OVERLAP_CONSTRAINT_FEATURE_COUNT = STATIC_CONSTRAINT_FEATURE_COUNT + 1;

	int GAP_CONSTRAINT = 14;
		int GAP_CONSTRAINT__ACTIVE = STATIC_CONSTRAINT__ACTIVE;
		int GAP_CONSTRAINT__TYPE   = STATIC_CONSTRAINT__TYPE;
		int GAP_CONSTRAINT__GAP   = 2;
	int GAP_CONSTRAINT_FEATURE_COUNT = STATIC_CONSTRAINT_FEATURE_COUNT + 1;

	int DESCRIPTION = 16;
		int DESCRIPTION__ANNOTATIONS = ANNOTABLE__ANNOTATIONS;
		/**
		 * Description extends Annotable directly, not Entity, so it has no constraints or id
		 * slots: entities follows annotations at 1 + 0 = 1, and the count is 2.
		 */
		int DESCRIPTION__ENTITIES    = ANNOTABLE_FEATURE_COUNT + 0;
	int DESCRIPTION_FEATURE_COUNT = ANNOTABLE_FEATURE_COUNT + 1;

	int STILL_REGION = 17;
		int STILL_REGION__ANNOTATIONS = REGION__ANNOTATIONS;
		int STILL_REGION__CONSTRAINTS = REGION__CONSTRAINTS;
		int STILL_REGION__ID 		  = REGION__ID;
		int STILL_REGION__SS 		  = REGION__SS;
		/**
		 * REGION_FEATURE_COUNT equals SPATIAL_LOCATION_FEATURE_COUNT, which is 3 + 1 = 4. The four
		 * geometry attributes therefore take 4 to 7, and the count is 4 + 4 = 8.
		 */
		int STILL_REGION__X 		  = 4;
		int STILL_REGION__Y 		  = 5;
		int STILL_REGION__WIDTH 	  = 6;
		int STILL_REGION__HEIGH 	  = 7;
	int STILL_REGION_FEATURE_COUNT = REGION_FEATURE_COUNT + 4;

	int SPATIAL_STRUCTURE = 18;
		int SPATIAL_STRUCTURE__ANNOTATIONS = ANNOTABLE__ANNOTATIONS;
		int SPATIAL_STRUCTURE__CONSTRAINTS = ENTITY__CONSTRAINTS;
		int SPATIAL_STRUCTURE__ID		  = ENTITY__ID;
		/**
		 * This block counts from ANNOTABLE_FEATURE_COUNT instead of the structure count: locations
		 * is 1 + 2 = 3 and the count is 1 + 3 = 4, the same numbers TemporalStructure and
		 * Collection get from STRUCTURE_FEATURE_COUNT.
		 */
		int SPATIAL_STRUCTURE__LOCATIONS   = ANNOTABLE_FEATURE_COUNT + 2;
	int SPATIAL_STRUCTURE_FEATURE_COUNT = ANNOTABLE_FEATURE_COUNT + 3;

	/**
	 * The annotation silences the compiler warnings raised because each Literals field shares its
	 * name with an int constant in the enclosing interface.
	 */
	@SuppressWarnings("hiding")
	interface Literals {
		/**
		 * The JVM fills these fields when Literals is first initialized, and each one calls
		 * through eINSTANCE, so the package must already be fully built by
		 * TorrevelPackageImpl.init() by then.
		 */
		EClass ANNOTABLE = TorrevelPackage.eINSTANCE.getAnnotable();
		EReference ANNOTABLE__ANNOTATIONS = TorrevelPackage.eINSTANCE.getAnnotable_Annotations();
		
		EClass ENTITY = TorrevelPackage.eINSTANCE.getEntity();
		EReference ENTITY__CONSTRAINTS = TorrevelPackage.eINSTANCE.getEntity_Constraints();
		EAttribute ENTITY__ID = TorrevelPackage.eINSTANCE.getEntity_Id();
		
		EClass ANNOTATION = TorrevelPackage.eINSTANCE.getAnnotation();
		EAttribute ANNOTATION__NAME = TorrevelPackage.eINSTANCE.getAnnotation_Name();
		EAttribute ANNOTATION__VALUE = TorrevelPackage.eINSTANCE.getAnnotation_Value();
		
		EClass STRUCTURE = TorrevelPackage.eINSTANCE.getStructure();

		/**
		 * Structure, Region, Segment, StaticConstraint and Descriptor get only an EClass literal
		 * here because they declare no features of their own.
		 */
		EClass SPATIAL_LOCATION = TorrevelPackage.eINSTANCE.getSpatialLocation();
		EReference SPATIAL_LOCATION__SS = TorrevelPackage.eINSTANCE.getSpatialLocation_SS();

		EClass TEMPORAL_INTERVAL = TorrevelPackage.eINSTANCE.getTemporalInterval();
		EAttribute TEMPORAL_INTERVAL__BEGIN_TIME = TorrevelPackage.eINSTANCE.getTemporalInterval_BeginTime();
		EAttribute TEMPORAL_INTERVAL__END_TIME = TorrevelPackage.eINSTANCE.getTemporalInterval_EndTime();
		EAttribute TEMPORAL_INTERVAL__DURATION = TorrevelPackage.eINSTANCE.getTemporalInterval_Duration();
		EReference TEMPORAL_INTERVAL__TS = TorrevelPackage.eINSTANCE.getTemporalInterval_TS();

		EClass REGION = TorrevelPackage.eINSTANCE.getRegion();

		EClass SEGMENT = TorrevelPackage.eINSTANCE.getSegment();

		EClass TEMPORAL_STRUCTURE = TorrevelPackage.eINSTANCE.getTemporalStructure();
		EReference TEMPORAL_STRUCTURE__INTERVALS = TorrevelPackage.eINSTANCE.getTemporalStructure_Intervals();
		
		EClass COLLECTION = TorrevelPackage.eINSTANCE.getCollection();
		EReference COLLECTION__ELEMENTS = TorrevelPackage.eINSTANCE.getCollection_Elements();
		
		EClass CONSTRAINT = TorrevelPackage.eINSTANCE.getConstraint();
		EAttribute CONSTRAINT__ACTIVE = TorrevelPackage.eINSTANCE.getConstraint_Active();
		EAttribute CONSTRAINT__TYPE   = TorrevelPackage.eINSTANCE.getConstraint_Type();

		EClass STATIC_CONSTRAINT = TorrevelPackage.eINSTANCE.getStaticConstraint();
		
		EClass DYNAMIC_CONSTRAINT = TorrevelPackage.eINSTANCE.getDynamicConstraint();
		EAttribute DYNAMIC_CONSTRAINT__BODY = TorrevelPackage.eINSTANCE.getDynamicConstraint_Body();
		
		EClass OVERLAP_CONSTRAINT = TorrevelPackage.eINSTANCE.getOverlapConstraint();
		EAttribute OVERLAP_CONSTRAINT__OVERLAP = TorrevelPackage.eINSTANCE.getOverlapConstraint_Overlap();
		
		EClass GAP_CONSTRAINT = TorrevelPackage.eINSTANCE.getGapConstraint();
		EAttribute GAP_CONSTRAINT__GAP = TorrevelPackage.eINSTANCE.getGapConstraint_Gap();

		EClass DESCRIPTOR = TorrevelPackage.eINSTANCE.getDescriptor();

		EClass DESCRIPTION = TorrevelPackage.eINSTANCE.getDescription();
		EReference DESCRIPTION__ENTITIES = TorrevelPackage.eINSTANCE.getDescription_Entities();
		
		EClass STILL_REGION = TorrevelPackage.eINSTANCE.getStillRegion();
		EAttribute STILL_REGION__X = TorrevelPackage.eINSTANCE.getStillRegion_X();
		EAttribute STILL_REGION__Y = TorrevelPackage.eINSTANCE.getStillRegion_Y();
		EAttribute STILL_REGION__WIDTH = TorrevelPackage.eINSTANCE.getStillRegion_Width();
		EAttribute STILL_REGION__HEIGH = TorrevelPackage.eINSTANCE.getStillRegion_Heigh();
		
		EClass SPATIAL_STRUCTURE = TorrevelPackage.eINSTANCE.getSpatialStructure();
		EReference SPATIAL_STRUCTURE__LOCATIONS = TorrevelPackage.eINSTANCE.getSpatialStructure_Locations();
	}

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Annotable <em>Annotable</em>}'.
	 */
	EClass getAnnotable();
	/**
	 * Each feature getter below returns the object that a matching Literals field also holds, so
	 * callers may use either form.
	 */
	EReference getAnnotable_Annotations();
	
	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Entity <em>Entity</em>}'.
	 */
	EClass getEntity();
	EReference getEntity_Constraints();
	EAttribute getEntity_Id();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Annotation <em>Annotation</em>}'.
	 */
	EClass getAnnotation();
	EAttribute getAnnotation_Name();
	EAttribute getAnnotation_Value();
	
	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Structure <em>Structure</em>}'.
	 */
	EClass getStructure();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.SpatialLocation <em>SpatialLocation</em>}'.
	 */
	EClass getSpatialLocation();
	/**
	 * The SS reference of a spatial location points to its containing spatial structure.
	 * getTemporalInterval_TS plays the same part for temporal intervals.
	 */
	EReference getSpatialLocation_SS();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.TemporalInterval <em>TemporalInterval</em>}'.
	 */
	EClass getTemporalInterval();
	EAttribute getTemporalInterval_BeginTime();
	EAttribute getTemporalInterval_EndTime();
	EAttribute getTemporalInterval_Duration();
	EReference getTemporalInterval_TS();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Region <em>Region</em>}'.
	 */
	EClass getRegion();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Segment <em>Segment</em>}'.
	 */
	EClass getSegment();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.TemporalStructure <em>TemporalStructure</em>}'.
	 */
	EClass getTemporalStructure();
	/**
	 * The intervals reference is the feature behind TemporalStructure.getIntervals(), whose
	 * entries the temporal structure also indexes by id and by begin time.
	 */
	EReference getTemporalStructure_Intervals();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Collection <em>Collection</em>}'.
	 */
	EClass getCollection();
	EReference getCollection_Elements();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Constraint <em>Constraint</em>}'.
	 */
	EClass getConstraint();
	EAttribute getConstraint_Active();
	EAttribute getConstraint_Type();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.StaticConstraint <em>StaticConstraint</em>}'.
	 */
	EClass getStaticConstraint();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.DynamicConstraint <em>DynamicConstraint</em>}'.
	 */
	EClass getDynamicConstraint();
	/**
	 * Body is the only feature that DynamicConstraint adds to the two it inherits from Constraint.
	 */
	EAttribute getDynamicConstraint_Body();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.OverlapConstraint <em>OverlapConstraint</em>}'.
	 */
	EClass getOverlapConstraint();
	EAttribute getOverlapConstraint_Overlap();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.GapConstraint <em>GapConstraint</em>}'.
	 */
	EClass getGapConstraint();
	EAttribute getGapConstraint_Gap();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Descriptor <em>Descriptor</em>}'.
	 */
	EClass getDescriptor();

	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.Description <em>Description</em>}'.
	 */
	EClass getDescription();
	/**
	 * Entities is the single feature Description adds to Annotable, and it holds the entities that
	 * make up the described world element.
	 */
	EReference getDescription_Entities();
	
	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.StillRegion <em>StillRegion</em>}'.
	 */
	EClass getStillRegion();
	/**
	 * These four attributes hold the upper-left corner and size of a still region. They are
	 * numbered after the inherited SS reference.
	 */
	EAttribute getStillRegion_X();
	EAttribute getStillRegion_Y();
	EAttribute getStillRegion_Width();
	EAttribute getStillRegion_Heigh();
	
	/**
	 * Returns the <b>EClass</b> for '{@link torrevel.SpatialStructure <em>SpatialStructure</em>}'.
	 */
	EClass getSpatialStructure();
	/**
	 * Locations is the list that SpatialStructure.getLocations() returns. The id-keyed still
	 * region map is kept apart from it by the add, remove and update methods of that interface.
	 */
	EReference getSpatialStructure_Locations();
	
	/**
	 * Returns the factory.
	 */
	TorrevelFactory getTorrevelFactory();
}
