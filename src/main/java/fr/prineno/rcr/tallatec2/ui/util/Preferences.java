/*
 * Reads and writes the editor's settings through one static java.util.prefs node. Each getter asks
 * the node for its key and falls back to the default written inline, so nothing has to be stored
 * before a read. Colours are kept as packed RGB integers through getColor and putColor, while
 * booleans, strings, ints and the float use the node's typed accessors directly. Only colours have
 * dedicated setters; any other key is written through the public put or putBoolean, under the same
 * key the matching getter reads.
 */
package fr.prineno.rcr.tallatec2.ui.util;

import java.awt.Color;

/**
 * The user's preferences of the editor (appearance of the vertices, edition modes and limits),
 * kept between two runs in the user's preferences store of Java, under the node of this
 * package. Each value has a default used until it is set.
 */
public class Preferences {

	/**
	 * Every method reads and writes this single node, so each key must be unique across the class.
	 * The public get and put share this namespace with the typed getters.
	 */
	private static final java.util.prefs.Preferences store = java.util.prefs.Preferences
			.userNodeForPackage(Preferences.class);

	/**
	 * The private constructor blocks instances, since every member is static.
	 */
	private Preferences() {
	}

	/**
	 * The node's getBoolean accepts the stored text "true" or "false" in any case; any other text,
	 * or a missing key, gives def.
	 */
	public static boolean getBoolean(String key, boolean def) {
		return store.getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		store.putBoolean(key, value);
	}

	/**
	 * Keys written here are read by the typed getters. For example, put("freeMode", "FALSE") makes
	 * freeMode() return false, because getBoolean parses the text without regard to case.
	 */
	public static String get(String key, String def) {
		return store.get(key, def);
	}

	public static void put(String key, String value) {
		store.put(key, value);
	}

	private static int getInt(String key, int def) {
		// Returns def when the key is absent or its stored text does not parse as an int, such as
		// "abc".
		return store.getInt(key, def);
	}

	/** the colour stored under key as its RGB value, or def */
	private static Color getColor(String key, Color def) {
		// getRGB packs alpha into the top byte, but new Color(int) makes an opaque colour, so any
		// stored alpha is dropped on reading. For example, Color.red is stored as 0xFFFF0000 and
		// read back as red. The default's getRGB is evaluated even when the key exists, so def
		// must not be null.
		return new Color(store.getInt(key, def.getRGB()));
	}

	private static void putColor(String key, Color color) {
		// A null colour writes nothing, so the earlier stored value, or the getter's default,
		// stays in effect.
		if (color != null) {
			store.putInt(key, color.getRGB());
		}
	}

	// Edition

	public static boolean arrangeTypeHierarchy() {
		return getBoolean("arrangeTypeHierarchy", true);
	}

	public static boolean showGridCGraph() {
		return getBoolean("showGridCGraph", false);
	}

	/** in free mode a label that names no type makes a new type in the undefined vocabulary */
	public static boolean freeMode() {
		return getBoolean("freeMode", true);
	}

	/** whether the type trees follow the changes of the hierarchy editions at once */
	public static boolean updateVocAuto() {
		return getBoolean("updateVocAuto", true);
	}

	/**
	 * The three whole-graph limits default to 100, 300 and 1000 in ascending order. Nothing here
	 * keeps stored values in that order.
	 */
	public static int getPreferredWholeGraphEditionLimit() {
		return getInt("preferredWholeGraphEditionLimit", 100);
	}

	public static int getWarnWholeGraphEditionLimit() {
		return getInt("warnWholeGraphEditionLimit", 300);
	}

	public static int getForbidWholeGraphEditionLimit() {
		return getInt("forbidWholeGraphEditionLimit", 1000);
	}

	public static Color getRuleColor() {
		return getColor("ruleColor", new Color(204, 0, 0));
	}

	public static Color getBanEdgeColor() {
		return getColor("banEdgeColor", Color.red);
	}

	/**
	 * The node's getFloat returns 2 when the key is absent or its text is not a valid float.
	 */
	public static float getBanEdgeWidth() {
		return store.getFloat("banEdgeWidth", 2f);
	}

	// Concept

	public static Color backgroundColorConcept() {
		return getColor("backgroundColorConcept", Color.white);
	}

	public static Color borderColorConcept() {
		return getColor("borderColorConcept", Color.black);
	}

	public static Color foregroundColorConcept() {
		return getColor("foregroundColorConcept", Color.black);
	}

	public static void setBackgroundColorConcept(Color c) {
		putColor("backgroundColorConcept", c);
	}

	public static void setBorderColorConcept(Color c) {
		putColor("borderColorConcept", c);
	}

	public static void setForegroundColorConcept(Color c) {
		putColor("foregroundColorConcept", c);
	}

