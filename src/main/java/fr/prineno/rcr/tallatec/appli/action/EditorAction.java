package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;

/**
 * Base class for all actions that depends on the current editor.
 */
public abstract class EditorAction
    extends CogAbstractAction
{

  /** Editor associated with this action */
  private TallaTecEditor attached_ed;

  public EditorAction()
  {
    this(null);
  }

  /**
   * attached_ed is only stored for subclasses. getEditor ignores it and asks EditorManager for the
   * current editor.
   */
  public EditorAction(TallaTecEditor attached_ed)
  {
    super();

    this.attached_ed = attached_ed;

    // This action is sensitive to current editor changes:
    // listen to the four edit panes.
    EditorManager.instance().getEditorPane().addChangeListener(this);
    // Every action registers itself with all four panes, so EditorManager and its panes must exist
    // before any action is constructed.
    EditorManager.instance().getGraphPane().addChangeListener(this);
    EditorManager.instance().getHierarchyPane().addChangeListener(this);
    EditorManager.instance().getExecPane().addChangeListener(this);
  }

  /**
   * Returns the attached editor of this action.
   */
  protected TallaTecEditor getAttachedEditor()
  {
    return attached_ed;
  }

  /**
   * Returns the current TallaTecEditor that is placed in the editor panel.
   */
  protected TallaTecEditor getEditor()
  {
    return EditorManager.instance().getCurrentEditor();
  }
}
