package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.action.TransitiveReductionAction;
import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.BinaryRelationConnection;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.FrontierProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.TypeListProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class  EditorManager implements TallatecEditorListener
{

    /**
     * Receives every control message. The control methods call it without a null check.
     */
    protected MessageTablePanel errorListPanel = null;
    protected CGObject qgraph = null;
    //  ------------------------------------------------------------------>
    //  Conteneurs de vues arborescentes
    //  ------------------------------------------------------------------>
    protected HierarchyJTree[] h_tree = new HierarchyJTree[3];
    /**
     * Set by createGraphSetPanel.
     */
    protected GraphJTree graphJTree = null;
    //  ------------------------------------------------------------------>
    //  Noms symboliques des hiérarchies
    //  ------------------------------------------------------------------>
    protected final String[] h_prop_codes =
            {"CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY", "NESTING_TYPE_HIERARCHY"};
    //  ------------------------------------------------------------------>
    //  Instance unique du gestionnaire des éditeurs
    //  ------------------------------------------------------------------>
    private static EditorManager instance = null;

    /**
     * Walks the nesting type hierarchy below parent and checks each child's module (its DIMENSION
     * id) against the parent's module. Returns true at once when the vocabulary has no MODULES
     * property. A parent without a module imposes nothing on its children, but they are still
     * visited recursively.
     */
    private boolean controlNestingTypeModuleDependency(HierarchyProperty.HNode parent) {
        ModuleProperty moduleProp = (ModuleProperty) getVocabulary().getProperty("MODULES");
        if (moduleProp == null) return true;
        else {
            boolean correct = true;
            String parent_id_module = (String) parent.cog.getPropertyValue("DIMENSION");
            CGObject parent_module = null;
            // An empty DIMENSION string counts as no module, the same as null.
            if (parent_id_module != null && parent_id_module.length() > 0) {
                parent_module = moduleProp.searchById(parent_id_module);
            }
            HierarchyProperty ctprop = (HierarchyProperty) getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
            HierarchyProperty rtprop = (HierarchyProperty) getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
            HierarchyProperty ntprop = (HierarchyProperty) getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
            for (Enumeration e = parent.children(); e.hasMoreElements(); ) {
                //for all children
                HierarchyProperty.HNode node = (HierarchyProperty.HNode) e.nextElement();
                if (parent_module != null) {
                    //the parent nesting type has a module: the child must have a compatible one
                    String child_id_module = (String) node.cog.getPropertyValue("DIMENSION");
                    System.out.println("child_id_module=" + child_id_module);
                    // As for the parent, null and empty ids both mean no module is attached.
                    if (child_id_module == null || child_id_module.length() == 0) {
                        //no module was atached to the current nesting type
                        errorListPanel.addMessage(
                                0,
                                "A module must be attached to nesting type " +
                                        node.cog.getPropertyValue("LABEL") + " : the more general acceptable module is " +
                                        parent_module.getPropertyValue("LABEL"), null);
                        correct = false;
                    } else {
                        CGObject module = moduleProp.searchById(child_id_module);
                        if (module == null) {
                            //the referenced module can't be found
                            errorListPanel.addMessage(
                                    0,
                                    "A module is referenced by nesting type " +
                                            node.cog.getPropertyValue("LABEL") + " (module id=" + child_id_module + ") but the " +
                                            " module can't be found", null);
                            correct = false;
                        } else {
                            //verify that concept types belongs to a module are in the more general
                            // concept types defined into the parent module
                            TypeListProperty conceptsPropParent = ((TypeListProperty) parent_module.getProperty("CONCEPT_TYPE"));
                            Object[] ids_parent = (Object[]) conceptsPropParent.getValue();
                            Vector<CGObject> parent_ct = new Vector<>();
                            for (int i = 0; i < ids_parent.length; i++) {
                                parent_ct.addElement(ctprop.searchById((String) ids_parent[i]));
                            }
                            TypeListProperty conceptsPropChild = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
                            Object[] ids = (Object[]) conceptsPropChild.getValue();
                            for (int i = 0; i < ids.length; i++) {
                                CGObject cog = ctprop.searchById((String) ids[i]);
                                Vector<CGObject> v = new Vector<>();
                                v.addElement(cog);
                                // A module is compared with its parent's only when the two differ,
                                // so a child that references the same module object as its parent
                                // is never reported.
                                if (!ctprop.isKindOf(parent_ct, v) && module != parent_module) {
                                    errorListPanel.addMessage(
                                            0,
                                            "concept type " + cog.getPropertyValue("LABEL") + " in module " + module.getPropertyValue("LABEL")
                                                    + " (ref. by nesting type " + node.cog.getPropertyValue("LABEL")
                                                    + ") must be subsumed by module " + parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                            //verify that relation types belongs to a module are in the more general
                            // relation types defined into the parent module
                            TypeListProperty relationsPropParent = ((TypeListProperty) parent_module.getProperty("RELATION_TYPE"));
                            ids_parent = (Object[]) relationsPropParent.getValue();
                            Vector<CGObject> parent_rt = new Vector<>();
                            for (int i = 0; i < ids_parent.length; i++) {
                                parent_rt.addElement(rtprop.searchById((String) ids_parent[i]));
                            }
                            TypeListProperty relationsPropChild = (TypeListProperty) module.getProperty("RELATION_TYPE");
                            ids = (Object[]) relationsPropChild.getValue();
                            for (int i = 0; i < ids.length; i++) {
                                CGObject cog = rtprop.searchById((String) ids[i]);
                                Vector<CGObject> v = new Vector<>();
                                v.addElement(cog);
                                if (!rtprop.isKindOf(parent_rt, v) && module != parent_module) {
                                    errorListPanel.addMessage(
                                            0,
                                            "relation type " + cog.getPropertyValue("LABEL") + " in module " + module.getPropertyValue("LABEL")
                                                    + " (ref. by nesting type " + node.cog.getPropertyValue("LABEL")
                                                    + ") must be subsumed by module " + parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                            //verify that nesting types belongs to a module are in the more general
                            // nesting types defined into the parent module
                            TypeListProperty nestingsPropParent = ((TypeListProperty) parent_module.getProperty("NESTING_TYPE"));
                            ids_parent = (Object[]) nestingsPropParent.getValue();
                            Vector<CGObject> parent_nt = new Vector<>();
                            for (int i = 0; i < ids_parent.length; i++) {
                                parent_nt.addElement(ntprop.searchById((String) ids_parent[i]));
                            }
                            TypeListProperty nestingsPropChild = (TypeListProperty) module.getProperty("NESTING_TYPE");
                            ids = (Object[]) nestingsPropChild.getValue();
                            for (int i = 0; i < ids.length; i++) {
                                CGObject cog = ntprop.searchById((String) ids[i]);
                                Vector<CGObject> v = new Vector<>();
                                v.addElement(cog);
                                if (!ntprop.isKindOf(v, parent_nt) && module != parent_module) {
                                    errorListPanel.addMessage(
                                            0,
                                            "nesting type " + cog.getPropertyValue("LABEL") + " in module " + module.getPropertyValue("LABEL")
                                                    + " (ref. by nesting type " + node.cog.getPropertyValue("LABEL")
                                                    + ") must be subsumed by module " + parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                        }
                    }
                }
                // Because && short-circuits, once correct is false the recursive call is skipped
                // for the remaining children, so their subtrees are not examined in this pass.
                correct = correct && controlNestingTypeModuleDependency(node);
            }
            return correct;
        }
    }

    //  ------------------------------------------------------------------>
    //  Contrôle le graphe de service
    //  ------------------------------------------------------------------>
    public boolean controlQueryGraph() {
        return controlGraph(qgraph, qgraph);
    }

    //  ------------------------------------------------------------------>
    //  Verifie les accolades dans une hiérarchie de relations
    //  ------------------------------------------------------------------>
    protected boolean controlRelationTypeHierarchy(boolean concept_type_hierarchy_ok) {
        // Returns false without any message when there is no vocabulary. The argument tells
        // whether the concept type hierarchy passed its check, and signatures are verified only
        // when it did.
        if (getVocabulary() == null) return false;

        //  ---------------------------------------------------------->
        //  Si l'éditeur est déjà créé, je lui demande de se mettre à jour
        //  ---------------------------------------------------------->
        if (getHierarchyEditor(1) != null) {
            updateHierarchy(1);
        }
        //  ---------------------------------------------------------->
        //  Je vais voir si je trouve une propriété d'accolades de
        //  relation quelque part
        //  ---------------------------------------------------------->
        HierarchyProperty h_prop = (HierarchyProperty) getVocabulary().getProperty(h_prop_codes[1]);
        if (h_prop == null) {
            errorListPanel.addMessage(getVocabulary(),
                    null,
                    0,
                    "main property " + h_prop_codes[1] + " missing in relation type hierarchy", null);
            return false;
        }
        //  ---------------------------------------------------------->
        //  Vérification de la dispo des propriétés des types -> si les
        // arités ne sont pas disponibles, pas la peine d'aller plus loin
        //  ---------------------------------------------------------->
        boolean prop_not_avail = false;
        // Every property of every relation type is run, and its result is posted as a message
        // whether or not it is available. Any unavailable property stops the method before the
        // hierarchy itself is run.
        for (Iterator k = h_prop.getIterator(); k.hasNext(); ) {
            CGObject cgo = (CGObject) k.next();
            Object[] properties = cgo.getProperties();
            for (int j = 0; j < properties.length; j++) {
                CGObjectProperty property = (CGObjectProperty) properties[j];
                property.run();
                if (!property.available())
                    prop_not_avail = true;
                Vector concerned_objs = new Vector();
                concerned_objs.addElement(cgo);
                errorListPanel.addMessage(1,
                        concerned_objs,
                        property,
                        null);
            }
        }
        //  ---------------------------------------------------------->
        //  Si une des arités n'est pas disponible, pas la peine d'aller plus loin !!
        //  ---------------------------------------------------------->
        if (prop_not_avail == true) return false;
        else {
            //  ---------------------------------------------------------->
            //  Je demande au calculateur de propriété de construire pour moi
            //  les accolades
            //  ---------------------------------------------------------->
            h_prop.run();
            //  ---------------------------------------------------------->
            //  Si la hiérarchie n'est pas bonne, il faut s'arrêter là
            //  ---------------------------------------------------------->
            if (!h_prop.available()) {
                // This is checked only after run(), which needs every type property to be
                // available.
                errorListPanel.addMessage(1, null, h_prop, null);
                return false;
            } else {
                // Several maximal elements for one arity are reported, but this does not make the
                // method return false.
                Vector roots = h_prop.getRoots();
                Hashtable h = new Hashtable(); // key = arity  ; v= vector of relation type with the same arity
                //  ---------------------------------------------------------->
                //  Je vérifie qu'il n'y a qu'un seul élément maximal par arité
                //  ---------------------------------------------------------->
                for (int i = 0; i < roots.size(); i++) {
                    CGObject relationType = (CGObject) roots.elementAt(i);
                    SignatureProperty sp = (SignatureProperty) relationType.getProperty("signature");
                    // Roots are grouped by arity under a string key. For example, roots of arities
                    // 2, 2 and 3 give "2" with two types and "3" with one type, so one message is
                    // posted for arity 2 with a count of 2.
                    Vector v = (Vector) h.get("" + sp.getArity());
                    if (v == null) {
                        v = new Vector();
                        h.put("" + sp.getArity(), v);
                    }
                    v.addElement(relationType);
                }
                for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
                    Vector v = (Vector) e.nextElement();
                    if (v.size() > 1) {
                        // The first type of the group supplies the arity wording for the message.
                        String s = getStringArity((CGObject) v.elementAt(0));
                        errorListPanel.addMessage(
                                1,
                                v,
                                1,
                                s + " relation type hierarchy contains more than one maximal element (" + v.size() + ")", null);
                    }
                }

                //  ---------------------------------------------------------->
                //  Vérification de la compatibilité des signatures
                //  ---------------------------------------------------------->
                if (concept_type_hierarchy_ok) {
                    TreeNode node = (TreeNode) h_prop.getRoot();
                    for (Enumeration e = node.children(); e.hasMoreElements(); ) {
                        HierarchyProperty.HNode node2 = (HierarchyProperty.HNode) e.nextElement();
                        // A failed signature check does not stop the loop. Every top-level branch
                        // is checked, and the flag then makes the method return false.
                        if (!verifySignatureCompatibility(node2, h_prop))
                            prop_not_avail = true;
                    }
                } else {
                    // This message is posted in place of the signature check and does not change
                    // the result.
                    errorListPanel.addMessage(
                            1,
                            null,
                            1,
                            "Signatures can not be verified until concept type hierarchy is not correct", null);
                }

                //  ---------------------------------------------------------->
                //  Vérification des arêtes de transitivité (s'il en existe, on signale qu'on peut les enlever)
                //  ---------------------------------------------------------->
                Vector edges = h_prop.getTransitiveEdges();
                // A single reduction action is shared by all the redundant-arc messages.
                TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(1);
                for (Enumeration e = edges.elements(); e.hasMoreElements(); ) {
                    // Final so the "Remove it" action can capture it. The hierarchy editor is
                    // looked up when the action runs, not when the message is built.
                    final CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
                    Vector concerned = new Vector();
                    concerned.addElement(cnx.getSource());
                    concerned.addElement(cnx.getTarget());
                    concerned.addElement(cnx);
                    Vector actions = new Vector();
                    actions.add(new AbstractAction("Remove it") {
                        public void actionPerformed(ActionEvent e) {
                            TallaTecEditor ed = editHierarchy(1, true, null);
                            ed.remove(cnx);
                        }
                    });
                    actions.add(transitive_reduction);
                    errorListPanel.addMessage(
                            1,
                            concerned,
                            1,
                            "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.", actions);
                }

                // Redundant arcs are only reported. A false result comes only from unavailable
                // properties or failed signature checks.
                return !prop_not_avail;
            }
        }
    }

    /**
     * Checks a rule graph. Connections of nature 12 must not cross between hypothesis and
     * conclusion. Coreference links must stay on one side, and frontier links must cross. Both
     * kinds of link must join endpoints of nature 1. Every violation is posted before returning,
     * so all errors of the rule are listed together.
     */
    protected boolean controlRule(CGObject rule) {
        //  ---------------------------------------------------------->
        //  Partie hypothèse
        //  ---------------------------------------------------------->
        boolean prop_avail = true;
        // The rule must have a GRAPH_PROPERTY. Unlike COREF and FRONTIER, it is not null-checked.
        SGGraphProperty gprop = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
        for (Iterator k = gprop.getEdgeIterator(); k.hasNext(); ) {
            CGObjectConnection cnx = (CGObjectConnection) k.next();
            if (cnx.getNature() == 12) {
                Boolean sourceConc = (Boolean) cnx.getSource().getPropertyValue("CONCLUSION");
                Boolean targetConc = (Boolean) cnx.getTarget().getPropertyValue("CONCLUSION");
                // A missing CONCLUSION value counts as hypothesis; only an explicit true puts an
                // element in the conclusion.
                boolean b1 = sourceConc != null && sourceConc.booleanValue() == true;
                boolean b2 = targetConc != null && targetConc.booleanValue() == true;
                if (b1 != b2) {
                    Vector concerned_objs = new Vector();
                    concerned_objs.addElement(cnx);
                    concerned_objs.addElement(cnx.getSource());
                    concerned_objs.addElement(cnx.getTarget());
                    errorListPanel.addMessage(rule,
                            concerned_objs,
                            0,
                            "Connections between concept and relation are forbidden throw hypothesis and conclusion", null);
                    prop_avail = false;
                }
            }
        }
        //  ---------------------------------------------------------->
        //  Vérifie la cohérence des liens de coréférence (même partie)
        //  ---------------------------------------------------------->
        CorefProperty corefprop = (CorefProperty) rule.getProperty("COREF");
        if (corefprop != null) {
            for (Iterator k = corefprop.getEdgeIterator(); k.hasNext(); ) {
                CGObjectConnection cnx = (CGObjectConnection) k.next();
                if (cnx.getNature() == 13) {
                    //the endpoints are both concepts
                    if ((cnx.getSource().getNature() != 1) ||
                            (cnx.getTarget().getNature() != 1)) {
                        Vector concerned_cog = new Vector();
                        // Only one endpoint is reported: the source when it is not of nature 1,
                        // otherwise the target.
                        if (cnx.getSource().getNature() != 1) {
                            concerned_cog.addElement(cnx.getSource());
                        } else {
                            concerned_cog.addElement(cnx.getTarget());
                        }
                        errorListPanel.addMessage(rule,
                                concerned_cog,
                                0,
                                "Coreference link is only allowed between concepts", null);
                        prop_avail = false;
                    }
                    //the endpoints are either both in th hypothesis, or both in the conclusion
                    Boolean sourceConc = (Boolean) cnx.getSource().getPropertyValue("CONCLUSION");
                    Boolean targetConc = (Boolean) cnx.getTarget().getPropertyValue("CONCLUSION");
                    boolean b1 = sourceConc != null && sourceConc.booleanValue() == true;
                    boolean b2 = targetConc != null && targetConc.booleanValue() == true;
                    if (b1 != b2) {
                        Vector concerned_cog = new Vector();
                        concerned_cog.addElement(cnx);
                        concerned_cog.addElement(cnx.getSource());
                        concerned_cog.addElement(cnx.getTarget());
                        errorListPanel.addMessage(rule,
                                concerned_cog,
                                0,
                                "Coreference is not possible between hypothesis and conclusion: use frontier link instead", null);
                        prop_avail = false;
                    }
                }
            }
        }
        FrontierProperty frontierprop = (FrontierProperty) rule.getProperty("FRONTIER");
        if (frontierprop != null) {
            for (Iterator k = frontierprop.getEdgeIterator(); k.hasNext(); ) {
                CGObjectConnection cnx = (CGObjectConnection) k.next();
                if (cnx.getNature() == 14) {
                    //the endpoints are both concepts
                    if ((cnx.getSource().getNature() != 1) ||
                            (cnx.getTarget().getNature() != 1)) {
                        Vector concerned_cog = new Vector();
                        if (cnx.getSource().getNature() != 1) {
                            concerned_cog.addElement(cnx.getSource());
                        } else {
                            concerned_cog.addElement(cnx.getTarget());
                        }
                        errorListPanel.addMessage(rule,
                                concerned_cog,
                                0,
                                "Frontier link is only allowed between concepts", null);
                        prop_avail = false;
                    }
                    //one endpoint is in the conclusion, the other in the hypothesis
                    Boolean sourceConc = (Boolean) cnx.getSource().getPropertyValue("CONCLUSION");
                    boolean sourceIsConc = sourceConc != null && sourceConc.booleanValue() == true;
                    Boolean targetConc = (Boolean) cnx.getTarget().getPropertyValue("CONCLUSION");
                    boolean targetIsConc = targetConc != null && targetConc.booleanValue() == true;
                    // The link is rejected when both endpoints are on the same side, the reverse
                    // of the coreference rule.
                    if ((targetIsConc && sourceIsConc) ||
                            (!targetIsConc && !sourceIsConc)) {
                        Vector concerned_cog = new Vector();
                        concerned_cog.addElement(cnx);
                        concerned_cog.addElement(cnx.getSource());
                        concerned_cog.addElement(cnx.getTarget());
                        errorListPanel.addMessage(rule,
                                concerned_cog,
                                0,
                                "Frontier link is only allowed between hypothesis and conclusion", null);
                        prop_avail = false;
                    }
                }
            }
            // Both returns give the same value. A missing COREF or FRONTIER property adds no
            // error.
            return prop_avail;
        }
        return prop_avail;
    }

    /**
     * Runs the checks in dependency order: concept types, relation types, nesting types, then
     * modules. It stops at the first one that fails, and graphs are refreshed only when all of
     * them pass.
     */
    public boolean controlVocabulary() {
        if (getVocabulary() == null) return false;
        // Messages are cleared first so the panel lists only this run's results. When there is no
        // vocabulary, the method returns false before clearing.
        errorListPanel.clearMessages();
        //  ---------------------------------------------------------->
        //  Contrôle de la hiérarchie de types de concepts
        //  ---------------------------------------------------------->
        //  ---------------------------------------------------------->
        //  S'il y a un éditeur, il faut le mettre à jour pour prendre
        //  en compte les modifications
        //  ---------------------------------------------------------->
        if (getConceptTypeEditor() != null) {
            // An open editor is pushed into its hierarchy first so the check sees the edits made
            // in it.
            updateHierarchy(0);
        }
        boolean b = controlConceptTypeHierarchy();
        if (b == false) return false;
        // A tree view is updated only after its hierarchy passes, and h_tree[0] to h_tree[2] must
        // already exist.
        h_tree[0].update();
        //  ---------------------------------------------------------->
        //  Contrôle de la hiérarchie de types de relations
        //  ---------------------------------------------------------->
        if (getRelationTypeEditor() != null) {
            updateHierarchy(1);
        }
        // true is passed because the concept type check above has already succeeded.
        b = controlRelationTypeHierarchy(true);
        if (b == false) return false;
        h_tree[1].update();

        //  ---------------------------------------------------------->
        //  Contrôle de la hiérarchie de types d'emboitements
        //  ---------------------------------------------------------->
        if (getNestingTypeEditor() != null) {
            updateHierarchy(2);
        }
        AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler.instance().getProperty("general", "application_info");
        // When the profile has no application_info property, both nesting types and modules are
        // checked.
        if (appliInfoProp == null || appliInfoProp.nestingAllowed()) {
            b = controlNestingTypeHierarchy();
            if (b == false) return false;
            h_tree[2].update();
        }
        //  ---------------------------------------------------------->
        //  Contrôle des modules
        //  ---------------------------------------------------------->
        if ((appliInfoProp == null || appliInfoProp.moduleAllowed())
                && controlModules() == false) {
            return false;
        }

        refreshGraphs();
        return true;
    }

    //  ------------------------------------------------------------------>
    //  Editeur de graphe binaire
    //  ------------------------------------------------------------------>
    public TallaTecEditor createBinaryRelationEditor() {
        //  ---------------------------------------------------------->
        //  Editeur
        //  ---------------------------------------------------------->
        TallaTecEditor editor = new TallaTecEditor("a graph with binary relations");
        //  ---------------------------------------------------------->
        //  Crée le factory à installer dans l'éditeur
        //  ---------------------------------------------------------->
        editor.addFactory(new ConceptFactory());
        //  ---------------------------------------------------------->
        //  Crée le gestionnaire de connexions des relations binaires
        //  ---------------------------------------------------------->
        editor.addConnectionHandler(new BinaryRelationConnection());
        //  ---------------------------------------------------------->
        //  L'éditeur traite le dessin, la sélection et l'édition des objets
        //  représentés par le graphe
        //  ---------------------------------------------------------->
        new TallatecJGraph(editor);
        //  ---------------------------------------------------------->
        //  Ajout d'un listener sur l'éditeur
        //  ---------------------------------------------------------->
        editor.addListener(this);
        // The TallatecJGraph built above is not kept here, so only its construction with the editor
        // matters. This manager is registered to receive the editor's events.
        return editor;
    }

    /**
     * Builds the panel for the graph set hierarchy and keeps its tree in graphJTree. Pressing on a
     * node shows its text in the label. A right-click opens the node popup menu, and a double
     * left-click opens the graph.
     */
    protected JPanel createGraphSetPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        HierarchyProperty hp = (HierarchyProperty)
                getGraphSet().getProperty("GRAPH_HIERARCHY");
        final GraphJTree tree = new GraphJTree(hp.getRoots());
        graphJTree = tree;

        JScrollPane scrollPane = new JScrollPane(tree);
        panel.add(scrollPane, BorderLayout.CENTER);
        final JLabel label = new JLabel();
        panel.add(label, BorderLayout.SOUTH);
        // Style 0 is plain, at 11 points.
        label.setFont(new java.awt.Font("SansSerif", 0, 11));
        MouseListener ml = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {

                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                // getRowForLocation returns -1 when the pointer is not over a row, so clicks on
                // empty space do nothing.
                if (selRow != -1) {
                    TreeNode node = (TreeNode) selPath.getLastPathComponent();
                    label.setText("" + node);
                }

            }

            public void mouseReleased(MouseEvent e) {
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    // The popup is handled on release, where isPopupTrigger is true on some
                    // platforms. The row is selected first so the menu applies to the clicked
                    // node.
                    if (e.getClickCount() == 1 &&
                            (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
                        tree.setSelectionPath(selPath);
                        JPopupMenu menu =
                                EditorMenuFactory.instance().createTreeNodePopupMenu(tree, selPath, false);
                        menu.show(tree, e.getX(), e.getY());
                    } else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
                        // Nodes whose user object is not a CGObject do nothing on double-click.
                        if (node.getUserObject() == null || !(node.getUserObject() instanceof CGObject)) {
                            return;
                        }
                        CGObject graph = (CGObject) node.getUserObject();
                        // When selectGraphEditor returns true, no new editor is opened.
                        if (EditorManager.instance().selectGraphEditor(graph)) {
                            return;
                        }
                        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
                        FactGraphEditorProperty gep = (FactGraphEditorProperty)
                                ProfileHandler.instance().getProperty("general", "fact_graph_editor");
                        // Graphs with more vertices than the profile's whole-graph limit open as a
                        // reduced view. For example, with a limit of 100, a graph of 150 vertices
                        // opens reduced.
                        if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit()) {
                            // graph too large: open a reduced view around its first concept
                            Hashtable selection = new Hashtable();
                            Iterator it = gprop.getConceptIterator();
                            // The loop runs once, so the selection holds only the first concept,
                            // keyed by its id. The graph must have at least one concept, or next()
                            // throws.
                            for (int i = 0; i < 1; i++) {
                                CGObject concept = (CGObject) it.next();
                                selection.put(
                                        concept.getId(),
                                        concept);
                            }
                            EditorManager.instance().editReducedGraph(graph, true, selection);
                            return;
                        }
                        // A null editor means none was opened, and then nothing is selected.
                        TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.blue, 'F', null);
                        if (editor != null) {
                            EditorManager.instance().selectGraphEditor(graph);
                        }

                    }
                }
            }
        };
        tree.addMouseListener(ml);
        return panel;
    }

}
