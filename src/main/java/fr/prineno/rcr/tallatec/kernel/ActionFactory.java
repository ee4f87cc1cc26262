package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;

import java.awt.Point;

import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Factory des actions utilisables par un projet
 * Il existe des actions classiques qui sont les m?mes pour de nombreux projets
 * et des actions plus sp?cifiques propres ? un projet.
 */
public interface ActionFactory
{
    //----------------------------Menus-------------------------------------------------------------------------------------

    /** factory de menu principal */
    public JMenuBar createMainMenu(ProjectEnvironment env);

    //----------------------------ToolBar-----------------------------------------------------------------------------------

    /** factory de barre d'outils principale */
    public JToolBar createMainToolBar(ProjectEnvironment env);

    /** factory de barre d'outils horizontale */
    public JToolBar createHToolBar(ProjectEnvironment env, TallatecEditor editor);

    //----------------------------PopupMenu---------------------------------------------------------------------------------

    /** factory de toolbar d'?dition de graphe, dont le contenu d?pend (enable) du contexte */
    public JToolBar createCGraphEditionToolBar(ProjectEnvironment env, TallatecEditor editor, boolean horizontal);

    /**
     * factory de menu popup, dont le contenu d?pend (enable) du contexte
     * la position est la position (precise) du clic souris 
     */
    public JPopupMenu createPopupMenu(ProjectEnvironment env, TallatecEditor editor, CGObject sourceObject, CGObject targetObject, CGObjectConnection connection, Point mousePoint);

    /**
     * met ? jour l'?tat des actions (Action) de tous les menus
     * de fa?on globale (bouton popup menu, toolbar verticale ou horizontale)
     */
    public void updateActionState();

}
