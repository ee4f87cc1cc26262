/*
 * Holds the torrevel metamodel: nineteen classes numbered 0 to 18, with their attributes,
 * references, supertype links and containment. init reuses a registered instance or creates one,
 * runs the create and initialize passes, and then freezes the result. Each feature accessor reads
 * its class's own feature list by position, so it depends on the order of the create calls in
 * createPackageContents. A static flag keeps init from building twice, and two instance flags keep
 * each pass from running twice.
 */
package torrevel.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import torrevel.Annotable;
import torrevel.Annotation;
import torrevel.Collection;
import torrevel.Constraint;
import torrevel.Description;
import torrevel.Descriptor;
import torrevel.DynamicConstraint;
import torrevel.Entity;
import torrevel.GapConstraint;
import torrevel.OverlapConstraint;
import torrevel.Region;
import torrevel.Segment;
import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;
import torrevel.SpatialLocation;
import torrevel.SpatialStructure;
import torrevel.StaticConstraint;
import torrevel.StillRegion;
import torrevel.Structure;
import torrevel.TemporalInterval;
import torrevel.TemporalStructure;

/**
 * Builds the torrevel metamodel in two passes. createPackageContents makes classes and features by
 * ID, and initializePackageContents names, types and links them. Both passes must run before
 * freeze.
 */
public class TorrevelPackageImpl extends EPackageImpl implements TorrevelPackage
{
  /**
   * Every EClass field stays null until createPackageContents runs. Before then the class getters
   * below return null and the feature getters throw NullPointerException.
   */
  private EClass annotableEClass = null;

  private EClass entityEClass = null;

  private EClass annotationEClass = null;

  private EClass structureEClass = null;

  private EClass spatialLocationEClass = null;

  private EClass temporalIntervalEClass = null;

  private EClass regionEClass = null;

  private EClass segmentEClass = null;

  private EClass temporalStructureEClass = null;

  private EClass collectionEClass = null;

  private EClass constraintEClass = null;

  private EClass staticConstraintEClass = null;

  private EClass dynamicConstraintEClass = null;

  private EClass overlapConstraintEClass = null;

  private EClass gapConstraintEClass = null;

  private EClass descriptorEClass = null;

  private EClass descriptionEClass = null;

  private EClass stillRegionEClass = null;

  private EClass spatialStructureEClass = null;

  /**
   * The constructor is private, so instances come only from init, and the namespace URI passed
   * here is the same one init looks up in the registry.
   */
  private TorrevelPackageImpl()
  {
    super("http://torrevel", TorrevelFactory.eINSTANCE);
  }

  /**
   * This static guard is shared by all calls to init. Once it is set, later calls skip building
   * and return whatever the registry holds for the namespace URI.
   */
  private static boolean isInited = false;

