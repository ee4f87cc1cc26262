package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.util.EventObject;

/**
 * Sent to ResourceManagerListener. The source is the ProjectEnvironment; both arrays are kept as
 * passed, without copying.
 */
public class ResourceManagerEvent extends EventObject {


    private static final long serialVersionUID = 36987687686868l;


    private final IResourceItem[] added;
    private final IResourceItem[] removed;



    public ResourceManagerEvent(ProjectEnvironment source, IResourceItem[] added, IResourceItem[] removed) {
        super(source);
        this.added = added;
        this.removed = removed;
    }


    public IResourceItem[] getItemlsAdded() {
        return added;
    }


    public IResourceItem[] getItemlsRemoved() {
        return removed;
    }



}
