package fr.dorrinia.ana.gen.common.service;

import fr.dorrinia.ana.gen.common.pub.EditorData;

import org.eclipse.swt.widgets.Composite;

/**
 * The timeline service: the GUI of a description's temporal structures.
 */
public interface ITimeline {
	public Composite getGUI(Composite parent, EditorData ed, long domainDuration);
	public void close();
}
