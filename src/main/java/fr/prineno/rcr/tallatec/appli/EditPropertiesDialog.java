/*
 * Dialog that lists a CGObject's properties in a table, lets the user edit the values and writes
 * them back to the object. The table model is a PropertyTableModel built from the object; the
 * dialog renders the cells itself and listens to a CellPropertyEditor. OK and Apply both stop any
 * edit in progress, copy the model's properties onto the object and update its displayed text.
 * Apply also asks the editor to refresh and leaves the dialog open, while Cancel closes without
 * calling setProperties.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

/**
 * Implements TableCellRenderer so that setUpPropertyTable can register this dialog as the renderer
 * for CGObjectProperty cells.
 */
public class EditPropertiesDialog extends JDialog implements TableCellRenderer,CellEditorListener {
  private JPanel panel1 = new JPanel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private JLabel jLabel1 = new JLabel();
  private FlowLayout flowLayout1 = new FlowLayout();
  private JPanel jPanel3 = new JPanel();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JTable jTable1 = new JTable();
  private JPanel jPanel4 = new JPanel();
  private JButton jButton1 = new JButton();
  private JButton jButton2 = new JButton();
  /**
   * May be null, as with the no-argument constructor; valid() checks for it, but apply() does not.
   */
  protected CGObject cg_object;
  private BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton jButton3 = new JButton();
   /**
    * When null, the Apply button is disabled, because apply() calls editor.refresh.
    */
   protected TallaTecEditor editor = null;
  

    public EditPropertiesDialog(CGObject cg_object, TallaTecEditor editor,String title,boolean modal) {
        this(EditorManager.instance().getFrame(), cg_object, editor, title, modal);
    }

    /** the dialog centred over a frame */
    protected EditPropertiesDialog(Frame owner, CGObject cg_object, TallaTecEditor editor,String title,boolean modal) {
        super(owner,title,modal);
        try {
            this.cg_object = cg_object;
            this.editor   = editor;
            jbInit();
            // pack() must run before getSize() so that the centring uses the dialog's preferred
            // size rather than zero.
            pack();
            Dimension dlgSize = getSize();
            Dimension frmSize = owner.getSize();
            Point loc = owner.getLocation();
            // Centres the dialog over the owner: with an 800x600 frame at (100,50) and a 300x200
            // dialog, x=(800-300)/2+100=350 and y=(600-200)/2+50=250.
            setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

  public EditPropertiesDialog(){
      this(null,null,"",false);
  }

  void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jPanel1.setLayout(borderLayout2);
    jLabel1.setFont(new java.awt.Font("SansSerif", 0, 11));
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText("click on value to edit property");

    jPanel2.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    jPanel3.setLayout(borderLayout3);
    jButton1.setFont(new java.awt.Font("Dialog", 1, 11));
    jButton1.setToolTipText("valid changes");
    jButton1.setText("OK");
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        valid(e);
      }
    });

    jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
    jButton2.setToolTipText("cancel changes");
    jButton2.setText("Cancel");
    jButton2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel(e);
      }
    });
    jButton3.setFont(new java.awt.Font("Dialog", 0, 11));
    jButton3.setToolTipText("apply changes to current object");
    jButton3.setText("Apply");
    jButton3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply(e);
      }
    });
    // Apply is enabled only when an editor was given, which is what guarantees editor is non-null
    // inside apply().
    jButton3.setEnabled(editor!=null);
    this.getContentPane().add(panel1);
    panel1.add(jPanel1,BorderLayout.CENTER);
    jPanel1.add(jPanel2, BorderLayout.NORTH);
    jPanel2.add(jLabel1, null);
    jPanel1.add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jScrollPane1,  BorderLayout.CENTER);
    panel1.add(jPanel4, BorderLayout.SOUTH);
    jPanel4.add(jButton1, null);
    jPanel4.add(jButton3, null);
    jPanel4.add(jButton2, null);
    // The table gets its model, renderer and editor before it is placed in the scroll pane's
    // viewport.
    setUpPropertyTable();
    jScrollPane1.getViewport().add(jTable1, null);
    }

    private void setUpPropertyTable() {
        jTable1.setModel(new PropertyTableModel(cg_object));
        jTable1.setAutoCreateColumnsFromModel(true);
        jTable1.setRowHeight(20);
        jTable1.setShowHorizontalLines(false);
        jTable1.setBackground(this.getBackground());
        jTable1.getTableHeader().setFont(new Font("SansSerif", 1, 11));
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        jTable1.getColumnModel().getColumn(0);
        // The renderer and the editor apply only to columns whose model column class is
        // CGObjectProperty.
        jTable1.setDefaultRenderer(CGObjectProperty.class,this);
        CellPropertyEditor editor = new CellPropertyEditor();
        jTable1.setDefaultEditor(CGObjectProperty.class,editor);
        editor.addCellEditorListener(this);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setCellSelectionEnabled(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
   


	/**
	 * Column 0 shows the property key, in bold if the property is editable and in italic
	 * otherwise, or "TRANSLATION" when the value is null; a selected cell gets a 2-pixel border in
	 * the selection colour. Column 1 delegates to the property's own createRendererComponent and
	 * expects a non-null value; any other column gets null.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent component = null;
        if(column==0){
            CGObjectProperty prop = ((CGObjectProperty)value);
            JLabel label = new JLabel(prop==null ? "TRANSLATION" : prop.getKey());
            label.setFont(new Font("SansSerif",prop!=null && prop.isEditable() ? Font.BOLD : Font.ITALIC,11));
            label.setOpaque(true);
            // Copies the table background, which setUpPropertyTable set to the dialog's
            // background, so labels blend into the table.
            label.setBackground(jTable1.getBackground());
            label.setForeground(Color.darkGray);
            if(isSelected){
                Border selectedBorder = BorderFactory.createMatteBorder(2,2,2,2,jTable1.getSelectionBackground());
                label.setBorder(selectedBorder);
            }
          
            component = label; 
        }
        
		if (column == 1) {
			component = ((CGObjectProperty)value).createRendererComponent();
		}
			
		return component; 
	}
	
	/**
	 * Only logs; edited values reach cg_object solely through OK or Apply.
	 */
	public void editingStopped(ChangeEvent e){
		System.out.println("editing is stopped");
	}

	public void editingCanceled(ChangeEvent e){
		System.out.println("editing is canceled");
	}	


    void cancel(ActionEvent e) {
        dispose();
    }

    void valid(ActionEvent e) {
        // Stopping the active editor first commits a value still being typed into the model;
        // without this, getProperties would miss it.
        if(jTable1.getCellEditor()!=null)
           jTable1.getCellEditor().stopCellEditing();
        // With no object, nothing is written and the dialog simply closes.
        if(cg_object!=null){
            cg_object.setProperties( ((PropertyTableModel)jTable1.getModel()).getProperties() );
            EditorManager.updateDisplayedText(cg_object);
        }
        dispose();
    }

    void apply(ActionEvent e) {
        if(jTable1.getCellEditor()!=null)
           jTable1.getCellEditor().stopCellEditing();
        // Requires a non-null cg_object. editor is non-null here, since the Apply button is
        // enabled only when one was passed in.
        cg_object.setProperties( ((PropertyTableModel)jTable1.getModel()).getProperties() );
        EditorManager.updateDisplayedText(cg_object);
        editor.refresh(cg_object);
    }

}
