package fr.prineno.rcr.tallatec.plugin;

import java.util.EventObject;

/**
 * Sent to ResourceManagerListener. The source is the resource manager or the project; both arrays are kept as
 * passed, without copying.
 */
public class ResourceManagerEvent extends EventObject {


    private static final long serialVersionUID = 36987687686868l;


    private final IResourceItem[] added;
    private final IResourceItem[] removed;



    public ResourceManagerEvent(Object source, IResourceItem[] added, IResourceItem[] removed) {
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
