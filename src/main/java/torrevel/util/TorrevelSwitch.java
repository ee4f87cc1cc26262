package torrevel.util;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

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
import torrevel.TorrevelPackage;
import torrevel.SpatialLocation;
import torrevel.SpatialStructure;
import torrevel.StaticConstraint;
import torrevel.StillRegion;
import torrevel.Structure;
import torrevel.TemporalInterval;
import torrevel.TemporalStructure;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see torrevel.TorrevelPackage
 * @generated
 */
public class TorrevelSwitch
{
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static TorrevelPackage modelPackage;

    /**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public TorrevelSwitch()
    {
        if (modelPackage == null)
        {
            modelPackage = TorrevelPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    public Object doSwitch(EObject theEObject)
    {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject)
    {
        if (theEClass.eContainer() == modelPackage)
        {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else
        {
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(int classifierID, EObject theEObject)
    {
        switch (classifierID)
        {
            case TorrevelPackage.ANNOTABLE:
            {
                Annotable annotable = (Annotable)theEObject;
                Object result = caseAnnotable(annotable);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.ENTITY:
            {
                Entity entity = (Entity)theEObject;
                Object result = caseEntity(entity);
                if (result == null) result = caseAnnotable(entity);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.ANNOTATION:
            {
                Annotation annotation = (Annotation)theEObject;
                Object result = caseAnnotation(annotation);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.STRUCTURE:
            {
                Structure structure = (Structure)theEObject;
                Object result = caseStructure(structure);
                if (result == null) result = caseEntity(structure);
                if (result == null) result = caseAnnotable(structure);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.SPATIAL_LOCATION:
            {
                SpatialLocation spatialLocation = (SpatialLocation)theEObject;
                Object result = caseSpatialLocation(spatialLocation);
                if (result == null) result = caseDescriptor(spatialLocation);
                if (result == null) result = caseEntity(spatialLocation);
                if (result == null) result = caseAnnotable(spatialLocation);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.TEMPORAL_INTERVAL:
            {
                TemporalInterval temporalInterval = (TemporalInterval)theEObject;
                Object result = caseTemporalInterval(temporalInterval);
                if (result == null) result = caseDescriptor(temporalInterval);
                if (result == null) result = caseEntity(temporalInterval);
                if (result == null) result = caseAnnotable(temporalInterval);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.REGION:
            {
                Region region = (Region)theEObject;
                Object result = caseRegion(region);
                if (result == null) result = caseSpatialLocation(region);
                if (result == null) result = caseDescriptor(region);
                if (result == null) result = caseEntity(region);
                if (result == null) result = caseAnnotable(region);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.SEGMENT:
            {
                Segment segment = (Segment)theEObject;
                Object result = caseSegment(segment);
                if (result == null) result = caseTemporalInterval(segment);
                if (result == null) result = caseDescriptor(segment);
                if (result == null) result = caseEntity(segment);
                if (result == null) result = caseAnnotable(segment);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.TEMPORAL_STRUCTURE:
            {
                TemporalStructure temporalStructure = (TemporalStructure)theEObject;
                Object result = caseTemporalStructure(temporalStructure);
                if (result == null) result = caseStructure(temporalStructure);
                if (result == null) result = caseEntity(temporalStructure);
                if (result == null) result = caseAnnotable(temporalStructure);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.COLLECTION:
            {
                Collection collection = (Collection)theEObject;
                Object result = caseCollection(collection);
                if (result == null) result = caseStructure(collection);
                if (result == null) result = caseEntity(collection);
                if (result == null) result = caseAnnotable(collection);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.CONSTRAINT:
            {
                Constraint constraint = (Constraint)theEObject;
                Object result = caseConstraint(constraint);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.STATIC_CONSTRAINT:
            {
                StaticConstraint staticConstraint = (StaticConstraint)theEObject;
                Object result = caseStaticConstraint(staticConstraint);
                if (result == null) result = caseConstraint(staticConstraint);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.DYNAMIC_CONSTRAINT:
            {
                DynamicConstraint dynamicConstraint = (DynamicConstraint)theEObject;
                Object result = caseDynamicConstraint(dynamicConstraint);
                if (result == null) result = caseConstraint(dynamicConstraint);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.OVERLAP_CONSTRAINT:
            {
                OverlapConstraint overlapConstraint = (OverlapConstraint)theEObject;
                Object result = caseOverlapConstraint(overlapConstraint);
                if (result == null) result = caseStaticConstraint(overlapConstraint);
                if (result == null) result = caseConstraint(overlapConstraint);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.GAP_CONSTRAINT:
            {
                GapConstraint gapConstraint = (GapConstraint)theEObject;
                Object result = caseGapConstraint(gapConstraint);
                if (result == null) result = caseStaticConstraint(gapConstraint);
                if (result == null) result = caseConstraint(gapConstraint);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.DESCRIPTOR:
            {
                Descriptor descriptor = (Descriptor)theEObject;
                Object result = caseDescriptor(descriptor);
                if (result == null) result = caseEntity(descriptor);
                if (result == null) result = caseAnnotable(descriptor);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.DESCRIPTION:
            {
                Description description = (Description)theEObject;
                Object result = caseDescription(description);
                if (result == null) result = caseAnnotable(description);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.STILL_REGION:
            {
                StillRegion stillRegion = (StillRegion)theEObject;
                Object result = caseStillRegion(stillRegion);
                if (result == null) result = caseRegion(stillRegion);
                if (result == null) result = caseSpatialLocation(stillRegion);
                if (result == null) result = caseDescriptor(stillRegion);
                if (result == null) result = caseEntity(stillRegion);
                if (result == null) result = caseAnnotable(stillRegion);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case TorrevelPackage.SPATIAL_STRUCTURE:
            {
                SpatialStructure spatialStructure = (SpatialStructure)theEObject;
                Object result = caseSpatialStructure(spatialStructure);
                if (result == null) result = caseStructure(spatialStructure);
                if (result == null) result = caseEntity(spatialStructure);
                if (result == null) result = caseAnnotable(spatialStructure);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Annotable</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Annotable</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseAnnotable(Annotable object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Entity</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Entity</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseEntity(Entity object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Annotation</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Annotation</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseAnnotation(Annotation object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Structure</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Structure</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseStructure(Structure object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Spatial Location</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Spatial Location</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseSpatialLocation(SpatialLocation object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Temporal Interval</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Temporal Interval</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseTemporalInterval(TemporalInterval object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Region</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Region</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseRegion(Region object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Segment</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Segment</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseSegment(Segment object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Temporal Structure</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Temporal Structure</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseTemporalStructure(TemporalStructure object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Collection</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Collection</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseCollection(Collection object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Constraint</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Constraint</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseConstraint(Constraint object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Static Constraint</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Static Constraint</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseStaticConstraint(StaticConstraint object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Dynamic Constraint</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Dynamic Constraint</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseDynamicConstraint(DynamicConstraint object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Overlap Constraint</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Overlap Constraint</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseOverlapConstraint(OverlapConstraint object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Gap Constraint</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Gap Constraint</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseGapConstraint(GapConstraint object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Descriptor</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Descriptor</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseDescriptor(Descriptor object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Description</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Description</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseDescription(Description object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Still Region</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Still Region</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseStillRegion(StillRegion object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>Spatial Structure</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>Spatial Structure</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object caseSpatialStructure(SpatialStructure object)
    {
        return null;
    }

    /**
     * Returns the result of interpretting the object as an instance of '<em>EObject</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpretting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     * @generated
     */
    public Object defaultCase(EObject object)
    {
        return null;
    }

}
