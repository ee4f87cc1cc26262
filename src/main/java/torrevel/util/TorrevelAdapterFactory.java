package torrevel.util;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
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
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see torrevel.TorrevelPackage
 * @generated
 */
public class TorrevelAdapterFactory extends AdapterFactoryImpl
{
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static TorrevelPackage modelPackage;

    /**
     * Creates an instance of the adapter factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public TorrevelAdapterFactory()
    {
        if (modelPackage == null)
        {
            modelPackage = TorrevelPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    public boolean isFactoryForType(Object object)
    {
        if (object == modelPackage)
        {
            return true;
        }
        if (object instanceof EObject)
        {
            if (((EObject)object).eClass().getEPackage() == modelPackage)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected TorrevelSwitch modelSwitch =
        new TorrevelSwitch()
        {
            public Object caseAnnotable(Annotable object)
            {
                return createAnnotableAdapter();
            }
            public Object caseEntity(Entity object)
            {
                return createEntityAdapter();
            }
            public Object caseAnnotation(Annotation object)
            {
                return createAnnotationAdapter();
            }
            public Object caseStructure(Structure object)
            {
                return createStructureAdapter();
            }
            public Object caseSpatialLocation(SpatialLocation object)
            {
                return createSpatialLocationAdapter();
            }
            public Object caseTemporalInterval(TemporalInterval object)
            {
                return createTemporalIntervalAdapter();
            }
            public Object caseRegion(Region object)
            {
                return createRegionAdapter();
            }
            public Object caseSegment(Segment object)
            {
                return createSegmentAdapter();
            }
            public Object caseTemporalStructure(TemporalStructure object)
            {
                return createTemporalStructureAdapter();
            }
            public Object caseCollection(Collection object)
            {
                return createCollectionAdapter();
            }
            public Object caseConstraint(Constraint object)
            {
                return createConstraintAdapter();
            }
            public Object caseStaticConstraint(StaticConstraint object)
            {
                return createStaticConstraintAdapter();
            }
            public Object caseDynamicConstraint(DynamicConstraint object)
            {
                return createDynamicConstraintAdapter();
            }
            public Object caseOverlapConstraint(OverlapConstraint object)
            {
                return createOverlapConstraintAdapter();
            }
            public Object caseGapConstraint(GapConstraint object)
            {
                return createGapConstraintAdapter();
            }
            public Object caseDescriptor(Descriptor object)
            {
                return createDescriptorAdapter();
            }
            public Object caseDescription(Description object)
            {
                return createDescriptionAdapter();
            }
            public Object caseStillRegion(StillRegion object)
            {
                return createStillRegionAdapter();
            }
            public Object caseSpatialStructure(SpatialStructure object)
            {
                return createSpatialStructureAdapter();
            }
            public Object defaultCase(EObject object)
            {
                return createEObjectAdapter();
            }
        };

    /**
     * Creates an adapter for the <code>target</code>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    public Adapter createAdapter(Notifier target)
    {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }


    /**
     * Creates a new adapter for an object of class '{@link torrevel.Annotable <em>Annotable</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Annotable
     * @generated
     */
    public Adapter createAnnotableAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Entity <em>Entity</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Entity
     * @generated
     */
    public Adapter createEntityAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Annotation <em>Annotation</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Annotation
     * @generated
     */
    public Adapter createAnnotationAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Structure <em>Structure</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Structure
     * @generated
     */
    public Adapter createStructureAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.SpatialLocation <em>Spatial Location</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.SpatialLocation
     * @generated
     */
    public Adapter createSpatialLocationAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.TemporalInterval <em>Temporal Interval</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.TemporalInterval
     * @generated
     */
    public Adapter createTemporalIntervalAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Region <em>Region</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Region
     * @generated
     */
    public Adapter createRegionAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Segment <em>Segment</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Segment
     * @generated
     */
    public Adapter createSegmentAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.TemporalStructure <em>Temporal Structure</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.TemporalStructure
     * @generated
     */
    public Adapter createTemporalStructureAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Collection <em>Collection</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Collection
     * @generated
     */
    public Adapter createCollectionAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Constraint <em>Constraint</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Constraint
     * @generated
     */
    public Adapter createConstraintAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.StaticConstraint <em>Static Constraint</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.StaticConstraint
     * @generated
     */
    public Adapter createStaticConstraintAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.DynamicConstraint <em>Dynamic Constraint</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.DynamicConstraint
     * @generated
     */
    public Adapter createDynamicConstraintAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.OverlapConstraint <em>Overlap Constraint</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.OverlapConstraint
     * @generated
     */
    public Adapter createOverlapConstraintAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.GapConstraint <em>Gap Constraint</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.GapConstraint
     * @generated
     */
    public Adapter createGapConstraintAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Descriptor <em>Descriptor</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Descriptor
     * @generated
     */
    public Adapter createDescriptorAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.Description <em>Description</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.Description
     * @generated
     */
    public Adapter createDescriptionAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.StillRegion <em>Still Region</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.StillRegion
     * @generated
     */
    public Adapter createStillRegionAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link torrevel.SpatialStructure <em>Spatial Structure</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see torrevel.SpatialStructure
     * @generated
     */
    public Adapter createSpatialStructureAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter()
    {
        return null;
    }

}
