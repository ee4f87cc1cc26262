/*
 * Checks two Swing helpers the way a screen drives them: VerticalFlowLayout sizes and then places
 * a panel's children, and TableSorter wraps a small table model and re-sorts it when clicks are
 * dispatched to the table header. Each click on the same column moves its sort one step along
 * ascending, descending and unsorted, so the sorter asserts depend on the order of the clicks.
 */
package fr.prineno.rcr.tallatec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

class SwingHelpersTest {

	@Test
	void verticalLayoutStacksChildrenTopToBottomWithItsGap() {
		VerticalFlowLayout layout = new VerticalFlowLayout();
		layout.setVgap(3);
		layout.setHgap(2);
		layout.setAlignment(FlowLayout.LEFT);
		JPanel panel = new JPanel(layout);
		JButton a = new JButton();
		a.setPreferredSize(new Dimension(40, 10));
		JButton b = new JButton();
		b.setPreferredSize(new Dimension(60, 20));
		panel.add(a);
		panel.add(b);
		// Width is the widest child plus hgap on each side, 60 + 2 + 2 = 64; height puts vgap
		// above, between and below the children, 3 + 10 + 3 + 20 + 3 = 39.
		assertEquals(new Dimension(64, 39), layout.preferredLayoutSize(panel));
		panel.setSize(100, 100);
		layout.layoutContainer(panel);
		assertEquals(new java.awt.Rectangle(2, 3, 40, 10), a.getBounds());
		// b starts one gap below a: 3 + 10 + 3 = 16.
		assertEquals(new java.awt.Rectangle(2, 16, 60, 20), b.getBounds());
		layout.setAlignment(FlowLayout.RIGHT);
		layout.layoutContainer(panel);
		// Right alignment leaves the gap at the right edge: 100 - 2 - 40 = 58.
		assertEquals(58, a.getX());
	}

	static class Rows extends AbstractTableModel {
		final String[] names = { "b", "c", "a" };
		final Integer[] sizes = { 2, 10, 1 };

		public int getRowCount() { return names.length; }
		public int getColumnCount() { return 2; }
		public Class getColumnClass(int c) { return c == 0 ? String.class : Integer.class; }
		public Object getValueAt(int r, int c) { return c == 0 ? names[r] : sizes[r]; }
	}

	private static void click(JTableHeader header, int x) {
		// dispatchEvent runs the header's listeners at once, as one left click at height 5; an x
		// of 10 falls in the first column and 80 in the second.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void sorterOrdersRowsByTheClickedColumnAndMapsViewRowsBack() {
		Rows rows = new Rows();
		TableSorter sorter = new TableSorter(rows);
		JTable table = new JTable(sorter);
		sorter.setTableHeader(table.getTableHeader());
		assertEquals("b", sorter.getValueAt(0, 0));
		click(table.getTableHeader(), 10);
		assertEquals("a", sorter.getValueAt(0, 0));
		// Ascending by name, "a" from model row 2 comes first and "c" from model row 1 last.
		assertEquals(2, sorter.modelIndex(0));
		assertEquals(1, sorter.modelIndex(2));
		click(table.getTableHeader(), 10);
		assertEquals("c", sorter.getValueAt(0, 0));
		click(table.getTableHeader(), 10);
		assertEquals(0, sorter.modelIndex(0));
		// numbers sort as numbers, not as text, unless the column's class has its own comparator
		click(table.getTableHeader(), 80);
		// Compared as numbers the sizes run 1, 2, 10, so 10 is last; compared as text they run
		// "1", "10", "2".
		assertEquals(10, sorter.getValueAt(2, 1));
		sorter.setColumnComparator(Integer.class, (o1, o2) -> o1.toString().compareTo(o2.toString()));
		assertEquals(2, sorter.getValueAt(2, 1));
		// a change of the model is sorted too
		rows.names[1] = "0";
		rows.sizes[1] = 0;
		sorter.getTableModel().fireTableRowsUpdated(1, 1);
		// After the update the sizes as text run "0", "1", "2", so model row 1 moves to the top
		// with no new click.
		assertEquals(1, sorter.modelIndex(0));
	}
}
