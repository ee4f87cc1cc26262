package torrevel.impl;

import fr.dorrinia.ana.gen.common.TimeRef;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;

import torrevel.TorrevelPackage;
import torrevel.TemporalInterval;
import torrevel.TemporalStructure;

public class TemporalStructureImpl extends StructureImpl implements TemporalStructure {
	/**
	 * @uml.property name="intervals"
	 */
	protected EList intervals = null;

	private TreeMap<String, TemporalInterval> segIdList = null;

	private TreeMap<TimeRef, TemporalInterval> segBtList = null;

	protected TemporalStructureImpl() {
		super();

		// initialisation de l'index
		this.segIdList = new TreeMap<String, TemporalInterval>();
		this.segBtList = new TreeMap<TimeRef, TemporalInterval>();
	}

	public void addSegmentToMap(TemporalInterval seg) {
		this.segIdList.put(seg.getId(), seg);
		this.segBtList.put(seg.getBeginTimeAsTimeRef(), seg);
	}

	public void removeSegmentFromMap(TemporalInterval seg) {
		this.segIdList.remove(seg.getId());
		this.segBtList.remove(seg.getBeginTimeAsTimeRef());
	}

	public void updateSegmentBeginTime(TimeRef oldBeginTime,
			TemporalInterval seg, Notification notif) {
		this.segBtList.remove(oldBeginTime);
		this.segBtList.put(seg.getBeginTimeAsTimeRef(), seg);
		eNotify(notif);
	}

	public void updateSegmentEndTime(TimeRef oldEndTime, TemporalInterval seg,
			Notification notif) {
		// TODO décider ce que l'on fait
		eNotify(notif);
	}

	public TreeMap<String, TemporalInterval> getSegIdList() {
		return segIdList;
	}

	public TreeMap<TimeRef, TemporalInterval> getSegBtList() {
		return segBtList;
	}

	/**
	 * Get a temporal interval that ends just before the time reference. We
	 * assume in this method that there is no crossed
	 * 
	 * @ordered
	 * @return a TemporalInterval before interval, or null if there is none.
	 */

	public TemporalInterval getPrevious(TemporalInterval interval) {
		final SortedMap<TimeRef, TemporalInterval> portion1 = segBtList
				.headMap(interval.getBeginTimeAsTimeRef());
		if (!portion1.isEmpty()) {
			return (TemporalInterval) portion1
					.get(portion1.lastKey());
		} else {
			return null;
		}
	}

	/**
	 * Get the temporal interval that begins just after the begin time of the
	 * given interval.
	 * 
	 * @ordered
	 * @return a TemporalInterval after interval, or null if there is none.
	 */

	public TemporalInterval getNext(TemporalInterval interval) {
		TimeRef nextTimeRef = interval.getBeginTimeAsTimeRef()
				.getNextSampleWithSampleRate(25);
		final SortedMap<TimeRef, TemporalInterval> portion2 = segBtList
				.tailMap(nextTimeRef);
		if (!portion2.isEmpty()) {
			return (TemporalInterval) portion2
					.get(portion2.firstKey());
		} else {
			return null;
		}
	}

	/**
	 * Get a temporal reference of the nearer of the borders, if the reference
	 * lies in a temporal interval, or else the nearer of the end of the
	 * previous interval and the beginning of the next interval
	 * 
	 * @ordered
	 */
	public TimeRef getNearerBorder(TimeRef time) {
		TemporalInterval crossedSeg = getCrossedInterval(time);

		if (crossedSeg != null) {
			if (crossedSeg.getBeginTimeAsTimeRef().minus(time).lessEq(
					time.minus(crossedSeg.getEndTimeAsTimeRef()))) {
				return crossedSeg.getEndTimeAsTimeRef();
			} else {
				return crossedSeg.getBeginTimeAsTimeRef();
			}
		} else {
			final SortedMap<TimeRef, TemporalInterval> firstPortion = segBtList
					.headMap(time);
			final SortedMap<TimeRef, TemporalInterval> lastPortion = segBtList
					.tailMap(time);
			if (firstPortion.isEmpty()) {
				if (lastPortion.isEmpty()) {
					return null;
				}
				return lastPortion.firstKey();
			}
			if (lastPortion.isEmpty()) {
				return ((TemporalInterval) segBtList.get(
						firstPortion.lastKey())).getEndTimeAsTimeRef();
			}

			TimeRef time1 = ((TemporalInterval) segBtList.get(firstPortion
					.lastKey())).getEndTimeAsTimeRef();
			TimeRef time2 = (TimeRef) lastPortion.firstKey();

			if (time.minus(time1).lessEq(time2.minus(time))) {
				return time1;
			} else {
				return time2;
			}
		}
	}

	/**
	 * Get the temporal interval that encloses the received time reference
	 * 
	 * @ordered
	 * @return a TemporalInterval, or null if none
	 */
	public TemporalInterval getCrossedInterval(TimeRef time) {
		if (this.segBtList.isEmpty()) {
			return null;
		}
		if (segBtList.containsKey(time)) {
			return segBtList.get(time);
		}

		SortedMap<TimeRef, TemporalInterval> firstPortion = segBtList
				.headMap(time);

		if (!firstPortion.isEmpty()
				&& !firstPortion.get(firstPortion.lastKey())
						.getEndTimeAsTimeRef().less(time)) {
			return firstPortion.get(firstPortion.lastKey());
		} else {
			return null;
		}

	}

	/**
	 * Get a begin time reference of a crossed temporal interval
	 * 
	 * @ordered
	 * @return a Time reference, or null if none
	 */
	public TimeRef getCrossedIntervalBeginTime(TimeRef time) {
		TemporalInterval ti = getCrossedInterval(time);
		if (ti != null)
			return ti.getBeginTimeAsTimeRef();
		else
			return null;
	}

	protected EClass eStaticClass() {
		return TorrevelPackage.Literals.TEMPORAL_STRUCTURE;
	}

	/**
	 * @generated
	 */
	public EList getIntervals() {
		if (intervals == null) {
			intervals = new EObjectContainmentWithInverseEList(
					TemporalInterval.class, this, 3, 6);
		}
		return intervals;
	}

	/**
	 * @generated
	 */
	public NotificationChain eInverseAdd(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 3:
			return ((InternalEList) getIntervals()).basicAdd(otherEnd, msgs);
		default:
			return super.eInverseAdd(otherEnd, featureID, msgs);
		}
	}

	/**
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 3:
			return ((InternalEList) getIntervals()).basicRemove(otherEnd, msgs);
		default:
			return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	/**
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 3:
			return getIntervals();
		default:
			return super.eGet(featureID, resolve, coreType);
		}
	}

	/**
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 3: {
			getIntervals().clear();
			getIntervals().addAll((Collection) newValue);
			return;
		}
		default:
			super.eSet(featureID, newValue);
			return;
		}
	}

	/**
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
		case 3:
			getIntervals().clear();
			return;
		default:
			super.eUnset(featureID);
			return;
		}
	}

	/**
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 3:
			return intervals != null && !intervals.isEmpty();
		default:
			return super.eIsSet(featureID);
		}
	}
}
