package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.ScaleListener;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Toolbar slider of an edition's zoom, in percent: moving it sets the edition's scale, and a
 * scale change of the edition moves it.
 */
public class ZoomSlider extends JSlider implements ScaleListener {

	private static final long serialVersionUID = 1L;

	protected JGraphEdition edition;

	/** true while the slider follows the edition, so that its clamped value is not set back */
	private boolean following;

	public ZoomSlider(ITallatecProject pEnv, JGraphEdition edition) {
		// the zoom actions stop at a scale of 10.0; JSlider refuses a value out of its range
		super(10, 1000, (int) Math.max(10, Math.min(1000, Math.round(edition.getScale() * 100))));
		this.edition = edition;
		setToolTipText("Zoom");
		setMaximumSize(getPreferredSize());
		edition.addScaleListener(this);
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!following) {
					ZoomSlider.this.edition.setScale(getValue() / 100.0);
				}
			}
		});
	}

	public void scaleChanged(JGraphEdition edition) {
		following = true;
		setValue((int) Math.round(edition.getScale() * 100));
		following = false;
	}
}
