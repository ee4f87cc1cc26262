/*
 * Lets the user edit the label and description of a translation property in several languages,
 * with one table row per language. The constructor copies the source translations into a private
 * working property, and every edit, addition and removal goes to that copy. The table model holds
 * only the ordered list of language codes. The renderer and CellLangEditor read and write each
 * row's label and description through the copy. An edit ends in CellLangEditor.fireEditingStopped,
 * which replaces that language's translation through validEditorComponent; OK then drops
 * blank-label languages and sets the flag that isOk reports, while Cancel only disposes the
 * dialog.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.model.TranslationProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TranslationDialog extends JDialog implements 
        TableCellRenderer, 
        CellEditorListener {
    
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
     * Working copy filled by the constructor; the caller's property is not touched, and the result
     * is read back through getTranslationProperty once isOk is true.
     */
    protected TranslationProperty translationProp = 
            new TranslationProperty("cache");
    protected HashMap<String,TranslationProperty.Translation> translations =
            new HashMap<String,TranslationProperty.Translation>();
    
    private BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton jButton3 = new JButton();
    
    protected TallaTecEditor editor = null;
    
    /**
     * Set only by valid, after blank translations have been removed; Cancel leaves it false.
     */
    protected boolean ok = false;
    
    /**
     * Constructor
     * @param sourceTranslationProp TranslationProperty
     * @param editor TallaTecEditor
     * @param title String
     * @param modal boolean
     */
    public TranslationDialog(TranslationProperty sourceTranslationProp,
            TallaTecEditor editor, String title, boolean modal) {
        super(EditorManager.instance().getFrame(), title, modal);
        try {
            // fill translationProp
            Iterator<String> i = sourceTranslationProp.getLanguageIterator();
            while (i.hasNext()) {
                String lang = i.next();
                // Copying each language's label and description here means edits and deletions in
                // the dialog act only on this copy, so Cancel leaves the source as it was.
                this.translationProp.addTranslation(lang, 
                        sourceTranslationProp.getLabel(lang), 
                        sourceTranslationProp.getDescription(lang));
            }
            this.editor = editor;
            this.jbInit();
            this.setSize(new Dimension(520, 450));
            Dimension dlgSize = this.getSize();
            Dimension frmSize = EditorManager.instance().getFrame().getSize();
            Point loc = EditorManager.instance().getFrame().getLocation();
            // Centres the dialog over the application frame; for example, a 1000x800 frame at
            // (100, 50) gives x = (1000 - 520) / 2 + 100 = 340 and y = (800 - 450) / 2 + 50 = 225.
            this.setLocation(
                    (frmSize.width - dlgSize.width) / 2 + loc.x,
                    (frmSize.height - dlgSize.height) / 2 + loc.y);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize the dialog box components
     * @throws Exception
     */
    void jbInit() throws Exception {
        this.panel1.setLayout(borderLayout1);
        this.jPanel1.setLayout(borderLayout2);
        this.jLabel1.setFont(new Font("SansSerif", Font.PLAIN, 11));
        this.jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("click on value to edit property");
        this.jPanel2.setLayout(flowLayout1);
        this.flowLayout1.setAlignment(FlowLayout.LEFT);
        this.jPanel3.setLayout(borderLayout3);
        this.jButton1.setFont(new java.awt.Font("Dialog", 1, 11));
        this.jButton1.setToolTipText("valid changes");
        this.jButton1.setText("OK");
        this.jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                valid(e);
            }
        });
        this.jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
        this.jButton2.setToolTipText("cancel changes");
        this.jButton2.setText("Cancel");
        this.jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel(e);
            }
        });
        this.jButton3.setFont(new java.awt.Font("Dialog", 0, 11));
        this.jButton3.setToolTipText("add new translation to table");
        this.jButton3.setText("New translation");
        this.jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewTranslation(e);
            }
        });
        
        this.getContentPane().add(panel1);
        this.panel1.add(jPanel1, BorderLayout.CENTER);
        this.jPanel1.add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(jLabel1, null);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        this.jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        this.panel1.add(jPanel4, BorderLayout.SOUTH);
        // Buttons appear left to right in the order they are added: OK, New translation, Cancel.
        this.jPanel4.add(jButton1, null);
        this.jPanel4.add(jButton3, null);
        this.jPanel4.add(jButton2, null);
        
        setUpPropertyTable();
        this.jScrollPane1.getViewport().add(jTable1, null);
    }

    /**
     * Set up the table content
     */
    private void setUpPropertyTable() {
        // The model exposes only language codes; both columns return the row's code, and the
        // renderer and editor look up the text in translationProp themselves.
        jTable1.setModel(new TranslationTableModel(this.translationProp));
        jTable1.setAutoCreateColumnsFromModel(true);
        jTable1.setRowHeight(78);
        jTable1.setShowHorizontalLines(true);
        jTable1.setBackground(this.getBackground());
        // header
        jTable1.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 11));

        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        TableColumn cH= jTable1.getColumnModel().getColumn(0);
        TableColumn cH2= jTable1.getColumnModel().getColumn(1);
        cH.setPreferredWidth(100);
        cH2.setPreferredWidth(400);
        //value renderer / editor
        jTable1.setDefaultRenderer(String.class, this);
        CellLangEditor editor = new CellLangEditor();
        jTable1.setDefaultEditor(String.class, editor);
        // The listener methods here are empty; the edited text is stored by
        // CellLangEditor.fireEditingStopped, not by this listener.
        editor.addCellEditorListener(this);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setCellSelectionEnabled(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    
    /**
     * Implements the TableCellRenderer interface
     * @param table JTable
     * @param value Object
     * @param isSelected boolean
     * @param hasFocus boolean
     * @param row int
     * @param column int
     * @return Component
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        JComponent component = null;
        // In both columns the cell value is the row's language code, never the label text.
        String lang = (String) value;
        if (column == 0) {
            // Shows the language name followed by its code in parentheses, so two languages with
            // similar names stay distinguishable.
            JLabel label = new JLabel(LanguageProperty.getLanguageName(lang) + " (" + lang + ")");
            label.setFont(new Font("SansSerif", Font.PLAIN, 11));
            label.setOpaque(true);
            label.setBackground(jTable1.getBackground());
            label.setForeground(Color.darkGray);
            if (isSelected) {
                // A selected language cell is marked by a 2-pixel border in the table's selection
                // colour rather than by a changed background.
                Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, jTable1.getSelectionBackground());
                label.setBorder(selectedBorder);
            }
            JPanel panel = new JPanel();
            panel.add(label);
            component = panel;
        }
        if (column == 1) {
            // A new panel is built on every paint from the working copy, so the row always shows
            // the last text stored by validEditorComponent.
            LabelDescriptionPanel panel = 
                    new LabelDescriptionPanel(this.translationProp.getLabel(lang), 
                                              this.translationProp.getDescription(lang));
            component = panel;
        }
        // component is set only for columns 0 and 1, the two columns the model declares.
        component.setToolTipText ("Translation of label and description in "+LanguageProperty.getLanguageName(lang));
        return component;
    }
    

    // CellEditorListener interface

    /**
     * @param e ChangeEvent
     */
    public void editingStopped(ChangeEvent e) {
    }

    public void editingCanceled(ChangeEvent e) {}
    
    
    // Listeners on buttons(OK, cANCEL, NEW)
    
    /**
     * Cancel button pushed
     * @param e ActionEvent
     */
    void cancel(ActionEvent e) {
        // Closing without setting ok lets the caller see isOk() as false and ignore the working
        // copy.
        this.dispose();
    }
    
    /**
     * Valid button pushed
     * @param e ActionEvent
     */
    void valid(ActionEvent e) {        
        // Stopping an open edit runs CellLangEditor.fireEditingStopped, which stores the text
        // still being typed; without it, that text would be lost.
        if (jTable1.getCellEditor() != null) {
            jTable1.getCellEditor().stopCellEditing();
        }

        //delete all translation with an empty label
        Vector<String> to_remove = new Vector();
        // Languages to drop are collected first and removed after the loop, so translationProp is
        // not changed while its language iterator is in use.
        Iterator<String> i = this.translationProp.getLanguageIterator();
        while (i.hasNext()) {
            String lang = i.next();
            String label = this.translationProp.getLabel(lang);
            // A label made only of spaces counts as empty; this also removes a language added with
            // New translation whose label was never filled in.
            if (label.trim().length() == 0)
                to_remove.add(lang);
        }
        for (String lang : to_remove)
            this.translationProp.removeTranslation(lang);
        
        // The flag is raised only after the blank translations are gone, so a caller that sees
        // isOk() true gets the cleaned copy.
        ok = true;
        this.dispose();
    }
    
    /**
     * Returns true if the user clicked on OK button 
     * else returns false
     * @return boolean
     */
    public boolean isOk() {
        return ok;
    }

    /**
     * Use after using OK button
     * @return TranslationProperty new translation property 
     */
    public TranslationProperty getTranslationProperty() {
        // Returns the dialog's working copy itself; after OK it holds the edited translations
        // minus those with blank labels.
        return (TranslationProperty) this.translationProp;
    }

    /**
     * Add a new translation to the TableModel
     * @param e ActionEvent
     */
    protected void addNewTranslation(ActionEvent e) {
        // Stopping an active edit first keeps its text. The choice offered is every
        // LanguageProperty language not yet in the table, so no language can be added twice.
        if (jTable1.getCellEditor() != null)
            jTable1.getCellEditor().stopCellEditing();
        // dialog box to select the new language
        Vector<String> other_lang = new Vector();
        Iterator<String> i = LanguageProperty.getLanguageIterator();
        while (i.hasNext()) {
            String lang2 = (String)i.next();
            if (!this.translationProp.contains(lang2)
                    && !((TranslationTableModel)jTable1.getModel()).languages.contains(lang2))
                other_lang.addElement(lang2);
        }
       
        SelectLanguageDialog dlg = new SelectLanguageDialog
                (EditorManager.instance().getFrame(), 
                 "Choose a language for the new translation", other_lang.toArray());
        dlg.setLocationRelativeTo(this.jButton3);
        dlg.setVisible(true);
        
        if (dlg.isOk()) {
            String lang = (String) dlg.getLanguage();
            // The new language starts with an empty label and description and is appended as the
            // last table row; unless a label is typed before OK, valid removes it again.
            this.translationProp.addTranslation(lang, "", "");
            ((TranslationTableModel)jTable1.getModel()).addLanguage(lang);
        }
    }

    /**
     * TableModel for this dialog box
     */
    public class TranslationTableModel extends AbstractTableModel {
        
        /**
         * Row order: row index n shows the language code at position n of this vector.
         */
        protected Vector<String> languages = new Vector();
        protected String appli_default_lang = null;
        protected String user_lang = null;
        
        /**
         * Constructor: user language first, then the application
         * default language, then the other translated languages
         * @param translationProp TranslationProperty
         */
        public TranslationTableModel(TranslationProperty translationProp) {
            // The user's language is always row 0 and the application default language row 1 when
            // different, even if translationProp has no translation for them yet.
            user_lang = EditorManager.instance().getLanguage();
            languages.add(user_lang);
            appli_default_lang = EditorManager.instance().getPrivilegedLanguage();
            if (!user_lang.equals(appli_default_lang))
                languages.add(appli_default_lang);
            
            Iterator<String> i = translationProp.getLanguageIterator();
            while (i.hasNext()) {
                String s = i.next();
                // Skipping the two leading languages avoids duplicate rows; for example, user
                // "fr", default "en" and translations en, de, fr give the rows fr, en, de.
                if (!s.equals(appli_default_lang) && !s.equals(user_lang))
                    languages.add(s);
            }            
        }
        
        /**
         * Returns name of properties for headers
         * @param col int
         * @return String
         */
        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return "language";
            case 1:
                return "label & description";
            }
            return "?";
        }

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return languages.size();
        }

        /**
         * Both columns return the same language code; the renderer chooses what to draw from it by
         * column index.
         */
        public Object getValueAt(int row, int col) {
            if (row == languages.size())
                return "new";
            String lang = languages.elementAt(row);
            return lang;
        }

        /**
         * Add new language to the end
         * @param lang String
         */
        public void addLanguage(String lang) {
            languages.addElement(lang);
            // A full data-changed event makes the table recount rows, so the appended language
            // appears at the bottom.
            fireTableDataChanged();
        }
        
        /**
         * @param c int
         * @return Class
         */
        public Class getColumnClass(int c) {
            // Row 0 always holds the user's language code, so this yields String.class for both
            // columns, matching the renderer and editor registered for String.
            Class cl = getValueAt(0, c).getClass();
            if (cl == null) {
                try {
                    cl = Class.forName("String");
                    } catch (ClassNotFoundException ignore) {}
            }
            return cl;
        }

        public boolean isCellEditable(int row, int col) {
            // Only the label-and-description column can be edited; the language column is fixed.
            if (col == 1) return true;
            return false;
        }

        public void setValueAt(Object value, int row, int col) {
            // The value is not stored here; by the time the table calls this,
            // CellLangEditor.fireEditingStopped has already written the edit into translationProp,
            // so only a repaint is needed.
            fireTableCellUpdated(row, col);
        }
    }
    
    /**
     * Generic Cell Label Editor
     */
    public class CellLangEditor extends DefaultCellEditor {
        
        /**
         * Language code of the row being edited, set when editing starts and read by
         * fireEditingStopped and getCellEditorValue.
         */
        Object currentValue = null;
        
        public CellLangEditor() {
            // DefaultCellEditor requires a component in its constructor; the checkbox only meets
            // that need and is replaced by a fresh panel for each edit.
            super(new JCheckBox());
            this.editorComponent = null;
            // A single click starts editing, as the hint label above the table tells the user.
            this.setClickCountToStart(1);
        }
        
        /**
        * Stop the editing session and store the edited
        * label and description of the current language
        */
        protected void fireEditingStopped() {
            String lang = (String) currentValue;
            // Storing the edit before notifying listeners means the table repaints from the
            // updated working copy when it removes the editor.
            validEditorComponent(lang, this.editorComponent);
            super.fireEditingStopped();
        }
        
        /**
         * Implements the <code>CellEditor</code> interface.
         */
        public Object getCellEditorValue() {
            return currentValue;
        }
        
        /**
         * Return the instantiated editor component
         * @return JComponent
         */
        public JComponent getEditorComponent() {
            return editorComponent;
        }
        
        /**
         * Implements the <code>TableCellEditor</code> interface.
         * <br>Create a label and description panel for the
         * language being edited
         * @param table JTable
         * @param value Object
         * @param isSelected boolean
         * @param row int
         * @param column int
         * @return Component
         */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            // Each edit gets a new panel prefilled from the working copy, so it starts from the
            // stored label and description of that language.
            this.currentValue = value;
            
            String label = translationProp.getLabel((String) value);
            String descr = translationProp.getDescription((String) value);
            editorComponent = new LabelDescriptionPanel(label, descr);
            return editorComponent;
        }
    }
    
    /**
     * Replace the translation of the language with the edited label and description
     */
    private void validEditorComponent(String lang, JComponent panel) {
        // Anything that is not a label-and-description panel, including null before any edit has
        // started, is ignored and leaves the translation unchanged.
        if (!(panel instanceof LabelDescriptionPanel))
            return;
        LabelDescriptionPanel panel2 = (LabelDescriptionPanel)panel;
        
        // Removing and then re-adding replaces the whole translation of this language with the
        // panel's label and description.
        this.translationProp.removeTranslation(lang);
        this.translationProp.addTranslation(lang, panel2.getLabel(), panel2.getDescription());
    }
}
