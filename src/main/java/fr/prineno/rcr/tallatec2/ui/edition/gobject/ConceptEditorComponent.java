/*
 * Swing panel used as the in-place editor of a concept vertex. It holds a ConjunctiveTypePanel for
 * the types, a text field for the individual with completion over known individual labels, and OK
 * and Cancel buttons. installValue loads the vertex first. OK stores the buildValue result in
 * oldModel and stops editing, after which getValue returns that object. Cancel stops editing and
 * leaves getValue with the display text set by installValue. The buttons, models, project and cell
 * editor are static fields, shared by every instance and set by the latest construction or
 * installValue call.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.rcr.tallatec2.ui.dialog.ConjunctiveTypePanel;
import fr.prineno.rcr.tallatec2.ui.edition.factory.ConceptFactory;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * this class is a custom component used to edit a concept vertex
 */
public class ConceptEditorComponent extends JComponent {

    //the component PANEL is composed of the following sub-components
    private JPanel actionPanel = new JPanel();
    private static JButton okButton;
    private static JButton cancelButton;
    private ConjunctiveTypePanel cpanel;
    private JTextField textField = new JTextField();
    
    private static Object newModel, oldModel;
    private static ITallatecProject pEnv;
    public static CellEditor cellEditor;

    public ConceptEditorComponent(CellEditor cellEdit){
        cellEditor = cellEdit;
        JPanel panel = new JPanel();
        // The type panel gets whatever project pEnv holds at construction, since that static field
        // is assigned only in installValue. Adding a type row resizes the parent to its new
        // preferred size.
        cpanel = new ConjunctiveTypePanel(pEnv, null) {
        	@Override
        	public void plusAction() {
        		ConceptEditorComponent.this.getParent().setSize(ConceptEditorComponent.this.getParent().getPreferredSize());
        		ConceptEditorComponent.this.revalidate();
        	}
        };
        panel.setLayout(new VerticalFlowLayout());
        StyledLabel typeLabel = new StyledLabel("Type (use + button to add a new type)");
        typeLabel.addStyleRange(new StyleRange(2, Color.GRAY));
        panel.add(typeLabel);
        panel.add(cpanel);
        StyledLabel indivLabel = new StyledLabel("Individual (let empty or use '*' for generic concept)");
        indivLabel.addStyleRange(new StyleRange(2, Color.GRAY));
        panel.add(indivLabel);
        panel.add(textField);
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

        actionPanel = new JPanel();
        add(actionPanel, BorderLayout.SOUTH);

        okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The new value is stored before editing stops, so the editor reads it through
                // getValue.
                oldModel = buildValue();
                cellEditor.stopCellEditing();
            }
        });
        actionPanel.add(okButton);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                cellEditor.stopCellEditing();
            }
        });
        actionPanel.add(cancelButton);
    }

    /**
     * this method initialize this component with the given vertex cog
     */
    public void installValue(ITallatecProject new_pEnv, ConceptVertex cog){
        // oldModel starts as the current display text, which is what getValue yields if Cancel is
        // pressed.
        oldModel=cog.displayText(new_pEnv);
        newModel=cog.displayText(new_pEnv);
        pEnv=new_pEnv;

        //init types
        String[] types=cog.getConcept().getType();
        cpanel.installTypes(new_pEnv, types);
        
        // The completion list holds the labels of the individuals in the project's language, plus
        // those of the undefined vocabulary when it exists, sorted.
        Set<String> individuals = new TreeSet<String>(pEnv.getVocabulary().getIndividualTranslator().getLabels(pEnv.getLanguage()));
        if (pEnv.getVocabulary().getUndefined() != null)
        	individuals.addAll(pEnv.getVocabulary().getUndefined().getIndividualTranslator().getLabels(pEnv.getLanguage()));
        String completion_list[] = new String[individuals.size()];
        individuals.toArray(completion_list);
        Arrays.sort(completion_list);
        new ListDataIntelliHints(textField, completion_list);
        
        // Only a non-generic concept fills the text field. It gets its individual's label in the
        // project language, looked up in the vocabulary and then in the undefined vocabulary, or
        // empty text when neither knows the id.
        if ( ! cog.getConcept().isGeneric()) {
            String id_marker = cog.getConcept().getIndividual();
            String label_marker = pEnv.getVocabulary().getIndividualLabel(id_marker, pEnv.getLanguage());
            if (label_marker == null && pEnv.getVocabulary().getUndefined() != null) {
            	label_marker = pEnv.getVocabulary().getUndefined().getIndividualLabel(id_marker, pEnv.getLanguage());
            }
            if (label_marker != null) 
                textField.setText(label_marker);
            else
            	textField.setText("");
        }

    }

    public Object getValue(){
        return oldModel;
    }

    protected Object buildValue(){
    	try {
    		// Types come from the panel's labels and the individual from the trimmed text. Any
    		// exception while building yields "?" as the value.
    		return new ConceptFactory.BusinessConcept(cpanel.getLabels(), textField.getText().trim());
    	} catch(Exception e) {
    		return "?";
    	}
    }

}
