package fr.prineno.rcr.tallatec.plugin;

/**
 * The factory of a resource type (factoryClass of a resourceType of the "annotatables" extension
 * point): it makes the resource items of the objects of the type and completes the patterns of
 * their annotations.
 */
public abstract class ResourceItemFactory {

	public ResourceItemFactory() {
	}

	/** the item of the resource of this id, or null if the factory knows none */
	public abstract IResourceItem loadResource(ResourceItemType type, String id);

	/** a new item for the object, or null if the factory does not take it */
	public abstract IResourceItem newResource(ResourceItemType type, Object o);

	/**
	 * The values of the pattern of this name for the item: the i-th value replaces "#i" (counted
	 * from 1) in the pattern; null when the factory has none.
	 */
	public abstract String[] completePattern(IResourceItem item, String patternName);
}
