package fr.prineno.rcr.tallatec.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * of the table header sorts by that column, ascending; further clicks on the same column turn
 * the order descending, then back to the model's own order. The wrapped model keeps its rows as
 * they are: view rows are mapped back to model rows with {@link #modelIndex(int)}.
 * Values are compared by the comparator set for the column's class, else by their natural order
 * when they are Comparable, else by their text; null values come first.
 */
public class TableSorter extends AbstractTableModel {

    protected static final int DESCENDING = -1;
    protected static final int NOT_SORTED = 0;
    protected static final int ASCENDING = 1;

    protected AbstractTableModel tableModel;

    private JTableHeader tableHeader;

    private int sortingColumn = -1;

    private int sortingStatus = NOT_SORTED;

    /** view row to model row; null while it has to be rebuilt */
    private Integer[] viewToModel;

    private final Map<Class, Comparator> columnComparators = new HashMap<Class, Comparator>();

    private final MouseAdapter headerListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            int viewColumn = tableHeader.columnAtPoint(e.getPoint());
            if (viewColumn < 0)
                return;
            int column = tableHeader.getTable().convertColumnIndexToModel(viewColumn);
            if (column != sortingColumn)
                setSorting(column, ASCENDING);
            else if (sortingStatus == ASCENDING)
                setSorting(column, DESCENDING);
            else if (sortingStatus == DESCENDING)
                setSorting(-1, NOT_SORTED);
            else
                setSorting(column, ASCENDING);
        }
    };

    private final TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            viewToModel = null;
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                sortingColumn = -1;
                sortingStatus = NOT_SORTED;
                fireTableStructureChanged();
            } else if (isSorting()) {
                // a change in the model can move any row of the sorted view
                fireTableDataChanged();
            } else {
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(),
                        e.getLastRow(), e.getColumn(), e.getType()));
            }
        }
    };

    public TableSorter(AbstractTableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(modelListener);
    }

    /** the wrapped model, through which the rows are changed */
    public AbstractTableModel getTableModel() {
        return tableModel;
    }

    /** Makes clicks on this header sort the rows. */
    public void setTableHeader(JTableHeader header) {
        if (tableHeader != null)
            tableHeader.removeMouseListener(headerListener);
        tableHeader = header;
        if (header != null)
            header.addMouseListener(headerListener);
    }

    /** Compares the values of the columns of this class with the given comparator. */
    public void setColumnComparator(Class type, Comparator comparator) {
        if (comparator == null)
            columnComparators.remove(type);
        else
            columnComparators.put(type, comparator);
        viewToModel = null;
        if (isSorting())
            fireTableDataChanged();
    }

    /**
     * Sorts the rows by the column, in the order ASCENDING or DESCENDING; NOT_SORTED restores the
     * model's order.
     */
    protected void setSorting(int column, int status) {
        sortingColumn = status == NOT_SORTED ? -1 : column;
        sortingStatus = sortingColumn < 0 ? NOT_SORTED : status;
        viewToModel = null;
        fireTableDataChanged();
    }

    protected boolean isSorting() {
        return sortingStatus != NOT_SORTED;
    }

    /** the model row shown at this view row */
    public int modelIndex(int viewIndex) {
        if (!isSorting())
            return viewIndex;
        return getViewToModel()[viewIndex];
    }

    /** the view row showing this model row */
    public int viewIndex(int modelIndex) {
        if (!isSorting())
            return modelIndex;
        return Arrays.asList(getViewToModel()).indexOf(modelIndex);
    }

    private Integer[] getViewToModel() {
        if (viewToModel == null) {
            int n = tableModel.getRowCount();
            Integer[] rows = new Integer[n];
            for (int i = 0; i < n; i++)
                rows[i] = i;
            final int column = sortingColumn;
            final Comparator comparator = getComparator(column);
            Arrays.sort(rows, new Comparator<Integer>() {
                public int compare(Integer r1, Integer r2) {
                    Object o1 = tableModel.getValueAt(r1, column);
                    Object o2 = tableModel.getValueAt(r2, column);
                    int result;
                    if (o1 == null || o2 == null)
                        result = o1 == o2 ? 0 : (o1 == null ? -1 : 1);
                    else
                        result = comparator.compare(o1, o2);
                    return sortingStatus == DESCENDING ? -result : result;
                }
            });
            viewToModel = rows;
        }
        return viewToModel;
    }

    protected Comparator getComparator(int column) {
        Comparator comparator = columnComparators.get(tableModel.getColumnClass(column));
        if (comparator != null)
            return comparator;
        return new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
                    return ((Comparable) o1).compareTo(o2);
                return o1.toString().compareTo(o2.toString());
            }
        };
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }
}
