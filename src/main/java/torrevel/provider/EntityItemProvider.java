/*
 * Adapts Entity model objects for EMF editors, property sheets and viewers, extending the
 * annotable provider. It adds an editable id property, lists the entity's constraints as tree
 * children after the inherited annotations, and labels each entity by its type string and id.
 * Users can create dynamic, overlap or gap constraints as children, alongside the inherited
 * Annotation. Change notifications refresh content for one feature, update the label for another,
 * and pass the rest to the annotable provider.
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
import org.eclipse.emf.edit.provider.ViewerNotification;

import torrevel.Entity;
import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;

public class EntityItemProvider
	extends AnnotableItemProvider
	implements
		IEditingDomainItemProvider,
		IStructuredItemContentProvider,
		ITreeItemContentProvider,
		IItemLabelProvider,
		IItemPropertySource {

	public EntityItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	public List getPropertyDescriptors(Object object) {
		// The id descriptor is added once, after the inherited list is created; later calls return
		// the cached list unchanged.
		if (itemPropertyDescriptors == null) {
			super.getPropertyDescriptors(object);

			addIdPropertyDescriptor(object);
		}
		return itemPropertyDescriptors;
	}

	protected void addIdPropertyDescriptor(Object object) {
		// The adapter factory must be composeable for the cast to succeed; the id is settable,
		// single-line and unsorted, with no category and no filter flags.
		itemPropertyDescriptors.add
			(createItemPropertyDescriptor
				(((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory(),
				 getResourceLocator(),
				 getString("_UI_Entity_id_feature"),
				 getString("_UI_PropertyDescriptor_description", "_UI_Entity_id_feature", "_UI_Entity_type"),
				 TorrevelPackage.Literals.ENTITY__ID,
				 true,
				 false,
				 false,
				 ItemPropertyDescriptor.GENERIC_VALUE_IMAGE,
				 null,
				 null));
	}

	public Collection getChildrenFeatures(Object object) {
		if (childrenFeatures == null) {
			super.getChildrenFeatures(object);
			// Listed after the inherited annotations feature because the parent call runs first.
			childrenFeatures.add(TorrevelPackage.Literals.ENTITY__CONSTRAINTS);
		}
		return childrenFeatures;
	}

	public String getText(Object object) {
		String label = ((Entity)object).getId();
		// A null or empty id yields the bare type string; an id of "e7" yields the type string
		// followed by " e7".
		return label == null || label.length() == 0 ?
			getString("_UI_Entity_type") :
			getString("_UI_Entity_type") + " " + label;
	}

	public void notifyChanged(Notification notification) {
		updateChildren(notification);

		switch (notification.getFeatureID(Entity.class)) {
			// Feature ID 1 refreshes content only and feature ID 2 updates the label only; both
			// skip the parent handler.
			case 1:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), true, false));
				return;
			case 2:
				fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
				return;
		}
		super.notifyChanged(notification);
	}

	protected void collectNewChildDescriptors(Collection newChildDescriptors, Object object) {
		// The three constraint kinds are offered after the parent's Annotation option, each built
		// as a fresh factory instance.
		super.collectNewChildDescriptors(newChildDescriptors, object);

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.ENTITY__CONSTRAINTS,
				 TorrevelFactory.eINSTANCE.createDynamicConstraint()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.ENTITY__CONSTRAINTS,
				 TorrevelFactory.eINSTANCE.createOverlapConstraint()));

		newChildDescriptors.add
			(createChildParameter
				(TorrevelPackage.Literals.ENTITY__CONSTRAINTS,
				 TorrevelFactory.eINSTANCE.createGapConstraint()));
	}

	public ResourceLocator getResourceLocator() {
		return TorrevelEditPlugin.INSTANCE;
	}

}
