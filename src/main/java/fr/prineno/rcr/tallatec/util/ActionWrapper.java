package fr.prineno.rcr.tallatec.util;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * A JFace action (for the tool bars of the Eclipse views) that runs a Swing action on the AWT
 * event thread; it shows the name, tooltip and icon of the Swing action and follows its enabled
 * state.
 */
public class ActionWrapper extends Action implements PropertyChangeListener {

	protected javax.swing.Action action;

	public ActionWrapper(javax.swing.Action action) {
		super((String) action.getValue(javax.swing.Action.NAME));
		this.action = action;
		setToolTipText((String) action.getValue(javax.swing.Action.SHORT_DESCRIPTION));
		Object icon = action.getValue(javax.swing.Action.SMALL_ICON);
		if (icon instanceof ImageIcon && ((ImageIcon) icon).getIconWidth() > 0)
			setImageDescriptor(ImageDescriptor.createFromImageData(imageData((ImageIcon) icon)));
		setEnabled(action.isEnabled());
		action.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if ("enabled".equals(e.getPropertyName()))
			setEnabled(action.isEnabled());
		else if (javax.swing.Action.NAME.equals(e.getPropertyName()))
			setText((String) e.getNewValue());
		else if (javax.swing.Action.SHORT_DESCRIPTION.equals(e.getPropertyName()))
			setToolTipText((String) e.getNewValue());
	}

	public void run() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED,
						(String) action.getValue(javax.swing.Action.ACTION_COMMAND_KEY)));
			}
		});
	}

	/** the pixels of the icon, with their transparency, as SWT image data */
	protected static ImageData imageData(ImageIcon icon) {
		int w = icon.getIconWidth(), h = icon.getIconHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int argb = image.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				data.setAlpha(x, y, argb >>> 24);
			}
		return data;
	}
}
