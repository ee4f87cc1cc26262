package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JMenu;

/**
 * This is the central access to open editors. Per its method contracts, each edit method either
 * opens a new editor or focuses the one already showing that object. Editors can be reached by
 * index, key, file name or the editor itself. The save and update calls may throw, and
 * updateGraphSet reports cancellation by returning false.
 */
public interface EditionHandler
{
  /** Cree un edition d'un graphe reduit, ou le focus sur edition existante */
  public TallatecEditor editReducedGraph(CGObject graphObj, CGObject subgraphObj, boolean editable, Hashtable frontierConnections);
  
  /** Cree un edition d'un graphe dans une specification, ou le focus sur edition existante */
  public TallatecEditor editGraph(String graphLabel, CGObject graphObj, CGObject graphElement);
  
  /** Cree un edition d'une rule, ou le focus sur edition existante */
  public TallatecEditor editRule(CGObject ruleObj, CGObject ruleElement);
  
  /** Cree un edition d'un module, ou le focus sur edition existante */
  public void editModule(CGObject moduleObj, CGObject moduleElement);
  
  /** Cree un edition d'un graphe, ou le focus sur edition existante */
  public TallatecEditor editGraph(CGObject graphObj, CGObject graphElement);
  
  /** Cree un edition pour une hierarchy, ou le focus sur edition existante */
  public TallatecEditor editHierarchy(HierarchyProperty hierarchy, int cogNature);

  /** Cree un menu contenant la liste des editeurs */
  public JMenu createFocusEditorMenu();

  /** Signale un changement d'etat d'un editeur */
  public void editorChanged(TallatecEditor editor, boolean modified, boolean saved);

  /** Selectionne un editeur */
  public TallatecEditor selectEditor(int index);

  /**
   * This overload takes the editor itself. Unlike the index and file-name forms, it reports the
   * outcome as a boolean instead of returning an editor.
   */
  public boolean selectEditor(TallatecEditor editor);
  
  /** Selectionne un editeur */
  public TallatecEditor selectEditor(String fileName);
  
  /** Selectionne un module */
  public boolean selectModule(String moduleID);

  /** retourne un editeur a partir de sa clé */
  public TallatecEditor getEditor(String key);
  
  /** retourne un editeur  partir de son index */
  public TallatecEditor getEditor(int index);

  /** retourne l'objet edite a partir de son label */
  public CGObject getEditedObject(String idLabel);

  /** remplace edition d'un graphe reduit existant, par une nouvelle edition */
  public TallatecEditor replaceReducedGraph(CGObject graphObj, CGObject newGraph, boolean editable, Hashtable frontierConnections);
  
  /** retourne un iterateur sur les Edition */
  public Iterator<Edition> getEditionIterator();

  /** retourne un iterateur sur les CGObject */
  public Iterator<CGObject> getEditedObjectIterator();
  
  /** Sauvegarde tous les editeurs */
  public void saveEditions() throws Exception;

  /**
   * force un UpdateSet depuis la fenetre; retourne false si echec (cancelled) */
  public boolean updateGraphSet(CGObject graphSet) throws Exception;

  /** ferme tous les editeurs */
  public void closeEditors(boolean force);

  /** Zoomer sur un Graph */
  public void zoomOutGraph(CGObject cGraph, boolean zoomReduction);

  /** Dezoomer sur un Graph */
  public boolean zoomInGraph(CGObject cGraph);

  /** Passer le titre des editeurs  Saved si le fichier est sauvegard  */
  public void refreshTitles();
}
