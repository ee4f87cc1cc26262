/*
 * Carries a ResourceManager change notice: the event source is that manager, and the two getters
 * return the same added and removed arrays the constructor received.
 */
package fr.prineno.rcr.tallatec.plugin;

import java.util.EventObject;

public class ResourceManagerEvent extends EventObject {
	private static final long serialVersionUID = 36987687686868L;
	
	private final IResourceItem[] added;
	private final IResourceItem[] removed;
	
	
	public ResourceManagerEvent(ResourceManager source,  IResourceItem[] itemsAdded, IResourceItem[] itemsRemoved) {
		super(source);
		added = itemsAdded;
		removed = itemsRemoved;
	}
	
	public IResourceItem[] getItemlsAdded() {
		return added;
	}
	
	public IResourceItem[] getItemlsRemoved() {
		return removed;
	}
}
