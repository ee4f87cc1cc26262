package fr.prineno.rcr.tallatec.plugin;

/**
 * The top level interface to be implemented by each resources created in tallatec.
 * 
 *
 */
public interface IResourceItem {

	/** Empty array of resources */
	public static final IResourceItem[] NONE = new IResourceItem[] {};

	/**
	 * Return the name of the resource
	 * 
	 * @return the name of the resource
	 */
	public String getName();

	/**
	 * Return the id of the resource
	 * 
	 * @return the id of the resource
	 */
	public String getId();

	/**
	 * Return the type of resource
	 * 
	 * @return the type of resource
	 */
	public ResourceItemType getType();

	/**
	 * Predicate which define if a given object has this instance as resource
	 * 
	 * @param object
	 *            an object
	 * @return true if the given object as this instance as resource
	 */
	public boolean isResourceFor(Object object);

}
