/*
 * Lays out the cells of a JGraph with a Sugiyama layout in horizontal orientation. It reads every
 * cell of the model and sizes the spacing from the largest cell bounds found. BanVertex cells and
 * fixed Tallatec cells are kept out of the layout, and the remaining cells are laid out. The
 * Tallatec cell view factory is then set on the layout cache. A component that is not a JGraph, or
 * an empty model, leaves the graph untouched.
 */
package fr.prineno.rcr.tallatec2.ui.arrangement;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecCellViewFactory;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.BanVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;

public class SugiyamaHorizontalArrangement extends GraphArrangement {

	public SugiyamaHorizontalArrangement() {
		super("sugiyama_horizontal");
	}

	public void arrange(Component c) {
		// Check Parameters
		if (!(c instanceof JGraph))
			return;

		else {
			// Construct Model and Layout
			SugiyamaLayoutAlgorithm algo = new SugiyamaLayoutAlgorithm();
			algo.setVertical(false);

			Object[] cells = DefaultGraphModel.getAll(((TallatecJGraph) c).getModel());

			if (cells.length == 0)
				return;

			Vector<DefaultGraphCell> vcells = new Vector<DefaultGraphCell>();
			Vector<BanVertex> ban_vertices = new Vector<BanVertex>();
			// The spacing starts from at least 20 high and 40 wide, so cells without bounds or
			// smaller than this still get a minimum gap.
			double maxHeight = 20, maxWidth = 40;
			for (int i = 0; i < cells.length; i++) {

				DefaultGraphCell cell = (DefaultGraphCell) cells[i];
				Rectangle2D rect = GraphConstants.getBounds(cell.getAttributes());
				if (rect != null) {
					if (rect.getHeight() > maxHeight)
						maxHeight = rect.getHeight();
					if (rect.getWidth() > maxWidth)
						maxWidth = rect.getWidth();
				}
				// BanVertex cells are set aside and fixed TallatecGraphCells are skipped. Only the
				// cells in vcells are moved by the layout.
				DisplayedVertex vertex;
				if (cell instanceof TallatecGraphCell
						&& (vertex = ((TallatecGraphCell) cell).getDisplayedVertex()) != null
						&& vertex instanceof BanVertex)
					ban_vertices.addElement((BanVertex) vertex);
				else if (!(cell instanceof TallatecGraphCell) || !isFixed((TallatecGraphCell) cell))
					vcells.addElement(cell);
			}

			// Pad and scale the largest cell size: a largest cell of 60 wide by 30 high gives a
			// height of (30+10)*1.25 = 50 and a width of (60+10)*1.15 = 80.5, which is truncated
			// to 80 in the Point.
			maxHeight += 10;
			maxHeight = maxHeight * 1.25;

			maxWidth += 10;
			maxWidth = maxWidth * 1.15;
			algo.setSpacing(new Point((int) maxWidth, (int) maxHeight));
			JGraphLayoutAlgorithm.applyLayout((JGraph)  c, algo, vcells.toArray(), null);

			((JGraph)  c).getGraphLayoutCache().setFactory(new TallatecCellViewFactory());
		}

	}

}
