package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.edition.ModuleEdition;
import fr.prineno.rcr.tallatec.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ModulePanel extends JPanel {
	private static String directoryPath=null;
	
	protected JTable jTable=null;
	protected TableSorter tabModel =null;
	protected  Module module;
	protected Vector<MType> vertices=new Vector<MType>();
	protected Font menuFont= new Font("SansSerif",Font.PLAIN,11); 
	protected Vocabulary vocabulary;
	protected ModuleEdition edition;
	protected JLabel statusLabel=new JLabel();
	
	/**
	 * A module member kept as its type id and its kind number.
	 */
	private class MType {
		int type;
		String id;
		MType(String id,int type) {
			this.type=type;this.id=id;
		}
	}

	/**
	 * Builds the list of the module's types from the given vocabulary. Ids the vocabulary does not
	 * know are left out.
	 */
	public ModulePanel(ModuleEdition edition,Vocabulary voc,Module module) {
		super();
		this.module=module;
		this.vocabulary=voc;
		this.edition=edition;
		// type kinds: 1 concept, 2 relation, 3 nesting
		for(String cType:module.getConceptTypes()) {
			// Members are kept in a fixed order: all concept types, then relation types, then
			// nesting types.
			if (voc.conceptTypeIdExist(cType)) {vertices.add(new MType(cType,1));}
		}
		for(String cType:module.getRelationTypes()) {
			if (voc.relationTypeIdExist(cType)) {vertices.add(new MType(cType,2));}
		}
		for(String cType:module.getNestingTypes()) {
			if (voc.nestingTypeIdExist(cType)) {vertices.add(new MType(cType,3));}
		}
		
		
		setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
			add(scrollPane, BorderLayout.CENTER);
		scrollPane.setViewportView(jTable);
		add(new JLabel("Drag types from type views to module list below"),BorderLayout.NORTH);
		
		add(statusLabel,BorderLayout.SOUTH);
	}
	
}
