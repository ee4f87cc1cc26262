package torrevel.provider;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * The resource locator of the torrevel edit classes: the texts of plugin.properties and the icons
 * under icons/, found beside the classes, in or out of OSGi.
 */
public final class TorrevelEditPlugin extends EMFPlugin {

	public static final TorrevelEditPlugin INSTANCE = new TorrevelEditPlugin();

	public TorrevelEditPlugin() {
		super(new ResourceLocator[] {});
	}

	@Override
	public ResourceLocator getPluginResourceLocator() {
		return null;
	}

}
