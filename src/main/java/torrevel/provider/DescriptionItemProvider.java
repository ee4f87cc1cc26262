/*
 * Adapts Description model objects for EMF editors and viewers, extending the annotable provider.
 * It adds the description's entities as tree children after the inherited annotations and shows a
 * fixed type string and image. It offers five kinds of new entity next to the inherited Annotation
 * option. Notifications for one feature refresh viewer content; others go to the annotable
 * provider, which handles its own feature and passes the rest on.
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

import torrevel.Description;
import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;

public class DescriptionItemProvider
	extends AnnotableItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public DescriptionItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	public List getPropertyDescriptors(Object object) {
		// Only inherited descriptors are used, and neither parent adds any; the list is cached
		// after the first call.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
		}
		return itemPropertyDescriptors;
	}

	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			// The inherited annotations feature is added first, so entities follow it in the child
			// list.
			super.getChildrenFeatures(object);
			childrenFeatures.add(TorrevelPackage.Literals.DESCRIPTION__ENTITIES);
		}
		return childrenFeatures;
	}

	public Object getImage(Object object) {
		return overlayImage(object, getResourceLocator().getImage("full/obj16/Description"));
	}

	public String getText(Object object) {
		// Every description gets the same label, whatever its content.
		return getString("_UI_Description_type");
	}

	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(Description.class)) {
			// Feature ID 1 refreshes content without a label update and returns before the parent
			// handler runs.
			case 1 :
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		// The parent adds the Annotation option first; the five entity options below follow in
		// this order, each with a fresh factory instance.
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.DESCRIPTION__ENTITIES,
				 TorrevelFactory.eINSTANCE.createSegment()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.DESCRIPTION__ENTITIES,
				 TorrevelFactory.eINSTANCE.createTemporalStructure()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.DESCRIPTION__ENTITIES,
				 TorrevelFactory.eINSTANCE.createCollection()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.DESCRIPTION__ENTITIES,
				 TorrevelFactory.eINSTANCE.createStillRegion()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.DESCRIPTION__ENTITIES,
				 TorrevelFactory.eINSTANCE.createSpatialStructure()));
	}

	public ResourceLocator getResourceLocator() {
		return TorrevelEditPlugin.INSTANCE;
	}

}
