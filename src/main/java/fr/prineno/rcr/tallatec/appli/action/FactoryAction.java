package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Each instance inserts vertices from one factory at one fixed point, chosen at construction.
 */
public class FactoryAction
    extends EditorAction
{
  /** factory associated with the creation of this action. */
  protected CGObjectFactory factory;

  /** Point at insertion time. This is the point where the mouse was pressed to
      call the insert command.
   */
  private Point insertPoint;

  /**
   * constructor.
   * @param factory factory that will be used to build nodes.
   */
  public FactoryAction(TallaTecEditor attached_ed, CGObjectFactory factory)
  {
    this(attached_ed,factory,new Point(30,30));
  }

  /**
   * constructor.
   * @param factory factory that will be used to build nodes.
   */
  public FactoryAction(CGObjectFactory factory)
  {
    // Without a mouse position, vertices go to the fixed point (30,30).
    this(factory,new Point(30,30));
  }

  /**
   * constructor.
   * @param factory factory that will be used to build nodes.
   * @param point associated with mouse where elements are to be inserted.
   */
  public FactoryAction(CGObjectFactory factory, Point point)
  {
    this(null,factory,point);
  }

  /**
   * constructor.
   * @param factory factory that will be used to build nodes.
   * @param point associated with mouse where elements are to be inserted.
   */
  public FactoryAction(TallaTecEditor attached_ed, CGObjectFactory factory, Point point)
  {
    super(attached_ed);
    this.factory = factory;
    insertPoint = point;

    // factory must be non-null: it supplies the name, the icon and both descriptions.
    putValue(Action.NAME,factory.getInsertString());
    putValue(Action.SMALL_ICON,new ImageIcon(factory.getInsertIcon()));
    putValue(Action.SHORT_DESCRIPTION,factory.getInsertString());
    putValue(Action.LONG_DESCRIPTION,factory.getInsertString());
    // The command key is the factory's string form.
    putValue(Action.ACTION_COMMAND_KEY,factory+"");

  }

  /**
   * Does nothing.
   */
  public void updateState(){}

  /**
   * Insert a vertex built by the attached factory at the insertion point.
   */
  public void actionPerformed(ActionEvent e)
  {
    TallaTecEditor ed = getEditor();
    if( ed  == null )
      return;

    // The vertex goes into the current editor, not the attached one. Both the factory and the
    // point come from construction time.
    ed.insertVertex(factory,insertPoint);
  }

} // EOC
