package fr.prineno.rcr.tallatec.model;

/**
 * A vocabulary (nature 9): its name, the concept, relation and nesting type hierarchies
 * (CONCEPT_TYPE_HIERARCHY, RELATION_TYPE_HIERARCHY, NESTING_TYPE_HIERARCHY), the markers (MARKERS)
 * and the modules (MODULES), as properties. Its mode tells whether its labels have translations.
 */
public class Vocabulary extends CGObject {

	/** 0 monolingual, 1 multilingual */
	protected int mode = 0;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isMultiLingual() {
		return mode == 1;
	}

	/** a marker dictionary added here checks its markers' types against these concept types */
	public void addProperty(CGObjectProperty prop) {
		super.addProperty(prop);
		if (prop instanceof MarkerProperty)
			((MarkerProperty) prop).vocabulary = this;
	}

	public CGObject searchConceptTypeByLabel(String label) {
		return ((HierarchyProperty) getProperty("CONCEPT_TYPE_HIERARCHY")).searchByLabel(label);
	}

	public CGObject searchNestingTypeByLabel(String label) {
		return ((HierarchyProperty) getProperty("NESTING_TYPE_HIERARCHY")).searchByLabel(label);
	}
}
