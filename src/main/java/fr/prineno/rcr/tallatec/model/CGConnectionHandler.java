package fr.prineno.rcr.tallatec.model;

/**
 * Concrete default that refuses everything. Every predicate answers false, and the create and drop
 * methods return null. A handler subclass enables a behaviour only by overriding both the
 * predicate and its action.
 */
public class CGConnectionHandler
{
    // =================== pr?dicats grammaticaux sur les connexions =======================

    /** retourne true si cette factory accepte le déplacement d'un vertex par un fil */
    public boolean acceptDragAction()
    {
        return false;
    }

    /** retourne true si cette factory accepte que les vertices déroulent des fils lors d'un déplacement */
    public boolean acceptDropAction()
    {
        return false;
    }

    /**
     * retourne vrai s'il existe des connexions sur ce vertex
     * entre ce vertex et ceux pouvant être déplacés par les fils
     */
    public boolean canDrop(CGObject cog)
    {
        return false;
    }

    /**
     * retourne les vertices pouvant être déplacés par les fils de
     * dropped sans effectuer ce déplacements de manière récursive
     */
    public CGObjectConnection drop(CGObjectConnection parent)
    {
        // Returns null, consistent with canDrop answering false.
        return null;
    }

    /** efface la connexion en cascade ?ventuellement */
    public void delete(CGObjectConnection cnx)
    {
    }

    /** retourne true si cette fabrique accepte une connexion entre source_cog et target_cog */
    public boolean acceptConnection(CGObject source_cog, CGObject target_cog)
    {
        return false;
    }

    /**
     * crée une connexion entre deux CGObjects source_cog et target_cog
     */
    public CGObjectConnection createCGObjectConnection(CGObject source_cog, CGObject target_cog)
    {
        // Returns null, matching acceptConnection answering false.
        return null;
    }

    /** retourne true si l'objet peut etre mis ? jour */
    public boolean canUpdate(CGObjectConnection cnx)
    {
        return false;
    }

    /** met ? jour le objet */
    public CGObject updateCGObjectConnection(CGObjectConnection cnx)
    {
        // Returns the given connection itself, unchanged. This is valid because a connection is a
        // CGObject.
        return cnx;
    }
}
