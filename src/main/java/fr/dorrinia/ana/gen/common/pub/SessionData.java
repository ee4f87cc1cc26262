package fr.dorrinia.ana.gen.common.pub;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The studio's display and the colours of the timeline: named colours (DEFAULT, LINE,
 * SELECTED_LINE, SELECTED_SEGMENT, LEVEL1 to LEVEL3, SHOT_SEGMENT, SNAP_MARKER) and one colour per
 * segment type. Colours are made on the display when first asked for.
 */
public class SessionData {
	private static SessionData instance = null;

	private Display currentDisplay = null;

	private HashMap<String, RGB> rgbs = new HashMap<String, RGB>();
	private Vector<String> segTypes = new Vector<String>();
	private HashMap<String, Color> colors = new HashMap<String, Color>();

	private SessionData() {
		rgbs.put("DEFAULT", new RGB(160, 160, 160));
		rgbs.put("LINE", new RGB(255, 255, 255));
		rgbs.put("SELECTED_LINE", new RGB(255, 255, 204));
		rgbs.put("SELECTED_SEGMENT", new RGB(255, 128, 0));
		rgbs.put("LEVEL1", new RGB(0, 102, 204));
		rgbs.put("LEVEL2", new RGB(51, 153, 102));
		rgbs.put("LEVEL3", new RGB(153, 102, 204));
		rgbs.put("SHOT_SEGMENT", new RGB(102, 102, 153));
		rgbs.put("SNAP_MARKER", new RGB(255, 0, 0));
		addSegType("Topic", new RGB(0, 102, 204));
		addSegType("Subject", new RGB(51, 153, 102));
		addSegType("Statement", new RGB(153, 102, 204));
	}

	private void addSegType(String type, RGB rgb) {
		segTypes.add(type);
		rgbs.put("SEG_" + type, rgb);
	}

	public static SessionData getInstance() {
		if (instance == null) {
			instance = new SessionData();
		}
		return instance;
	}

	public void setCurrentDisplay(Display display) {
		currentDisplay = display;
	}

	public Display getCurrentDisplay() {
		if (currentDisplay == null) {
			currentDisplay = Display.getDefault();
		}
		return currentDisplay;
	}

	/**
	 * The colour of that name, or DEFAULT for an unknown name.
	 */
	public Color getColor(String name) {
		if (!rgbs.containsKey(name)) {
			name = "DEFAULT";
		}
		Color color = colors.get(name);
		if (color == null || color.isDisposed()) {
			color = new Color(getCurrentDisplay(), rgbs.get(name));
			colors.put(name, color);
		}
		return color;
	}

	/**
	 * The colour of a segment type; a segment without a known type gets DEFAULT.
	 */
	public Color getSegColor(String segType) {
		return getColor("SEG_" + segType);
	}

	public Enumeration<String> getAllSegTypes() {
		return segTypes.elements();
	}
}
