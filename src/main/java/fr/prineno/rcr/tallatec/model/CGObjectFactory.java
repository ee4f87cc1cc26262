package fr.prineno.rcr.tallatec.model;

import java.awt.Image;
import java.util.Vector;

/**
 * Factory implemente par les Plugins d'objets de graphes.
 * <br>Les méthodes contenues dans cette interface permettent
 * de :
 * </br>
 * <ul>
 *  <li>personnaliser l'affichage de la pop up menu d'insertion</li>
 *  <li>créer l'objet de graphe</li>
 *  <li>gérer l'édition en place</li>
 *  <li>gérer les tests de placement</li>
 *  <li>gérer les déplacements d'objets de graphes</li>
 * </ul>
 */
public interface CGObjectFactory
{

  // =================================== insertion d'un vertex ======================================

  /** Retourne la factory le texte de la popup d'insertion */
  public String getInsertString();

  /** Retourne la factory l'icone de la popup d'insertion, ou null */
  public Image getInsertIcon();
  
  /**
   * Retourne un objet de graphe correspondant ? ce factory
   */
  public CGObject createCGObject();

  /**
   * retourne true si l'objet peut ?tre mis ? jour ? partir de celui donné en paramètre
   */
  public boolean canUpdate(CGObject cog);

  /**
   * met ? jour l'objet ? partir de celui donné en paramètre
   */
  public CGObject updateCGObject(CGObject cog);

  // =================================== regroupement de vertices ======================================

  /** retourne true si cette factory accepte du regroupement */
  public boolean acceptGroupingAction();

  // =================================== déplacement d'un vertex ======================================

  /** retourne true si cette factory accepte le déplacement */
  public boolean acceptDragAction();

  // =================================== drop de vertices ======================================

  /** retourne true si cette factory accepte les déplacements par les fils */
  public boolean acceptDropAction();

  /**
   * retourne vrai s'il existe un déplacement possible sur ce vertex
   * entre ce vertex et ceux pouvant être déplacés par les fils
   */
  public boolean canDrop(CGObject cog);

  /**
   * retourne les vertices pouvant être déplacés par les fils de
   * dropped sans effectuer ce déplacements de manière récursive
   */
  public CGObject drop(CGObject cog);

  /** retourne true si cette factory accepte l'action d'insertion */
  public boolean acceptInsertAction();

  /** retourne true si cette fabrique accepte que le type cible soit inséré avec le type source */
  public boolean acceptInsertionWith(CGObject cible);
  
  /** efface le cognitive_object en cascade ?ventuellement */
  public void delete(CGObject cog);

  // =================================== regroupement de vertices ======================================
  
  /** retourne true si les cognitive_object peuvent etre groupes */
  public boolean canGroup(Vector grouped_objects);

  /** retourne true si parent peut contenir child */
  public boolean canContain(CGObject parent, CGObject child);
  
  /** effectue le regroupement de vertices */
  public CGObject group(Vector grouped_objects);

  // =================================== edition in place =================================================
  
  /** retourne true si on accepte l'editinplace */
  public boolean acceptEditInPlace(CGObject cog, String newValue);

  /**
   * edite l'objet en place afin de remplacer l'ancienne value par la suivante.
   * @return le nom de l'objet avec le Display edit?
   */
  public String editInPlace(CGObject cog, String newValue);

}
