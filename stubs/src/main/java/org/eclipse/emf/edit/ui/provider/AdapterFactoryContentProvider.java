/*
 * Local stand-in for the class of the same name in EMF's edit.ui plug-in, which no package
 * registry serves; not the real product. Only what the Indexing Studio calls: the tree content of
 * model objects, asked of their item provider adapters, refreshed when the adapter factory reports
 * a change; and, for the property sheet, the item property descriptors of an object as property
 * sources whose values are edited as text and converted by the attribute's data type.
 */
package org.eclipse.emf.edit.ui.provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Serves a viewer's tree and the property sheet by asking the adapter factory for item provider
 * adapters, and listens on the factory so that model changes refresh the viewer.
 */
public class AdapterFactoryContentProvider implements ITreeContentProvider, IPropertySourceProvider, INotifyChangedListener {
	protected AdapterFactory adapterFactory;

	protected Viewer viewer;

	public AdapterFactoryContentProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
		if (adapterFactory instanceof IChangeNotifier)
			((IChangeNotifier) adapterFactory).addListener(this);
	}

	public Object[] getElements(Object object) {
		IStructuredItemContentProvider provider = (IStructuredItemContentProvider) adapterFactory.adapt(object, IStructuredItemContentProvider.class);
		return provider == null ? new Object[0] : provider.getElements(object).toArray();
	}

	public Object[] getChildren(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		return provider == null ? new Object[0] : provider.getChildren(object).toArray();
	}

	public Object getParent(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		return provider == null ? null : provider.getParent(object);
	}

	public boolean hasChildren(Object object) {
		ITreeItemContentProvider provider = (ITreeItemContentProvider) adapterFactory.adapt(object, ITreeItemContentProvider.class);
		return provider != null && provider.hasChildren(object);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
	}

	public void dispose() {
		if (adapterFactory instanceof IChangeNotifier)
			((IChangeNotifier) adapterFactory).removeListener(this);
	}

	/**
	 * A model change reported by an item provider refreshes the viewer, on its display's thread.
	 */
	public void notifyChanged(Notification notification) {
		// Every notification refreshes the whole viewer in this stub, unlike EMF, which for an
		// IViewerNotification refreshes or relabels only the element that the notification names.
		final Viewer v = viewer;
		if (v == null || v.getControl() == null || v.getControl().isDisposed())
			return;
		v.getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!v.getControl().isDisposed())
					v.refresh();
			}
		});
	}

	public IPropertySource getPropertySource(Object object) {
		if (object instanceof IPropertySource)
			return (IPropertySource) object;
		IItemPropertySource source = (IItemPropertySource) adapterFactory.adapt(object, IItemPropertySource.class);
		return source == null ? null : new ItemPropertySource(object, source);
	}

	static class ItemPropertySource implements IPropertySource {
		final Object object;
		final IItemPropertySource source;

		ItemPropertySource(Object object, IItemPropertySource source) {
			this.object = object;
			this.source = source;
		}

		public Object getEditableValue() {
			return source.getEditableValue(object);
		}

		public IPropertyDescriptor[] getPropertyDescriptors() {
			List<IPropertyDescriptor> result = new ArrayList<IPropertyDescriptor>();
			Collection<?> descriptors = source.getPropertyDescriptors(object);
			if (descriptors != null) {
				for (Object d : descriptors)
					result.add(new ItemDescriptor(object, (IItemPropertyDescriptor) d));
			}
			return result.toArray(new IPropertyDescriptor[result.size()]);
		}

		private IItemPropertyDescriptor find(Object id) {
			return source.getPropertyDescriptor(object, id);
		}

		public Object getPropertyValue(Object id) {
			Object value = find(id).getPropertyValue(object);
			return value instanceof IItemPropertySource ? ((IItemPropertySource) value).getEditableValue(object) : value;
		}

		public boolean isPropertySet(Object id) {
			return find(id).isPropertySet(object);
		}

		public void resetPropertyValue(Object id) {
			find(id).resetPropertyValue(object);
		}

		public void setPropertyValue(Object id, Object value) {
			IItemPropertyDescriptor descriptor = find(id);
			Object feature = descriptor.getFeature(object);
			if (feature instanceof EAttribute && value instanceof String) {
				EDataType type = ((EAttribute) feature).getEAttributeType();
				value = EcoreUtil.createFromString(type, (String) value);
			}
			descriptor.setPropertyValue(object, value);
		}
	}

	static class ItemDescriptor extends PropertyDescriptor {
		final Object object;
		final IItemPropertyDescriptor descriptor;

		ItemDescriptor(Object object, IItemPropertyDescriptor descriptor) {
			super(descriptor.getId(object), descriptor.getDisplayName(object));
			this.object = object;
			this.descriptor = descriptor;
			setDescription(descriptor.getDescription(object));
			setCategory(descriptor.getCategory(object));
		}

		@Override
		public CellEditor createPropertyEditor(Composite parent) {
			// Only an attribute that can be set gets an editor in this stub, and it is always a
			// plain text field; EMF's own property descriptor also gives combo boxes of the
			// descriptor's choices, as for references, and a dialog for many-valued features.
			final Object feature = descriptor.getFeature(object);
			if (!descriptor.canSetProperty(object) || !(feature instanceof EAttribute))
				return null;
			return new TextCellEditor(parent) {
				@Override
				protected void doSetValue(Object value) {
					super.doSetValue(EcoreUtil.convertToString(((EAttribute) feature).getEAttributeType(), value));
				}
			};
		}
	}
}
