package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.dialog.ModulePanel;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Component;

/**
 * Edition of a module of the vocabulary: the list of its types (ModulePanel), which changes the
 * module itself.
 */
public class ModuleEdition extends Edition {

	protected ModulePanel panel;

	public ModuleEdition(ITallatecProject prj, Vocabulary vocabulary, Module module) {
		super(prj, vocabulary, module);
		panel = new ModulePanel(this, vocabulary, module);
	}

	public Module getModule() {
		return (Module) editedObject;
	}

	@Override
	public String getName() {
		String label = ((Vocabulary) container).getModuleLabel(editedObject.getId(), project.getLanguage());
		if (label == null)
			label = ((Vocabulary) container).getModuleLabel(editedObject.getId(), Vocabulary.DEFAULT_LANGUAGE);
		return label != null ? label : editedObject.getId();
	}

	/**
	 * The panel changes the module as the user edits it: nothing is left to write.
	 */
	@Override
	public void save() throws Exception {
		dirty = false;
	}

	@Override
	public Component getComponent() {
		return panel;
	}

	@Override
	public void close() {
	}
}
