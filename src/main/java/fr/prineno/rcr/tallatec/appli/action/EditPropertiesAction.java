package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditPropertiesDialog;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Class that edit selected graph object.
 */
public class EditPropertiesAction
    extends EditorAction
{
  /** Edit action icon use to represent action in tool bar. */
  public static final ImageIcon editPropertiesIcon  = new ImageIcon(TallaTecEditor.class.getResource("resources/properties.gif"));
  /** Action command string key to define edit Action. */
  private static final String ACTION_COMMAND_KEY_EDIT_PROPERTIES = "edit-properties";
  /** Edit action name. */
  private static final String NAME_EDIT_PROPERTIES = "Properties...";
  /** Small Icon that represents Edit Action. */
  private static final String SMALL_ICON_EDIT_PROPERTIES = "properties.gif";
  /** Short description of Edit Action. */
  private static final String SHORT_DESCRIPTION_EDIT_PROPERTIES = "Edit properties for selected graph object.";
  /** Long description of Edit Action. */
  private static final String LONG_DESCRIPTION_EDIT_PROPERTIES = "Edit properties for selected graph object.";
  /** Edit Action Mnemonic key to display menu item. */
  private static final int MNEMONIC_KEY_EDIT_PROPERTIES = KeyEvent.VK_P;

  /** Point at insertion time.
   */
  private Point insertPoint;

  /**
   * constructor.
   */
  public EditPropertiesAction()
  {
    // Without a mouse position, the fixed point (30,30) is used, and no editor is attached.
    this(null,new Point(30,30));
  }

  /**
   * constructor.
   * @param point associated with mouse where elements are to be inserted.
   */
  public EditPropertiesAction(TallaTecEditor attached_ed, Point point)
  {
    super(attached_ed);
    insertPoint = point;

    putValue(Action.NAME,NAME_EDIT_PROPERTIES);
    putValue(Action.SMALL_ICON,editPropertiesIcon);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_EDIT_PROPERTIES);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_EDIT_PROPERTIES);
    putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_EDIT_PROPERTIES));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_EDIT_PROPERTIES);
  }

  /**
   * Updates the enable state of this action.
   * This action is enabled if current graph exists and if selection size is equal to one.
   */
  public void updateState()
  {
    TallaTecEditor ed = getEditor();
    // Exactly one selected object is required, because the dialog edits a single object. With zero
    // or several selected, the action is disabled.
    setEnabled(ed != null && ed.getSelectionCount() == 1);
  }

  /**
   * open Edit Properties dialog and refresh the edited object.
   */
  public void actionPerformed(ActionEvent e)
  {
    TallaTecEditor ed  = getEditor();
    if( ed  == null )
      return;

    // store first thing to be edited in properties is
    // the first element in selection.
    CGObject cgo = ed.getSelectedObject();

    // When the editor returns no selected object, nothing is shown or refreshed.
    if( cgo != null )
      {

    // create edition dialog.
    EditPropertiesDialog dlg = new EditPropertiesDialog(cgo,ed,"Object properties",true);

    // show it
    dlg.show();

    // refresh graph with new properties.
    Vector v = new Vector();
    // Only the edited object is refreshed. It is wrapped in a one-element Vector because refresh
    // takes a Vector.
    v.addElement(cgo);
    ed.refresh(v);
      }


  }

} // EOC
