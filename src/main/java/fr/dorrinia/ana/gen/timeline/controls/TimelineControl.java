/*
 * Root widget of the timeline: it builds a CollControl for the editor's Description and repaints
 * the TSControl lines in the static allSLinesList when the offset, zoom or current time change.
 * The last constructed instance is published in the static instance field, which RuleControl uses
 * to report cursor moves. currentPos and lastPos hold the cursor's shifted position now and at the
 * previous update. This lets cursor moves and zoom changes repaint only 8 px strips around both
 * positions instead of whole lines.
 */
package fr.dorrinia.ana.gen.timeline.controls;

import fr.dorrinia.ana.gen.common.pub.EditorData;
import fr.dorrinia.ana.gen.common.pub.SessionData;
import fr.dorrinia.ana.gen.synch.pub.CurrentTimeEvent;
import fr.dorrinia.ana.gen.timeline.PluginResources;
import fr.dorrinia.ana.gen.timeline.TimelineProvider;
import fr.dorrinia.ana.gen.timeline.TimelineProviderGUI;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import torrevel.Description;

public class TimelineControl extends Composite {

	private String rootDomainId = null; 
	private int currentPos = 0;
	private int lastPos = 0;

	public CollControl rootCollCtrl = null;
	
	public static TimelineControl instance = null;
	public static ArrayList<TSControl> allSLinesList = null; 

	public Description description = null;

	public TimelineControl(Composite parent, int style) {
		super(parent, style);
		// Each construction replaces the static instance and starts an empty line list.
		instance = this;
		allSLinesList = new ArrayList<TSControl>();
		initialize();
		createRootCollCtrl();
	}

	private void initialize(){
		GridLayout gl = new GridLayout();
		gl.marginRight = -10; 
		this.setLayout(gl);
		this.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.pack();
	}

	// Clean all composite elements
	public void clean() {
		// Needs description, which createRootCollCtrl sets. The global model listener is detached
		// before the lines and the root are cleaned.
		description.eAdapters().remove(TimelineProviderGUI.instance.globalModelListener);
		for (int i = 0 ; i < allSLinesList.size(); i ++) {
			allSLinesList.get(i).clean();
		}
		allSLinesList.clear();
		rootCollCtrl.clean();
	}

	public void createRootCollCtrl(){
		// get the root description
		EditorData ed = TimelineProvider.instance.editorData;
		description = (Description) ed.description;
		// The contains test keeps the listener from being attached twice when the root is rebuilt
		// for the same description.
		if ( ! description.eAdapters().contains(TimelineProviderGUI.instance.globalModelListener) ) {// avoid double add
			description.eAdapters().add(TimelineProviderGUI.instance.globalModelListener);
		}
		// Create the root composite which display the root coll as well as all children collections as TSContainers 
		// TSContainer An empty graphic line on which are displayed the TS of one associated collection
		rootCollCtrl = new CollControl(this, SWT.BORDER, description);
		
		GridLayout gl = new GridLayout();
		gl.marginRight = -10; 
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0; 
		gl.marginHeight = 2;
		rootCollCtrl.setLayout(gl);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		rootCollCtrl.setLayoutData(gd);

		rootCollCtrl.pack();

		this.pack();
	}
	
