package fr.prineno.rcr.tallatec2.ui.edition;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.VertexView;

/**
 * The view of a vertex cell is the one its displayed vertex gives (shape and cell editor).
 */
public class TallatecCellViewFactory extends DefaultCellViewFactory {

	@Override
	protected VertexView createVertexView(Object cell) {
		if (cell instanceof TallatecGraphCell)
			return ((TallatecGraphCell) cell).getDisplayedVertex().createVertexView((TallatecGraphCell) cell);
		return super.createVertexView(cell);
	}
}
