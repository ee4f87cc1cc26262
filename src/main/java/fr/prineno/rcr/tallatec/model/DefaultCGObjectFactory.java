package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.Image;
import java.util.Vector;

/**
 * Classe de base d'une CGObjectFactory, possédant des implémenations
 * par défaut de tous les service des factories
 *
 * @see fr.prineno.rcr.tallatec.kernel.CGObjectFactory
 */
public abstract class DefaultCGObjectFactory implements CGObjectFactory
{
    /** the project whose vocabulary the objects take their types from, or null for the editor's */
    protected ProjectEnvironment pEnv = null;

    /** the vocabulary of the project, or of the editor when the factory has no project */
    protected CGObject vocabulary()
    {
        return pEnv != null ? pEnv.getVocabulary() : EditorManager.instance().getVocabulary();
    }

    // =================================== insertion d'un vertex ======================================

    public abstract CGObject createCGObject();

    /**
     * This is the default popup label; subclasses override it to name their object.
     */
    public String getInsertString()
    {
        return "Insert object";
    }

    /**
     * Null means the insert popup entry has no icon.
     */
    public Image getInsertIcon()
    {
        return null;
    }

  /** retourne true si cette factory accepte l'action d'insertion */
  public boolean acceptInsertAction()
  {
    // Every accept and can predicate here answers false. A subclass enables a behaviour only by
    // overriding that predicate, plus the matching action where one exists.
    return false;
  }

  /** retourne true si cette factory accepte du regroupement */
  public boolean acceptGroupingAction()
  {
    return false;
  }

  /** retourne true si cette factory accepte le déplacement */
  public boolean acceptDragAction()
  {
    return false;
  }

  /** retourne true si cette factory accepte les déplacements par les fils */
  public boolean acceptDropAction()
  {
    return false;
  }

  /**
   * retourne vrai s'il existe un déplacement possible sur ce vertex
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
  public CGObject drop(CGObject cog)
  {
    // Returns null, consistent with canDrop answering false.
    return null;
  }

  /** retourne true si cette fabrique accepte que le type cible soit inséré avec le type source */
  public boolean acceptInsertionWith(CGObject cible)
  {
    return false;
  }
  /**
   * supprime le cognitive_object si on veut avoir un comportement particulier
   */
  public void delete(CGObject cog)
  {
  }

  // ============================================== regroupement de vertices ======================================

  /** retourne true si les vertices peuvent etre groupées */
  public boolean canGroup(Vector grouped_objects)
  {
    return false;
  }

  /** retourne true si parent peut contenir child  */
  public boolean canContain(CGObject parent, CGObject child)
  {
    return false;
  }
  
  /** group l'ensemble de vertices */
  public CGObject group(Vector grouped_objects)
  {
    // Returns null, consistent with canGroup answering false.
    return null;
  }

  /** retourne true si on accepte l'édition en place */
  public boolean acceptEditInPlace(CGObject cog,String val)
  {
    // Answers false for every value, so in-place editing is off by default.
    return false;
  }

  /** edite l'objet en place ; retourne la nouvelle valeur telle quelle */
  public String editInPlace(CGObject cog,String val)
  {
    // Leaves cog untouched and hands the typed text back as is.
    return val;
  }
}
