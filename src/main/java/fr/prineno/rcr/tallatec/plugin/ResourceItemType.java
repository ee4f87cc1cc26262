/*
 * Describes the resource types contributed to the "annotatables" extension point of the Eclipse
 * extension registry. getTypes reads the registry once and turns each "resourceType" element into
 * a ResourceItemType, numbered by its position. It puts the UNKNOWN_RESOURCE sentinel first and
 * caches the array in a static field. Each type pairs a target class name with a factory that is
 * created only when first needed; newResource, loadResource and completePattern all go through
 * that factory. Child elements map thematic (nesting type) names to pattern names.
 */
package fr.prineno.rcr.tallatec.plugin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ResourceItemType implements Comparable  {
	private static final String TAG_ANNOTATABLE = "resourceType"; //$NON-NLS-1$

	private static final String ATT_ID = "id"; //$NON-NLS-1$
	private static final String ATT_NAME = "name"; //$NON-NLS-1$

	private static final String ATT_TARGETCLASS = "targetClass"; //$NON-NLS-1$
	private static final String ATT_FACTORYCLASS = "factoryClass"; //$NON-NLS-1$
	
	private static final String ATT_CONCEPT_TYPE = "conceptType"; //$NON-NLS-1$
	private static final String ATT_NESTING_TYPE = "nestingType"; //$NON-NLS-1$
	private static final String ATT_PATTERN = "patternName"; //$NON-NLS-1$
		

	/**
	 * Filled by the first getTypes call; once set, getTypes returns it without reading the
	 * registry again.
	 */
	protected static ResourceItemType[] cachedTypes;

	private final IConfigurationElement configElement;

	private final String id;
	private final String name;
	private final String concept_type;
	/**
	 * Position of the type in the list built by getTypes; compareTo orders by it, and the sentinel
	 * uses -1 so it sorts first.
	 */
	private final int numorder;
	/**
	 * Filled by getFactory on first use; if creation fails it stays null, so every later call
	 * tries again.
	 */
	private ResourceItemFactory factory;

	private final String targetClassName;
	/**
	 * Nesting type name to pattern name, with "" when no pattern is given; Hashtable rejects null
	 * keys, so a child without a nestingType attribute makes the constructor throw.
	 */
	private Hashtable<String, String> thematics = new Hashtable<String, String>();


	
	public ResourceItemType(IConfigurationElement configElement, int numorder) {
		this.configElement = configElement;
		this.numorder = numorder;
		// Missing id, target class or factory class attributes throw IllegalArgumentException,
		// which parseType catches; a missing name falls back to the id.
		this.id = getAttribute(ATT_ID, null);
		this.name = getAttribute(ATT_NAME, id);
		this.concept_type = getAttribute(ATT_CONCEPT_TYPE, null);
		this.targetClassName = getAttribute(ATT_TARGETCLASS, null);
		// only checks that the factory class attribute is present
		getAttribute(ATT_FACTORYCLASS, null);
		
		
		// Every child element is read as a thematic, whatever its tag name.
		IConfigurationElement [] children = configElement.getChildren();
		for (IConfigurationElement thematic : children) {
			String nestingName = thematic.getAttribute(ATT_NESTING_TYPE);
			String pattern = thematic.getAttribute(ATT_PATTERN);
			thematics.put(nestingName, (pattern == null) ? "" : pattern);
		}
	}
	

	public Enumeration<String> getThematicNames() {
		return this.thematics.keys();
	}
	
	/**
	 * A blank stored pattern, such as the "" put in when patternName was absent, or "  ", is
	 * reported as null.
	 */
	public String getPatternName(String thematicName) {
		String s = this.thematics.get(thematicName);
		if (s.trim().length() == 0) {
			return null;
		}
		
		return s;
	}
 
	
	/**
	 * Returns null for the sentinel (no config element), then the element's own value, then
	 * default_value; with no default, a missing attribute throws.
	 */
	private String getAttribute(String name, String default_value) {
		if (configElement == null) {
			return null;
		}
		
		String value = configElement.getAttribute(name);
		if (value != null) {
			return value;
		}
		if (default_value != null) {
			return default_value;
		}
		throw new IllegalArgumentException("Missing " + name + " attribute");
	}

	/**
	 * Negative when this type was parsed first; for example, ordinals 1 and 3 give -2.
	 */
	public int compareTo(Object o) {
		return this.numorder - ((ResourceItemType)o).numorder;
	}


	public String getId() {
		return this.id;
	}



	public String getName() {
		return this.name;
	}



	public String getConceptType() {
		return this.concept_type;
	}



	/**
	 * Returns null when the resource's class does not match the target class, or when no factory
	 * could be created.
	 */
	public IResourceItem newResource(Object resource) {
		if (! isTarget(resource)) {
			return null;
		}

		ResourceItemFactory rf = getFactory();
		if (rf == null) {
			return null;
		}

		return rf.newResource(this, resource);
	}



	public IResourceItem loadResource(String resource) {
		ResourceItemFactory rf = getFactory();
		if (rf == null) {
			return null;
		}

		return rf.loadResource(this, resource);
	}



	/**
	 * Both factory methods are overridden to return null, so getFactory is never reached with a
	 * null configElement through them.
	 */
	public static final ResourceItemType UNKNOWN_RESOURCE = new ResourceItemType() {

		public IResourceItem newResource(Object resource) {
			return null;
		}

		
		public IResourceItem loadResource(String resource) {
			return null;
		}

	};

	
	private ResourceItemType() {
		this.id = "unknown";
		this.name = "unknown";
		this.concept_type = "unknown";
		this.numorder = -1;
		this.configElement = null;
		this.targetClassName = "";
	}



	private static final String PLUGIN_CLASS = "fr.prineno.rcr.tallatec";
	private static final String EXT_PNT_CLASS = "annotatables";

	public static ResourceItemType[] getTypes() {
		if (cachedTypes != null) {
			return cachedTypes;
		}

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_CLASS, EXT_PNT_CLASS);
		IExtension[] extensions = extensionPoint.getExtensions();
		List<ResourceItemType> found = new ArrayList<ResourceItemType>();

		//The unknown type comes first in this list.
		found.add(UNKNOWN_RESOURCE);
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				// The ordinal is the current list size, so rejected elements use up no number: the
				// sentinel is at 0, and the first two accepted types get 1 and 2 even if an
				// invalid element lies between them.
				ResourceItemType proxy = parseType(configElements[j], found.size());
				if (proxy != null) {
					found.add(proxy);
				}
			}
		}

		cachedTypes = (ResourceItemType[])found.toArray(new ResourceItemType[found.size()]);
		return cachedTypes;
	}


	private static ResourceItemType parseType(IConfigurationElement configElement, int ordinal) {
		// Elements with any other tag are printed and skipped.
		if (!configElement.getName().equals(TAG_ANNOTATABLE)) {
			System.out.println(configElement.getName());
			return null;
		}

		// A failing contribution is reported by its stack trace and dropped, so the other types
		// still load.
		try {
			return new ResourceItemType(configElement, ordinal);

		} catch (Exception e) {
			String name = configElement.getAttribute(ATT_NAME);
			if (name == null) {
				name = "[missing name attribute]";
			}
			// the message is built but not shown; only the stack trace is printed
			String message = "Failed to load itemType named " + name + " in " + configElement.getDeclaringExtension().getContributor().getName();
			e.printStackTrace();

			return null;
		}
	}



	/**
	 * @param resource is a resource (not an IResourceItem but the resource wrapped by this resourceItem).
	 * @return true if the resource is compatible with this resourceItem. 
	 */
	private boolean isTarget(Object resource) {
		// Walks the superclass chain and compares each class name, and the names of the interfaces
		// it declares directly, with targetClassName; an interface reached only through another
		// interface is not matched.
		if (resource == null) {
			return false;
		}

		Class<? extends Object> theClass = resource.getClass();
		while (theClass != null) {
			if (theClass.getName().equals(this.targetClassName)) {
				return true;
			}

			Class<?>[] interfaces = theClass.getInterfaces();
			for (Class<?> theInterface : interfaces) {
				if (theInterface.getName().equals(this.targetClassName)) {
					return true;
				}
			}

			theClass = theClass.getSuperclass();
		}

		return false;
	}



	public String [] completePattern(IResourceItem item, String patternName) {
		// The null check covers the sentinel, which does not override this method.
		ResourceItemFactory rf = (configElement == null) ? null : getFactory();
		if (rf == null) {
			return null;
		}

		return rf.completePattern(item, patternName);
	}


	/**
	 * createExecutableExtension instantiates the class named in the factoryClass attribute; any
	 * failure is printed and null is returned, which every caller treats as "no result".
	 */
	private ResourceItemFactory getFactory() {
		if (this.factory != null) {
			return this.factory;
		}

		try {
			this.factory = (ResourceItemFactory)configElement.createExecutableExtension(ATT_FACTORYCLASS);

		} catch (Exception ex) {
			System.out.println("Failed to instantiate factory: "
					+ configElement.getAttribute(ATT_FACTORYCLASS) + " in type: "
					+ this.id + " in plugin: "
					+ configElement.getDeclaringExtension().getNamespace()); //$NON-NLS-1$ //$NON-NLS-2$
			ex.printStackTrace();
		}

		return this.factory;
	}

}