  public static TorrevelPackage init()
  {
    if (isInited) return (TorrevelPackage)EPackage.Registry.INSTANCE.getEPackage("http://torrevel");

    // A package already registered under the URI is reused when it is a TorrevelPackageImpl. Any
    // other registered value, or none at all, leads to a new instance.
    TorrevelPackageImpl theTorrevelPackage = (TorrevelPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http://torrevel") instanceof TorrevelPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http://torrevel") : new TorrevelPackageImpl());

    // The flag is set before the two passes, so an init call that re-enters while they run returns
    // the registry entry instead of building a second package.
    isInited = true;

    theTorrevelPackage.createPackageContents();

    theTorrevelPackage.initializePackageContents();

    // freeze marks the metadata as finished, so it has to follow both passes, which still modify
    // it.
    theTorrevelPackage.freeze();

    return theTorrevelPackage;
  }

  public EClass getAnnotable()
  {
    return annotableEClass;
  }

  /**
   * This reads position 0 of the class's own feature list, not feature ID 0. The position follows
   * the order of the create calls in createPackageContents.
   */
  public EReference getAnnotable_Annotations()
  {
    return (EReference)annotableEClass.getEStructuralFeatures().get(0);
  }

  public EClass getEntity()
  {
    return entityEClass;
  }

  /**
   * Entity's own list holds constraints at position 0 and id at position 1. Their feature IDs are
   * 1 and 2, because ID 0 is the annotations reference inherited from Annotable.
   */
  public EReference getEntity_Constraints()
  {
    return (EReference)entityEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getEntity_Id()
  {
    return (EAttribute)entityEClass.getEStructuralFeatures().get(1);
  }

  public EClass getAnnotation()
  {
    return annotationEClass;
  }

  public EAttribute getAnnotation_Name()
  {
    return (EAttribute)annotationEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getAnnotation_Value()
  {
    return (EAttribute)annotationEClass.getEStructuralFeatures().get(1);
  }

  public EClass getStructure()
  {
    return structureEClass;
  }

  public EClass getSpatialLocation()
  {
    return spatialLocationEClass;
  }

  /**
   * SS is the single-valued, non-containment end opposite SpatialStructure.locations. It sits at
   * local position 0, while its feature ID is 3.
   */
  public EReference getSpatialLocation_SS()
  {
    return (EReference)spatialLocationEClass.getEStructuralFeatures().get(0);
  }

  public EClass getTemporalInterval()
  {
    return temporalIntervalEClass;
  }

  /**
   * TemporalInterval's features take IDs 3 to 6, because Descriptor extends Entity, whose
   * annotations, constraints and id use IDs 0 to 2. The accessors here use local positions 0 to 3.
   */
  public EAttribute getTemporalInterval_BeginTime()
  {
    return (EAttribute)temporalIntervalEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getTemporalInterval_EndTime()
  {
    return (EAttribute)temporalIntervalEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getTemporalInterval_Duration()
  {
    return (EAttribute)temporalIntervalEClass.getEStructuralFeatures().get(2);
  }

  public EReference getTemporalInterval_TS()
  {
    // TS is the container end opposite TemporalStructure.intervals.
    return (EReference)temporalIntervalEClass.getEStructuralFeatures().get(3);
  }

  public EClass getRegion()
  {
    return regionEClass;
  }

  public EClass getSegment()
  {
    return segmentEClass;
  }

  public EClass getTemporalStructure()
  {
    return temporalStructureEClass;
  }

  public EReference getTemporalStructure_Intervals()
  {
    return (EReference)temporalStructureEClass.getEStructuralFeatures().get(0);
  }

  public EClass getCollection()
  {
    return collectionEClass;
  }

  public EReference getCollection_Elements()
  {
    return (EReference)collectionEClass.getEStructuralFeatures().get(0);
  }

  public EClass getConstraint()
  {
    return constraintEClass;
  }

  /**
   * Constraint has no supertype, so active and type take IDs 0 and 1, and each subclass's own
   * attribute then takes ID 2.
   */
  public EAttribute getConstraint_Active()
  {
    return (EAttribute)constraintEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getConstraint_Type()
  {
    return (EAttribute)constraintEClass.getEStructuralFeatures().get(1);
  }

  public EClass getStaticConstraint()
  {
    return staticConstraintEClass;
  }

  public EClass getDynamicConstraint()
  {
    return dynamicConstraintEClass;
  }

  public EAttribute getDynamicConstraint_Body()
  {
    return (EAttribute)dynamicConstraintEClass.getEStructuralFeatures().get(0);
  }

  public EClass getOverlapConstraint()
  {
    return overlapConstraintEClass;
  }

  public EAttribute getOverlapConstraint_Overlap()
  {
    return (EAttribute)overlapConstraintEClass.getEStructuralFeatures().get(0);
  }

  public EClass getGapConstraint()
  {
    return gapConstraintEClass;
  }

  public EAttribute getGapConstraint_Gap()
  {
    return (EAttribute)gapConstraintEClass.getEStructuralFeatures().get(0);
  }

  public EClass getDescriptor()
  {
    return descriptorEClass;
  }

  public EClass getDescription()
  {
    return descriptionEClass;
  }

  /**
   * Description extends only Annotable, so entities takes feature ID 1 while sitting at local
   * position 0.
   */
  public EReference getDescription_Entities()
  {
    return (EReference)descriptionEClass.getEStructuralFeatures().get(0);
  }

  public EClass getStillRegion()
  {
    return stillRegionEClass;
  }

  /**
   * StillRegion's x, y, width and heigh take IDs 4 to 7. They follow annotations, constraints, id
   * and SS, inherited through Region, SpatialLocation, Descriptor and Entity.
   */
  public EAttribute getStillRegion_X()
  {
    return (EAttribute)stillRegionEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getStillRegion_Y()
  {
    return (EAttribute)stillRegionEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getStillRegion_Width()
  {
    return (EAttribute)stillRegionEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getStillRegion_Heigh()
  {
    return (EAttribute)stillRegionEClass.getEStructuralFeatures().get(3);
  }

  public EClass getSpatialStructure()
  {
    return spatialStructureEClass;
  }

  /**
   * locations is a containment reference declared with SpatialLocation.SS as its opposite.
   */
  public EReference getSpatialStructure_Locations()
  {
    return (EReference)spatialStructureEClass.getEStructuralFeatures().get(0);
  }

  public TorrevelFactory getTorrevelFactory()
  {
    // Returns the package's factory instance cast to the torrevel factory interface.
    return (TorrevelFactory)getEFactoryInstance();
  }

  /**
   * This one-shot flag makes a second call to createPackageContents leave the existing classes in
   * place.
   */
  private boolean isCreated = false;

  /**
   * The number passed to createEClass is the classifier ID that the factory's create switch
   * dispatches on. The number passed to each feature create call is the feature ID, which counts
   * on from the last inherited feature.
   */
  public void createPackageContents()
  {
    if (isCreated) return;
    isCreated = true;

    annotableEClass = createEClass(0);
    createEReference(annotableEClass, 0);

    entityEClass = createEClass(1);
    // Entity starts at ID 1 because it inherits annotations (ID 0) from Annotable, even though the
    // supertype link itself is added only in initializePackageContents.
    createEReference(entityEClass, 1);
    createEAttribute(entityEClass, 2);

    annotationEClass = createEClass(2);
    createEAttribute(annotationEClass, 0);
    createEAttribute(annotationEClass, 1);

    structureEClass = createEClass(3);

    spatialLocationEClass = createEClass(4);
    // ID 3 follows the three features that SpatialLocation inherits through Descriptor from
    // Entity.
    createEReference(spatialLocationEClass, 3);

    temporalIntervalEClass = createEClass(5);
    createEAttribute(temporalIntervalEClass, 3);
    createEAttribute(temporalIntervalEClass, 4);
    createEAttribute(temporalIntervalEClass, 5);
    createEReference(temporalIntervalEClass, 6);

    regionEClass = createEClass(6);

    segmentEClass = createEClass(7);

    temporalStructureEClass = createEClass(8);
    // TemporalStructure, Collection and SpatialStructure each start at ID 3, after the features
    // they inherit from Structure via Entity.
    createEReference(temporalStructureEClass, 3);

    collectionEClass = createEClass(9);
    createEReference(collectionEClass, 3);

    constraintEClass = createEClass(10);
    createEAttribute(constraintEClass, 0);
    createEAttribute(constraintEClass, 1);

    staticConstraintEClass = createEClass(11);

    dynamicConstraintEClass = createEClass(12);
    // StaticConstraint adds no features, so body, overlap and gap all take ID 2, after
    // Constraint's two attributes.
    createEAttribute(dynamicConstraintEClass, 2);

    overlapConstraintEClass = createEClass(13);
    createEAttribute(overlapConstraintEClass, 2);

    gapConstraintEClass = createEClass(14);
    createEAttribute(gapConstraintEClass, 2);

    descriptorEClass = createEClass(15);

    descriptionEClass = createEClass(16);
    createEReference(descriptionEClass, 1);

    stillRegionEClass = createEClass(17);
    createEAttribute(stillRegionEClass, 4);
    createEAttribute(stillRegionEClass, 5);
    createEAttribute(stillRegionEClass, 6);
    createEAttribute(stillRegionEClass, 7);

    spatialStructureEClass = createEClass(18);
    createEReference(spatialStructureEClass, 3);
  }

  /**
   * Guards initializePackageContents the same way isCreated guards createPackageContents.
   */
  private boolean isInitialized = false;

  /**
   * createPackageContents must run first, because the EClass fields are dereferenced here and the
   * feature getters index into the lists that pass fills.
   */
  public void initializePackageContents()
  {
    if (isInitialized) return;
    isInitialized = true;

    setName("torrevel");
    setNsPrefix("torrevel");
    setNsURI("http://torrevel");

    // Supertypes are attached before the initEClass calls. StillRegion, for example, inherits
    // through the chain Region, SpatialLocation, Descriptor, Entity, Annotable.
    entityEClass.getESuperTypes().add(this.getAnnotable());
    structureEClass.getESuperTypes().add(this.getEntity());
    spatialLocationEClass.getESuperTypes().add(this.getDescriptor());
    temporalIntervalEClass.getESuperTypes().add(this.getDescriptor());
    regionEClass.getESuperTypes().add(this.getSpatialLocation());
    segmentEClass.getESuperTypes().add(this.getTemporalInterval());
    temporalStructureEClass.getESuperTypes().add(this.getStructure());
    collectionEClass.getESuperTypes().add(this.getStructure());
    staticConstraintEClass.getESuperTypes().add(this.getConstraint());
    dynamicConstraintEClass.getESuperTypes().add(this.getConstraint());
    overlapConstraintEClass.getESuperTypes().add(this.getStaticConstraint());
    gapConstraintEClass.getESuperTypes().add(this.getStaticConstraint());
    descriptorEClass.getESuperTypes().add(this.getEntity());
    descriptionEClass.getESuperTypes().add(this.getAnnotable());
    stillRegionEClass.getESuperTypes().add(this.getRegion());
    spatialStructureEClass.getESuperTypes().add(this.getStructure());

    initEClass(annotableEClass, Annotable.class, "Annotable", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // A containment reference with lower bound 0 and upper bound -1 means an unbounded, ordered
    // list of Annotation objects owned by the annotated object.
    initEReference(getAnnotable_Annotations(), this.getAnnotation(), null, "annotations", null, 0, -1, Annotable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    // Only the signature is declared: an operation taking a string key and returning at most one
    // string. This call defines no behavior for it.
    EOperation op = addEOperation(annotableEClass, ecorePackage.getEString(), "getAnnotation", 0, 1);
    addEParameter(op, ecorePackage.getEString(), "key", 0, 1);

    initEClass(entityEClass, Entity.class, "Entity", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEReference(getEntity_Constraints(), this.getConstraint(), null, "constraints", null, 0, -1, Entity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // id defaults to the literal defaultId and is not flagged as an EMF ID attribute, so it is not
    // used for identifier-based lookup.
    initEAttribute(getEntity_Id(), ecorePackage.getEString(), "id", "defaultId", 0, 1, Entity.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(annotationEClass, Annotation.class, "Annotation", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // name and value have lower bound 1, so both are required, and each defaults to a string equal
    // to its own feature name.
    initEAttribute(getAnnotation_Name(), ecorePackage.getEString(), "name", "name", 1, 1, Annotation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getAnnotation_Value(), ecorePackage.getEString(), "value", "value", 1, 1, Annotation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(structureEClass, Structure.class, "Structure", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(spatialLocationEClass, SpatialLocation.class, "SpatialLocation", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // Lower bound 1 means each SpatialLocation is expected to belong to exactly one
    // SpatialStructure. The reference is not composite because it points back to its container.
    initEReference(getSpatialLocation_SS(), this.getSpatialStructure(), this.getSpatialStructure_Locations(), "SS", null, 1, 1, SpatialLocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(temporalIntervalEClass, TemporalInterval.class, "TemporalInterval", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // The times are plain EStrings with fixed default literals. duration is not derived, so the
    // metamodel stores it as its own value rather than computing it from beginTime and endTime.
    initEAttribute(getTemporalInterval_BeginTime(), ecorePackage.getEString(), "beginTime", "00:00:00:00000000", 0, 1, TemporalInterval.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getTemporalInterval_EndTime(), ecorePackage.getEString(), "endTime", "00:00:02:00000000", 0, 1, TemporalInterval.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getTemporalInterval_Duration(), ecorePackage.getEString(), "duration", "00:00:02:00000000", 0, 1, TemporalInterval.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getTemporalInterval_TS(), this.getTemporalStructure(), this.getTemporalStructure_Intervals(), "TS", null, 1, 1, TemporalInterval.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(regionEClass, Region.class, "Region", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(segmentEClass, Segment.class, "Segment", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(temporalStructureEClass, TemporalStructure.class, "TemporalStructure", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // intervals owns its TemporalInterval elements, and TS on each interval is registered as the
    // opposite end.
    initEReference(getTemporalStructure_Intervals(), this.getTemporalInterval(), this.getTemporalInterval_TS(), "intervals", null, 0, -1, TemporalStructure.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(collectionEClass, Collection.class, "Collection", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // elements and Description.entities both contain Entity objects. An EMF object has at most one
    // container, so adding an entity to one of these lists moves it out of any other containment.
    initEReference(getCollection_Elements(), this.getEntity(), null, "elements", null, 0, -1, Collection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(constraintEClass, Constraint.class, "Constraint", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // active defaults to false, while type has no default and so starts as null.
    initEAttribute(getConstraint_Active(), ecorePackage.getEBoolean(), "active", "false", 0, 1, Constraint.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getConstraint_Type(), ecorePackage.getEString(), "type", null, 0, 1, Constraint.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(staticConstraintEClass, StaticConstraint.class, "StaticConstraint", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(dynamicConstraintEClass, DynamicConstraint.class, "DynamicConstraint", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getDynamicConstraint_Body(), ecorePackage.getEString(), "body", null, 0, 1, DynamicConstraint.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(overlapConstraintEClass, OverlapConstraint.class, "OverlapConstraint", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // overlap, like gap below, is a boolean given no default literal.
    initEAttribute(getOverlapConstraint_Overlap(), ecorePackage.getEBoolean(), "overlap", null, 0, 1, OverlapConstraint.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(gapConstraintEClass, GapConstraint.class, "GapConstraint", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getGapConstraint_Gap(), ecorePackage.getEBoolean(), "gap", null, 0, 1, GapConstraint.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(descriptorEClass, Descriptor.class, "Descriptor", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(descriptionEClass, Description.class, "Description", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEReference(getDescription_Entities(), this.getEntity(), null, "entities", null, 0, -1, Description.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(stillRegionEClass, StillRegion.class, "StillRegion", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // Position and size are EInt with no default literal. Nothing in the metamodel bounds them, so
    // negative widths or heights are accepted.
    initEAttribute(getStillRegion_X(), ecorePackage.getEInt(), "x", null, 0, 1, StillRegion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getStillRegion_Y(), ecorePackage.getEInt(), "y", null, 0, 1, StillRegion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getStillRegion_Width(), ecorePackage.getEInt(), "width", null, 0, 1, StillRegion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getStillRegion_Heigh(), ecorePackage.getEInt(), "heigh", null, 0, 1, StillRegion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(spatialStructureEClass, SpatialStructure.class, "SpatialStructure", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // This completes the pair with SpatialLocation.SS, since each end names the other as its
    // opposite.
    initEReference(getSpatialStructure_Locations(), this.getSpatialLocation(), this.getSpatialLocation_SS(), "locations", null, 0, -1, SpatialStructure.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    // Puts the package into a resource with its namespace URI.
    createResource("http://torrevel");

    // Annotations are added last, once every class exists.
    createTypeCheckingAnnotations();
  }

  /**
   * Adds an annotation with source typeChecking to Entity. The array alternates keys and values,
   * so prop01 maps to val01 and prop02 to val02.
   */
  protected void createTypeCheckingAnnotations()
  {
    String source = "typeChecking";
    addAnnotation
      (entityEClass, 
       source, 
       new String[] 
       {
        "prop01", "val01",
        "prop02", "val02"
       });
  }

}
