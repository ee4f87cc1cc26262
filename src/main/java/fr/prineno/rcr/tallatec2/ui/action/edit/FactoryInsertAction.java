package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.factory.IGObjectFactory;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * EditorAction to insert an DisplayedObject in the edited graph. It uses a
 * {@link IGObjectFactory} to instantiate a new DisplayaObject. If no insertion
 * point is given, successive insertions are shifted to avoid superposition of
 * inserted objects.
 */
public class FactoryInsertAction extends EditorAction {
	protected IGObjectFactory factory;
	private Point insertPoint;
	/** Shift applied to successive insertions */
	private int decalage = 0;

	/** Horizontal shift applied once the vertical shift leaves the visible area */
	private int decalageX = 0;

	/**
	 * Construct an action to add a new object on the graph edited in ed.
	 *
	 * @param pEnv
	 * @param attached_ed the edition to add object.
	 * @param factory     the factory used to instantiate the new object.
	 */
	public FactoryInsertAction(ITallatecProject pEnv, JGraphEdition attached_ed, IGObjectFactory factory) {
		this(pEnv, attached_ed, factory, null);
	}

	/**
	 * Construct an action to add a new object on the graph viewed in ed. An
	 * automatic attempt to find the attached edition will be done.
	 *
	 * @param pEnv
	 * @param factory the factory used to instantiate the new object.
	 */
	public FactoryInsertAction(ITallatecProject pEnv, IGObjectFactory factory) {
		this(pEnv, factory, null);
	}

	/**
	 * Construct an action to add a new object on the graph viewed in ed. An
	 * automatic attempt to find the attached edition will be done.
	 *
	 * @param pEnv
	 * @param factory the factory used to instantiate the new object.
	 * @param point   the point where to insert the object.
	 */
	public FactoryInsertAction(ITallatecProject pEnv, IGObjectFactory factory, Point point) {
		this(pEnv, null, factory, point);
	}

	/**
	 * Construct an action to add a new object on the graph edited in ed.
	 *
	 * @param pEnv
	 * @param attached_ed the edition of the graph used to compute insertion point
	 *                    if no point is set.
	 * @param factory     the factory used to instantiate the new object.
	 * @param point       the point where to insert the object.
	 */
	public FactoryInsertAction(ITallatecProject pEnv, JGraphEdition attached_ed, IGObjectFactory factory, Point point) {
		super(pEnv, attached_ed);
		this.factory = factory;
		insertPoint = point;
		// Add image for the action use
		putValue(NAME, factory.getInsertString());
		if (factory.getInsertIcon() == null)
			System.out.println(factory.getClass());
		putValue(SMALL_ICON, new ImageIcon(factory.getInsertIcon()));
		putValue(SHORT_DESCRIPTION, factory.getInsertString());
		putValue(LONG_DESCRIPTION, factory.getInsertString());
		putValue(ACTION_COMMAND_KEY, "" + factory);
	}

	@Override
	public void updateState() {
		// nothing to do here
	}

	/**
	 * Return the insert Point.
	 *
	 * @return
	 */
	protected Point getInsertPoint() {
		// A point given at construction is returned unchanged on every call; shifting only applies
		// when none was given.
		if (insertPoint == null) {
			Point newInsertPoint;
			if (this.getEdition() != null) {
				TallatecJGraph graph = (TallatecJGraph) this.getEdition().getComponent();
				Rectangle visibleRect = graph.getVisibleRect();
				// Each call without a fixed point steps down and right by 10 from the visible
				// area's top-left corner. For example, with the visible area at (100, 200), the
				// first point is (110, 210) and the second (120, 220).
				newInsertPoint = new Point(10 + decalage + (int) visibleRect.getX() + decalageX,
						(int) visibleRect.getY() + 10 + decalage);
				decalage += 10;
				// Once the shift passes the visible height, it restarts at 0 and the column moves
				// right by 50. With a height of 95, the tenth call brings the shift to 100, so the
				// next point is back at the top, 50 further right.
				if (decalage > visibleRect.getHeight()) {
					decalage = 0;
					decalageX += 50;
				}
				return newInsertPoint;
			}
			// Without an edition the point is always (10, 10), and the shift counters do not
			// advance.
			return new Point(10, 10);
		}
		return insertPoint;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JGraphEdition edition = getEdition();

		if (edition != null) {
			edition.insertVertex(factory, getInsertPoint());
		}
	}

}
