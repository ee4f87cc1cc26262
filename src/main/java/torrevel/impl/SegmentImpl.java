package torrevel.impl;

import org.eclipse.emf.ecore.EClass;

import torrevel.Segment;
import torrevel.TorrevelPackage;

/**
 * An implementation of the model object '<em><b>Segment</b></em>'.
 */
public class SegmentImpl extends TemporalIntervalImpl implements Segment {
	protected SegmentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TorrevelPackage.Literals.SEGMENT;
	}

} //SegmentImpl
