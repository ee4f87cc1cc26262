package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Comparator;

/**
 * Orders markers by label, case ignored, then by id: in a TreeSet, two markers are one only when
 * they have the same label and the same id.
 */
public class MarkerComparator implements Comparator<CGObject> {

	public int compare(CGObject m1, CGObject m2) {
		int c = text(m1.getPropertyValue("LABEL")).compareToIgnoreCase(text(m2.getPropertyValue("LABEL")));
		if (c == 0)
			c = text(m1.getPropertyValue("LABEL")).compareTo(text(m2.getPropertyValue("LABEL")));
		if (c == 0)
			c = text(m1.getId()).compareTo(text(m2.getId()));
		return c;
	}

	private static String text(Object o) {
		return o == null ? "" : o.toString();
	}
}
