/*
 * Creates ban vertices whose ids are "_ban" followed by a per-instance counter. updated raises the
 * counter past the number in any ban id it is shown, so later ids do not repeat loaded ones. Only
 * the insert action is enabled; drop and in-place editing are refused.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.BanVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Graphic creation of Ban vertices.
 */
public class BanFactory extends DefaultGObjectFactory {

	private static final ImageIcon insertBanIcon = IconFactory.getImageIcon("stop.gif");
	
	/**
	 * Last number used; createGObject increments it first, so a new factory's first vertex is
	 * "_ban1".
	 */
	private int compteur = 0;


	protected ITallatecProject projectEnv;
	
	/**
	 * Create a new graphic Ban factory.
	 * @param pm associated project
	 */
	public BanFactory(ITallatecProject pm) {
		projectEnv = pm;
	}
	
	/**
	 * Create a new DisplayedVertex.
	 * @return a new DisplayedVertex
	 */
	public DisplayedVertex createGObject()
	{
		compteur++;
		String id = "_ban"+compteur;
		return new BanVertex(id);
	}

	public DisplayedVertex updated(DisplayedVertex cog) {
		String id = cog.getId();
		// The text after the four characters of "_ban" is parsed. "_ban7" raises the counter to 7,
		// so the next id is "_ban8". A smaller number leaves it unchanged, and a non-numeric
		// suffix throws an exception that is ignored.
		if(id != null && id.startsWith("_ban") && id.length()>4){
			try {
				int new_num = Integer.parseInt(id.substring(4));
				if(new_num>compteur) compteur = new_num;
			}catch(Exception e){}
		}
		return cog;
	}

	@Override
	public boolean acceptDropAction(){
		return false;
	}
	
	@Override
	public boolean canDrop(DisplayedVertex cog) {
		return false;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		return false;
	}


	public String getInsertString(){
		return "Insert ban vertex";
	}
	
	@Override
	public boolean acceptInsertAction(){
		return true;
	}

	public boolean canUpdate(DisplayedVertex cgo) {
		// Restricts updated to ban vertices.
		return cgo instanceof BanVertex;
	}

	@Override
	public Image getInsertIcon() {
		return BanFactory.insertBanIcon.getImage();
	}

	

}
