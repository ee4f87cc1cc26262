package fr.dorrinia.ana.gen.common.layouts;

/**
 * Layout data of BorderLayout: the region a control takes.
 */
public class BorderData {
	public static final int NORTH = 0;
	public static final int SOUTH = 1;
	public static final int CENTER = 2;
	public static final int EAST = 3;
	public static final int WEST = 4;

	public int region = CENTER;

	public BorderData(int region) {
		this.region = region;
	}
}
