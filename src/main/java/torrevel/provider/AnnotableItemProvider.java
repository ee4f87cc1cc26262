/*
 * Adapts Annotable model objects for EMF editors and viewers. It labels each one with a fixed type
 * string, exposes its annotations as tree children, and offers a new Annotation as the only child
 * a user can create. Model changes reach notifyChanged, which refreshes viewer content for one
 * feature and passes the rest to the base adapter. The description and entity providers extend
 * each list built here, so they call these methods first.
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
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

import torrevel.Annotable;
import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;

public class AnnotableItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public AnnotableItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	public List getPropertyDescriptors(Object object) {
		// The list is built on the first call and then reused for every object this provider
		// serves; the base call only creates it and adds no descriptors.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);
		}
		return itemPropertyDescriptors;
	}

	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			// The base call creates the empty list, so it must run before the add.
			super.getChildrenFeatures(object);
			childrenFeatures.add(TorrevelPackage.Literals.ANNOTABLE__ANNOTATIONS);
		}
		return childrenFeatures;
	}

	public String getText(Object object) {
		return getString("_UI_Annotable_type");
	}

	public void notifyChanged(Notification notification) {
		// Child adapters are brought up to date before viewers hear of the change.
		updateChildren(notification);

		switch (notification.getFeatureID(Annotable.class)) {
			// For feature ID 0 the viewer refreshes this object's content but not its label, and
			// the base handler is skipped.
			case 0 :
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
		}
		super.notifyChanged(notification);
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.ANNOTABLE__ANNOTATIONS,
				 TorrevelFactory.eINSTANCE.createAnnotation()));
	}

	public ResourceLocator getResourceLocator() {
		return TorrevelEditPlugin.INSTANCE;
	}

}
