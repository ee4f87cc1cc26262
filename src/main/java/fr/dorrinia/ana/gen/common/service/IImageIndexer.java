package fr.dorrinia.ana.gen.common.service;

import fr.dorrinia.ana.gen.common.pub.EditorData;

import org.eclipse.swt.widgets.Composite;

/**
 * The image indexer service: the GUI that marks regions of a description's image.
 */
public interface IImageIndexer {
	public Composite getGUI(Composite parent, EditorData ed);
	public void close();
}
