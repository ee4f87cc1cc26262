/*
 * Base factory whose defaults refuse every editor action. All the accept methods, canDrop and
 * canGroup return false, drop and group return null, and delete does nothing. Subclasses must
 * supply createCGObject and override only the actions they support.
 */
package fr.prineno.rcr.tallatec.model;

import java.awt.Image;
import java.util.Vector;

public abstract class DefaultCGObjectFactory implements CGObjectFactory {

    public abstract CGObject createCGObject();

    public String getInsertString() {
        return "Insert object";
    }

    public Image getInsertIcon() {
        return null;
    }

    public boolean acceptInsertAction() {
        return false;
    }

    public boolean acceptGroupingAction() {
        return false;
    }

    public boolean acceptDragAction() {
        return false;
    }

    public boolean acceptDropAction() {
        return false;
    }

    public boolean canDrop(CGObject cog) {
        return false;
    }

    public CGObject drop(CGObject cog) {
        return null;
    }

    public void delete(CGObject cog) {
    }

    public boolean canGroup(Vector grouped_objects) {
        return false;
    }

    public CGObject group(Vector grouped_objects) {
        return null;
    }

    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        return false;
    }

    /**
     * The default gives back the proposed value unchanged and touches no property of the object.
     */
    public String editInPlace(CGObject cog, String newValue) {
        return newValue;
    }

}
