package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Factory of the ban vertices (nature 19) of the concept type hierarchy editor. A ban vertex
 * linked by ban connections to several concept types forbids their conjunction; it exists only
 * in the editor, and the hierarchy keeps the banned conjunctions.
 *
 * @see fr.prineno.rcr.tallatec.model.BanConnection
 */
public class BannedTypeFactory extends DefaultCGObjectFactory {

	/**
	 * Per-instance counter of the "_banN" ids; updateCGObject raises it from shown ids.
	 */
	private int compteur = 0;

	private static final ImageIcon insertBanIcon =
		new ImageIcon(TallaTecEditor.class.getResource("resources/stop.gif"));

	public CGObject createCGObject() {
		CGObject cog = new CGObject();

		cog.addProperty(new NatureProperty(19));
		compteur++;
		cog.addProperty(new StringProperty("ID", "_ban" + compteur, null));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "ban", null));
		addDisplayProperties(cog);

		return cog;
	}

	/** a ban vertex is drawn as a red ellipse */
	protected void addDisplayProperties(CGObject cog)
	{
		cog.addProperty(new ColorProperty("border_color", Color.red, "border color"));
		cog.addProperty(new ColorProperty("foreground_color", Color.red, "foreground"));
		cog.addProperty(new ColorProperty("background_color", Color.white, "background"));
		cog.addProperty(new StringProperty("vertex_shape", "oval", "shape"));
	}

	public CGObject updateCGObject(CGObject cog) {
		String id = cog.getId();

		// update ban counter if necessary
		if (id != null  && id.startsWith("_ban") &&  id.length() > 4)
			try	{
				int new_num = Integer.parseInt(id.substring(4));
				if (new_num>compteur)
					compteur = new_num;
			}
			catch(Exception e)	{} /* Do nothing else */

		addDisplayProperties(cog);
		return cog;
	}

	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 19)
			return true;
		else
			return false;
	}

	public String getInsertString() {return "Insert ban vertex";}

	public Image getInsertIcon() {
		return insertBanIcon.getImage();
	}

	public boolean acceptInsertAction() {return true;}

}