	/**
	 * The shape name is returned as stored, with no check against a known set. Concept-like kinds
	 * default to "rectangle" and relation-like kinds default to "ellipse".
	 */
	public static String shapeConcept() {
		return get("shapeConcept", "rectangle");
	}

	// Concept type

	public static Color backgroundColorConceptType() {
		return getColor("backgroundColorConceptType", new Color(221, 232, 255));
	}

	public static Color borderColorConceptType() {
		return getColor("borderColorConceptType", new Color(0, 0, 128));
	}

	public static Color foregroundColorConceptType() {
		return getColor("foregroundColorConceptType", Color.black);
	}

	public static void setBackgroundColorConceptType(Color c) {
		putColor("backgroundColorConceptType", c);
	}

	public static void setBorderColorConceptType(Color c) {
		putColor("borderColorConceptType", c);
	}

	public static void setForegroundColorConceptType(Color c) {
		putColor("foregroundColorConceptType", c);
	}

	public static String shapeConceptType() {
		return get("shapeConceptType", "rectangle");
	}

	// Nested graph

	public static Color backgroundColorNestedGraph() {
		return getColor("backgroundColorNestedGraph", new Color(245, 245, 245));
	}

	public static Color borderColorNestedGraph() {
		return getColor("borderColorNestedGraph", Color.gray);
	}

	public static Color foregroundColorNestedGraph() {
		return getColor("foregroundColorNestedGraph", Color.black);
	}

	public static void setBackgroundColorNestedGraph(Color c) {
		putColor("backgroundColorNestedGraph", c);
	}

	public static void setBorderColorNestedGraph(Color c) {
		putColor("borderColorNestedGraph", c);
	}

	public static void setForegroundColorNestedGraph(Color c) {
		putColor("foregroundColorNestedGraph", c);
	}

	public static String shapeNestedGraph() {
		return get("shapeNestedGraph", "rectangle");
	}

	// Nesting type

	public static Color backgroundColorNestingType() {
		return getColor("backgroundColorNestingType", new Color(221, 255, 221));
	}

	public static Color borderColorNestingType() {
		return getColor("borderColorNestingType", new Color(0, 100, 0));
	}

	public static Color foregroundColorNestingType() {
		return getColor("foregroundColorNestingType", Color.black);
	}

	public static void setBackgroundColorNestingType(Color c) {
		putColor("backgroundColorNestingType", c);
	}

	public static void setBorderColorNestingType(Color c) {
		putColor("borderColorNestingType", c);
	}

	public static void setForegroundColorNestingType(Color c) {
		putColor("foregroundColorNestingType", c);
	}

	public static String shapeNestingType() {
		return get("shapeNestingType", "rectangle");
	}

	// Relation

	public static Color backgroundColorRelation() {
		return getColor("backgroundColorRelation", new Color(255, 255, 204));
	}

	public static Color borderColorRelation() {
		return getColor("borderColorRelation", Color.black);
	}

	public static Color foregroundColorRelation() {
		return getColor("foregroundColorRelation", Color.black);
	}

	public static void setBackgroundColorRelation(Color c) {
		putColor("backgroundColorRelation", c);
	}

	public static void setBorderColorRelation(Color c) {
		putColor("borderColorRelation", c);
	}

	public static void setForegroundColorRelation(Color c) {
		putColor("foregroundColorRelation", c);
	}

	public static String shapeRelation() {
		return get("shapeRelation", "ellipse");
	}

	/**
	 * The gradient flags have no dedicated setters; they change only through putBoolean with the
	 * same key.
	 */
	public static boolean gradientRelation() {
		return getBoolean("gradientRelation", false);
	}

	// Relation type

	public static Color backgroundColorRelationType() {
		return getColor("backgroundColorRelationType", new Color(255, 238, 204));
	}

	public static Color borderColorRelationType() {
		return getColor("borderColorRelationType", new Color(128, 64, 0));
	}

	public static Color foregroundColorRelationType() {
		return getColor("foregroundColorRelationType", Color.black);
	}

	public static void setBackgroundColorRelationType(Color c) {
		putColor("backgroundColorRelationType", c);
	}

	public static void setBorderColorRelationType(Color c) {
		putColor("borderColorRelationType", c);
	}

	public static void setForegroundColorRelationType(Color c) {
		putColor("foregroundColorRelationType", c);
	}

	public static String shapeRelationType() {
		return get("shapeRelationType", "ellipse");
	}

	public static boolean gradientRelationType() {
		return getBoolean("gradientRelationType", false);
	}

	// Banned types

	public static Color backgroundColorBan() {
		// The banned-type colours have getters only, so they return their defaults unless the node
		// already holds these keys.
		return getColor("backgroundColorBan", new Color(255, 221, 221));
	}

	public static Color borderColorBan() {
		return getColor("borderColorBan", Color.red);
	}

	public static Color foregroundColorBan() {
		return getColor("foregroundColorBan", Color.black);
	}
}
