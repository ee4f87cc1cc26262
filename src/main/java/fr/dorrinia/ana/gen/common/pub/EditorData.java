package fr.dorrinia.ana.gen.common.pub;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.ui.IEditorPart;

/**
 * What the views share about one open description: the torrevel Description, its adapter factory,
 * its editing domain (command stack) and the editor that shows it.
 */
public class EditorData {
	public Object description = null;
	public AdapterFactory adapterFactory = null;
	public AdapterFactoryEditingDomain editingDomain = null;
	public IEditorPart studioEditor = null;
}
