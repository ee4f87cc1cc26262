/*
 * Creates instances of the torrevel model's concrete classes. init first asks the global EMF
 * package registry for the factory registered under the torrevel namespace URI, and builds a new
 * factory only when that lookup yields nothing or fails. create dispatches on an EClass's
 * classifier ID to one of the typed create methods, and each of those returns a new implementation
 * object on every call.
 */
package torrevel.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import torrevel.Annotation;
import torrevel.Collection;
import torrevel.Description;
import torrevel.DynamicConstraint;
import torrevel.GapConstraint;
import torrevel.OverlapConstraint;
import torrevel.Segment;
import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;
import torrevel.SpatialStructure;
import torrevel.StillRegion;
import torrevel.TemporalStructure;

public class TorrevelFactoryImpl extends EFactoryImpl implements TorrevelFactory
{

  /**
   * Any exception from the lookup or the cast is logged and falls through to a new factory rather
   * than propagating. A registered factory of another type, for instance, raises
   * ClassCastException here.
   */
  public static TorrevelFactory init()
  {
    try
    {
      TorrevelFactory theTorrevelFactory = (TorrevelFactory)EPackage.Registry.INSTANCE.getEFactory("http://torrevel");
      if (theTorrevelFactory != null)
      {
        return theTorrevelFactory;
      }
    }
    catch (Exception exception)
    {
      EcorePlugin.INSTANCE.log(exception);
    }
    return new TorrevelFactoryImpl();
  }

  /**
   * The case numbers must match the numbers passed to createEClass in TorrevelPackageImpl, where
   * Segment, for example, is created as class 7 and so maps to createSegment. IDs with no case,
   * such as 0 for Annotable or 10 for Constraint, belong to classes declared abstract and end in
   * IllegalArgumentException.
   */
  public EObject create(EClass eClass)
  {
    // classifier IDs as assigned in TorrevelPackageImpl.createPackageContents
    switch (eClass.getClassifierID())
    {
      case 2: return createAnnotation();
      case 7: return createSegment();
      case 8: return createTemporalStructure();
      case 9: return createCollection();
      case 12: return createDynamicConstraint();
      case 13: return createOverlapConstraint();
      case 14: return createGapConstraint();
      case 16: return createDescription();
      case 17: return createStillRegion();
      case 18: return createSpatialStructure();
      default:
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
    }
  }

  public Annotation createAnnotation()
  {
    AnnotationImpl annotation = new AnnotationImpl();
    return annotation;
  }

  public Segment createSegment()
  {
    SegmentImpl segment = new SegmentImpl();
    return segment;
  }

  public TemporalStructure createTemporalStructure()
  {
    TemporalStructureImpl temporalStructure = new TemporalStructureImpl();
    return temporalStructure;
  }

  public Collection createCollection()
  {
    CollectionImpl collection = new CollectionImpl();
    return collection;
  }

  public DynamicConstraint createDynamicConstraint()
  {
    DynamicConstraintImpl dynamicConstraint = new DynamicConstraintImpl();
    return dynamicConstraint;
  }

  public OverlapConstraint createOverlapConstraint()
  {
    OverlapConstraintImpl overlapConstraint = new OverlapConstraintImpl();
    return overlapConstraint;
  }

  public GapConstraint createGapConstraint()
  {
    GapConstraintImpl gapConstraint = new GapConstraintImpl();
    return gapConstraint;
  }

  public Description createDescription()
  {
    DescriptionImpl description = new DescriptionImpl();
    return description;
  }

  public StillRegion createStillRegion()
  {
    StillRegionImpl stillRegion = new StillRegionImpl();
    return stillRegion;
  }

  public SpatialStructure createSpatialStructure()
  {
    SpatialStructureImpl spatialStructure = new SpatialStructureImpl();
    return spatialStructure;
  }

  /**
   * The cast holds as long as this factory is attached to the torrevel package.
   */
  public TorrevelPackage getTorrevelPackage()
  {
    return (TorrevelPackage)getEPackage();
  }

  /**
   * Gives static access to the package singleton, whichever package this factory instance happens
   * to be attached to.
   */
  public static TorrevelPackage getPackage()
  {
    return TorrevelPackage.eINSTANCE;
  }

}
