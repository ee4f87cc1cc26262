/*
 * Selects in the editor the sources of all displayed edges of nature 11 whose target is cog, then
 * scrolls so the first source found is visible. Only edges the editor currently holds are scanned,
 * so a source whose edge is not on screen is not found. With no match the selection is left as it
 * is.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ShowParentsAction extends EditorAction {

	protected static final ImageIcon showParentsIcon = IconFactory.getImageIcon("show_parents.gif");
	private static final String ACTION_COMMAND_KEY_SHOW="show-parents-command";
	private static final String NAME_SHOW="Show parents";
	private static final String SHORT_DESCRIPTION_SHOW="Show parents of this type";
	private static final String LONG_DESCRIPTION_SHOW="Show parents of this type. If hierarchy is not a tree, type may have many parents.";
	private static final int MNEMONIC_KEY_SHOW=112;
	protected CGObject cog=null;

	public ShowParentsAction(ProjectEnvironment pEnv,TallatecEditor ed, CGObject cog) {
		super(pEnv,ed);
		this.cog=cog;
		putValue(Action.NAME,NAME_SHOW);
		putValue(Action.SMALL_ICON, showParentsIcon);
		putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_SHOW);
		

	}

	public void updateState() {
		TallatecEditor editor = getEditor();

		boolean avail = (editor != null);
		// actionPerformed uses the editor without its own null check, so it depends on this state.
		setEnabled(avail && cog!=null);
	}

	public void actionPerformed(ActionEvent event) {
		
		
		Vector parents=new Vector();
		TallatecEditor ed=(TallatecEditor)getEditor();
		Vector edges=ed.getAllEdges();
		Enumeration e=edges.elements();
		while(e.hasMoreElements())
		{ 
			CGObjectConnection cnx=(CGObjectConnection)e.nextElement();
			// The target must be this exact cog instance, not an equal object; edges without a
			// source are skipped. A source linked by several such edges is added once per edge.
			if(cnx.getNature()==11 && cnx.getTarget()== cog && cnx.getSource()!=null)
			{
				parents.addElement(cnx.getSource());
			}
		}
		
		if(parents.size()>0)
		{
			
			getEditor().select(parents);
			// Only the first parent in edge order is scrolled to; the others are selected but may
			// stay off screen.
			getEditor().scrollObjectToVisible((CGObject)parents.elementAt(0));
	
			
		}
	}
	
}
