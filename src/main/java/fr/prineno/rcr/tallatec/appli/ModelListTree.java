package fr.prineno.rcr.tallatec.appli;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

//=========================================================
/**
 * ModelListTree
 *  Delegate a JTree for his ListModel.
 */
public class ModelListTree
  implements ListModel
           , TreeWillExpandListener
           , TreeExpansionListener {

    /**
     * arbre delegue au modele de liste
     */
    private JTree arbre;

    /**
     * ecouteurs de liste
     */
    private ArrayList ecouteurs = new ArrayList();

    /**
     * nombre de lignes de l'arbre avant un deploiement ou un repli
     */
    private int total;

    //---------------------------------------------------------
    /**
     * Cree un delegue de l'arbre specifie pour son modele de liste.
     *
     * @param arbre
     */
    public ModelListTree(JTree arbre) {
        // This object exposes the tree's visible rows as list elements, so list index i is tree
        // row i.
        this.arbre = arbre;
        this.arbre.addTreeExpansionListener(this);
        this.arbre.addTreeWillExpandListener(this);
    }

    //---------------------------------------------------------
    /**
     * Notifie tous les ecouteurs que l'element de la liste a la
     * ligne rang a ete ajoute.
     *
     * @param rang - element ajoute
     */
    protected void fireIntervalAdded(int rang) {
        fireIntervalAdded(rang, rang);
    }
    //---------------------------------------------------------
    /**
     * Notifie tous les ecouteurs que les elements de la liste entre
     * les lignes debut et fin inclues ont ete ajoutes.
     *
     * @param debut - premier element ajoute
     * @param fin - dernier element ajoute
     */
    protected void fireIntervalAdded(int debut, int fin) {
        ListDataEvent evenement = new ListDataEvent(
            this, ListDataEvent.INTERVAL_ADDED, debut, fin);

        // Listeners are notified in the order they were added.
        Iterator iterateur = ecouteurs.iterator();
        while (iterateur.hasNext()) {
            ListDataListener ecouteur = (ListDataListener) iterateur.next();
            ecouteur.intervalAdded(evenement);
        }
    }

    //---------------------------------------------------------
    /**
     * Notifie tous les ecouteurs que l'element de la liste a la
     * ligne rang a ete supprime.
     *
     * @param rang - element supprime
     */
    protected void fireIntervalRemoved(int rang) {
        fireIntervalRemoved(rang, rang);
    }

    //---------------------------------------------------------
    /**
     * Notifie tous les ecouteurs que les elements de la liste entre
     * les lignes debut et fin inclues ont ete supprimes.
     *
     * @param debut - premier element supprime
     * @param fin - dernier element supprime
     */
    protected void fireIntervalRemoved(int debut, int fin) {
        ListDataEvent evenement = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, debut, fin);

        Iterator iterateur = ecouteurs.iterator();
        while (iterateur.hasNext()) {
            ListDataListener ecouteur = (ListDataListener) iterateur.next();
            ecouteur.intervalRemoved(evenement);
        }
    }

    //---------------------------------------------------------
    /**
     * Ajoute un ecouteur aux evenement survenant dans le modele de liste.
     *
     * @param ecouteur
     */
    public void addListDataListener(ListDataListener ecouteur) {
        ecouteurs.add(ecouteur);
    }

    //---------------------------------------------------------
    /**
     * Retourne l'element a l'index specifie dans la liste.
     *
     * @param index - index
     */
    public Object getElementAt(int index) {
        // The element is the last node on the path shown at that row.
        return arbre.getPathForRow(index).getLastPathComponent();
    }

    //---------------------------------------------------------
    /**
     * Retourne la taille de la liste
     */
    public int getSize() {
        return arbre.getRowCount();
    }

    //---------------------------------------------------------
    /**
     * Supprime un ecouteur aux evenement survenant dans le modele de liste.
     *
     * @param ecouteur
     */
    public void removeListDataListener(ListDataListener ecouteur) {
        ecouteurs.remove(ecouteur);
    }

    //---------------------------------------------------------
    public void treeCollapsed(TreeExpansionEvent event) {
        int rang = arbre.getRowForPath(event.getPath());
        int debut = rang + 1;
        // Removed rows follow the collapsed node directly. For example, with the node at row 2, 10
        // rows before and 6 after, rows 3 to 6 are removed.
        int fin = rang + total - arbre.getRowCount();
        // A node with no visible children changes no rows, so no event is fired.
        if (debut <= fin) {
            fireIntervalRemoved(debut, fin);
        }
    }

    //---------------------------------------------------------
    public void treeExpanded(TreeExpansionEvent event) {
        int rang = arbre.getRowForPath(event.getPath());
        int debut = rang + 1;
        // Added rows follow the expanded node directly. For example, with the node at row 2, 6
        // rows before and 10 after, rows 3 to 6 are added.
        int fin = rang + arbre.getRowCount() - total;
        if (debut <= fin) {
            fireIntervalAdded(debut, fin);
        }
    }

    //---------------------------------------------------------
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // The will-collapse and will-expand events arrive before the tree changes, so the count
        // taken here is the one before the change.
        total = arbre.getRowCount();
    }

    //---------------------------------------------------------
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        total = arbre.getRowCount();
    }
}