	public void setOffset(int offset) {
		TimelineProperties.getInstance().setOffset(offset);
		// A new offset shifts everything, so every line is fully redrawn rather than only the
		// cursor strips.
		currentPos = TimelineProperties.getInstance().getCurrentPositionShifted();
		for(int i = 0 ; i < allSLinesList.size(); i ++) {
			allSLinesList.get(i).redraw();
			allSLinesList.get(i).update();
		}
		lastPos = currentPos;
	}

	
	public void redrawAll(boolean iSwtThread) {
		if(iSwtThread) {
			for(int i = 0 ; i < allSLinesList.size(); i ++) {
				if (! allSLinesList.get(i).isDisposed()) {
					allSLinesList.get(i).redraw();
					allSLinesList.get(i).update();
				}
			}
		} else {
			// Off the UI thread the redraw is posted to the session display; disposed lines are
			// skipped in both branches.
			SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					for(int i = 0 ; i < allSLinesList.size(); i ++) {
						if (! allSLinesList.get(i).isDisposed()) {
							allSLinesList.get(i).redraw();
							allSLinesList.get(i).update();
						}
					}
				};
			});
		}
	}

	
	/** Manages the zoom levels **/
	public void setZoom(int zoom) {
		TimelineProperties.getInstance().setZoom(zoom);
		currentPos = TimelineProperties.getInstance().getCurrentPositionShifted();
		for (int i = 0 ; i < allSLinesList.size(); i ++) {
			// Repaints strips 8 px wide centred on the old and new cursor, as tall as the parent.
			// For example, lastPos 120 and currentPos 300 give columns 116 to 124 and 296 to 304.
			allSLinesList.get(i).redraw(lastPos-4, getBounds().y, 8, this.getParent().getBounds().height, true);
			allSLinesList.get(i).redraw(currentPos-4, getBounds().y, 8, this.getParent().getBounds().height, true);
			allSLinesList.get(i).update();
		}
		lastPos = currentPos;
	}

	// Redraw cntainer and children(TL) on current time position change.
	public void repaintAllLines(boolean iSwtThread) {
		// currentPos is refreshed even though the full redraw does not use it, so the next strip
		// repaint starts from the right old position.
		currentPos = TimelineProperties.getInstance().getCurrentPositionShifted();
		if(iSwtThread) {
			for(int i = 0 ; i < allSLinesList.size(); i ++) {
				if (! allSLinesList.get(i).isDisposed()) {
					allSLinesList.get(i).redraw();
					allSLinesList.get(i).update();
				}
			}
		} else {
			SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					for(int i = 0 ; i < allSLinesList.size(); i ++) {
						if (! allSLinesList.get(i).isDisposed()) {
							allSLinesList.get(i).redraw();
							allSLinesList.get(i).update();
						}
					}
				};
			});
		}
		lastPos = currentPos;
	}

	// Redraw the cursor position on current time change in the viewport if visible.
	public void notifyCursorPositionUpdated(boolean swtThread) {
		CurrentTimeEvent event = new CurrentTimeEvent(TimelineProvider.instance, TimelineProperties.getInstance().getCurrentTime(), swtThread);
		// Listeners on the same synch object, including RuleControl, receive the event and repaint
		// according to its swtThread flag.
		PluginResources.getInstance().synch.updateCurrentTime(event);
		TimelineProviderGUI.instance.updateCursorLabel(true);
				TimelineProviderGUI.instance.updateNewButtonsStatus(true);
		// The literal 25 matches RuleControl's MFR, so both controls place the cursor at the same
		// position.
		currentPos = TimelineProperties.getInstance().convertTimeRefToShiftedPosition(event.getCurrentTime(), 25);
		if (swtThread) {
			for (int i = 0 ; i < allSLinesList.size(); i ++) {
				allSLinesList.get(i).redraw(lastPos - 4, getBounds().y, 8, this.getParent().getBounds().height, true);
				allSLinesList.get(i).redraw(currentPos - 4, getBounds().y, 8, this.getParent().getBounds().height, true);
				allSLinesList.get(i).update();
			}
		} else {
			// The positions are copied into finals because lastPos is overwritten below before the
			// posted Runnable runs.
			final int oldPos = lastPos;
			final int newPos = currentPos;
			SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					for (int i = 0 ; i < allSLinesList.size(); i ++) {
						allSLinesList.get(i).redraw(oldPos - 4, getBounds().y, 8, TimelineControl.this.getParent().getBounds().height, true);
						allSLinesList.get(i).redraw(newPos - 4, getBounds().y, 8, TimelineControl.this.getParent().getBounds().height, true);
						allSLinesList.get(i).update();
					}
				} ;
			});
		}
		lastPos = currentPos;
	}
}
