package fr.dorrinia.ana.gen.common.service;

import fr.dorrinia.ana.gen.common.pub.EditorData;

import org.eclipse.swt.widgets.Composite;

/**
 * The media player service: its GUI, the medium of a description, and playback.
 * States: -1 uninitialized, 0 stopped, 1 paused, 2 playing.
 */
public interface IPlayer {
	public Composite getGUI(Composite parent);
	public void initPlayerMedia(EditorData ed);
	public void close();
	public int getState();
	public void play();
	public void pause();
	public void playFromTo(long startTime, long endTime);
}
