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

	/** edited project */
	protected ITallatecProject pEnv;

	protected JGraphEdition edition;

	public ZoomSlider(ITallatecProject pEnv, JGraphEdition edition) {
		// the zoom actions stop at a scale of 10.0
		super(10, 1000, (int) Math.round(edition.getScale() * 100));
		this.pEnv = pEnv;
		this.edition = edition;
		setToolTipText("Zoom");
		setMaximumSize(getPreferredSize());
		edition.addScaleListener(this);
		addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				double scale = getValue() / 100.0;
				if (Math.round(ZoomSlider.this.edition.getScale() * 100) != getValue()) {
					ZoomSlider.this.edition.setScale(scale);
					ZoomSlider.this.edition.scaleChanged();
				}
			}
		});
	}

	public void scaleChanged(JGraphEdition edition) {
		setValue((int) Math.round(edition.getScale() * 100));
	}
}
