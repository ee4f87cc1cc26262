/*
 * Adapts Constraint model objects for EMF property sheets and viewers. Two editable property
 * descriptors, one for the active flag and one for the type, are built lazily on first request and
 * shared by all constraints this provider serves. Labels show the type string followed by the
 * active flag, and changes to either of two features update only the label in viewers. No new
 * child objects are offered beyond what the base adapter supplies.
 */
package torrevel.provider;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

import torrevel.Constraint;
import torrevel.TorrevelPackage;

public class ConstraintItemProvider
	extends ItemProviderAdapter
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public ConstraintItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	public List getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			// The base call creates the empty list that the two add methods below append to, so it
			// must come first; the active descriptor then precedes the type descriptor.
			super.getPropertyDescriptors(object);

			addActivePropertyDescriptor(object);
			addTypePropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	protected void addActivePropertyDescriptor(Object object) {
		// The adapter factory must be a ComposeableAdapterFactory or the cast fails; its root
		// factory is passed to the descriptor. The flags make the property settable, single-line
		// and unsorted, with no category and no filter flags.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Constraint_active_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_Constraint_active_feature", "_UI_Constraint_type"),
				 TorrevelPackage.Literals.CONSTRAINT__ACTIVE,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.BOOLEAN_VALUE_IMAGE,
				 null,
				 null));
	}

	protected void addTypePropertyDescriptor(Object object) {
		// Same settings as the active descriptor except for the generic value image.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Constraint_type_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_Constraint_type_feature", "_UI_Constraint_type"),
				 TorrevelPackage.Literals.CONSTRAINT__TYPE,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	public String getText(Object object) {
		Constraint constraint = (Constraint)object;
		// isActive returns a boolean, so a label reads as the type string, a space and "true" or
		// "false".
		return getString("_UI_Constraint_type") + " " + constraint.isActive();
	}

	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(Constraint.class)) {
			case 0:
			case 1:
				// Feature IDs 0 and 1 update the label only, not the content, and the base handler
				// is skipped.
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		super.collectNewChildDescriptors(newChildDescriptors, object);
	}

	public ResourceLocator getResourceLocator() {
		return TorrevelEditPlugin.INSTANCE;
	}

}
