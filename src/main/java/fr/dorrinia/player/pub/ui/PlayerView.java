/*
 * Eclipse view that hosts the shared player: it builds its composite, lets the IPlayer fill
 * playerGroup, loads media for any active editor, then registers a synch resource listener and a
 * workbench part listener. Resource events, and parts brought to top whose adapter is EditorData,
 * reload media through initPlayerMedia. Closing this view unregisters both listeners and tears the
 * player down; closing a multi-page editor tears it down but keeps the listeners.
 */
package fr.dorrinia.player.pub.ui;

import fr.dorrinia.ana.gen.common.pub.EditorData;
import fr.dorrinia.ana.gen.common.pub.SessionData2;
import fr.dorrinia.ana.gen.common.service.IPlayer;
import fr.dorrinia.ana.gen.synch.pub.IResourceListener;
import fr.dorrinia.ana.gen.synch.pub.ResourceEvent;
import fr.dorrinia.ana.gen.synch.pub.SynchPluginFactory;
import fr.dorrinia.player.PlayerViewComposite;
import fr.dorrinia.player.pub.PlayerPluginFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.ViewPart;

public class PlayerView extends ViewPart
{
	private ResourceListener resourceListener = null;
	private PartListener partListener = null;
	private PlayerViewComposite top = null;

	@Override
	public void createPartControl(Composite parent)
	{
		partListener = new PartListener();
		resourceListener = new ResourceListener();
		top = new PlayerViewComposite(parent,SWT.NONE);

		IPlayer player = PlayerPluginFactory.getSingleton();
		// The player builds its widgets inside playerGroup before the group is given fixed bounds.
		player.getGUI(top.playerGroup);
		// Le Composite du Player
		top.playerGroup.setBounds(new Rectangle(10, 5, 380, 325));

		if (SessionData2.getInstance().activeEditor != null)
		{
			EditorData ed = SessionData2.getInstance().activeEditor;
			if(ed != null){
				PlayerPluginFactory.getSingleton().initPlayerMedia(ed);
			}
		}

		// Listeners are registered last, after the current editor's media is loaded.
		SynchPluginFactory.getSingleton().addResourceListener(resourceListener);
		getSite().getPage().addPartListener(partListener);
	}


	@Override
	public void setFocus(){

	}

	private void closePlayeGui(){
		SynchPluginFactory.getSingleton().init();
		// The null check lets this run twice, for example on an editor close followed by a view
		// close, without a second dispose.
		if(top != null){
			top.dispose();
			top = null;
		}
		PlayerPluginFactory.getSingleton().close();
	}

	class ResourceListener implements IResourceListener
	{
		public void resourceEventFired(ResourceEvent event)
		{
			PlayerPluginFactory.getSingleton().initPlayerMedia(event.getEditorData());
		}
	}

	class PartListener implements IPartListener{

		public void partActivated(IWorkbenchPart part){

		}
		public void partBroughtToTop(IWorkbenchPart part){
			Object adapter = part.getAdapter(IPlayer.class);
			// Only adapters that are EditorData reload media; any other adapter is ignored.
			if(adapter != null && adapter instanceof EditorData){
				PlayerPluginFactory.getSingleton().initPlayerMedia((EditorData)adapter);
			}
		}
		public void partClosed(IWorkbenchPart part){
			// Si le part qui ferme est la vue Player alors on ferme le Player
			if(part == PlayerView.this){
				// Unregister first so no further events reach a player that is being closed.
				SynchPluginFactory.getSingleton().removeResourceListener(resourceListener);
				getSite().getPage().removePartListener(partListener);
				closePlayeGui();
			}// Si c'est un Editor alors on ferme le Player
			else if(part instanceof MultiPageEditorPart){
				closePlayeGui();
			}
		}
		public void partDeactivated(IWorkbenchPart part){

		}
		public void partOpened(IWorkbenchPart part){

		}
	}
}
