/*
 * Adapts Collection model objects for EMF editors and viewers, building on the structure provider
 * it extends. It adds the collection's elements as tree children and labels each collection by its
 * type string and id. It offers five kinds of new element: segment, temporal structure,
 * collection, still region and spatial structure. Notifications for the elements feature refresh
 * viewer content here; all others go to the structure provider.
 */
package torrevel.provider;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ViewerNotification;

import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;

public class CollectionItemProvider
	extends StructureItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public CollectionItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	public List getPropertyDescriptors(Object object) {
		// Built once and shared by every object; no property descriptor is added beyond the
		// inherited ones.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
		}
		return itemPropertyDescriptors;
	}

	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			// Running the inherited setup first creates the list and keeps the structure
			// provider's child features ahead of the elements feature.
			super.getChildrenFeatures(object);
			childrenFeatures.add(TorrevelPackage.Literals.COLLECTION__ELEMENTS);
		}
		return childrenFeatures;
	}

	public Object getImage(Object object) {
		// The image is loaded through the edit plugin's resource locator and passed through
		// overlayImage before it is returned.
		return overlayImage(object, getResourceLocator().getImage("full/obj16/Collection"));
	}

	public String getText(Object object) {
		String label = ((torrevel.Collection)object).getId();
		// A null or empty id gives the bare type string; an id such as "c1" gives the type string,
		// a space and "c1".
		return label == null || label.length() == 0 ?
			getString("_UI_Collection_type") :
			getString("_UI_Collection_type") + " " + label;
	}

	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(torrevel.Collection.class)) {
			// Feature ID 3 triggers a content refresh without a label update and stops here, so
			// the structure provider never sees it.
			case 3 :
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		// Inherited child options come first; each add below pairs the elements feature with a
		// fresh instance from the factory, in the order listed.
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.COLLECTION__ELEMENTS,
				 TorrevelFactory.eINSTANCE.createSegment()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.COLLECTION__ELEMENTS,
				 TorrevelFactory.eINSTANCE.createTemporalStructure()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.COLLECTION__ELEMENTS,
				 TorrevelFactory.eINSTANCE.createCollection()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.COLLECTION__ELEMENTS,
				 TorrevelFactory.eINSTANCE.createStillRegion()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.COLLECTION__ELEMENTS,
				 TorrevelFactory.eINSTANCE.createSpatialStructure()));
	}

	public ResourceLocator getResourceLocator() {
		return TorrevelEditPlugin.INSTANCE;
	}

}
