/*
 * Local stand-in for the class of the same name in EMF's edit.ui plug-in, which no package
 * registry serves; not the real product. Only what the Indexing Studio calls: labels and icons of
 * model objects, asked of their IItemLabelProvider adapters; an icon given as a URL (or the first
 * URL of a composed image) is loaded once and disposed with the provider.
 */
package org.eclipse.emf.edit.ui.provider;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AdapterFactoryLabelProvider extends LabelProvider implements ILabelProvider {
	protected AdapterFactory adapterFactory;

	private final Map<Object, Image> images = new HashMap<Object, Image>();

	public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	@Override
	public String getText(Object object) {
		IItemLabelProvider provider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
		return provider != null ? provider.getText(object) : object == null ? "" : object.toString();
	}

	@Override
	public Image getImage(Object object) {
		IItemLabelProvider provider = (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
		Object image = provider == null ? null : provider.getImage(object);
		if (image instanceof ComposedImage && !((ComposedImage) image).getImages().isEmpty())
			image = ((ComposedImage) image).getImages().get(0);
		if (!(image instanceof URL))
			return null;
		Image swtImage = images.get(image);
		if (swtImage == null) {
			swtImage = ImageDescriptor.createFromURL((URL) image).createImage(false);
			images.put(image, swtImage);
		}
		return swtImage;
	}

	@Override
	public void dispose() {
		for (Image image : images.values()) {
			if (image != null)
				image.dispose();
		}
		images.clear();
		super.dispose();
	}
}
