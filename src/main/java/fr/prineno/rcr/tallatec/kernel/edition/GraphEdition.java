package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;

/**
 * The edition of a graph in an editor.
 */
public interface GraphEdition extends Edition {

	public TallatecEditor getEditor();
}
