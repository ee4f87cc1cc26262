package fr.prineno.rcr.tallatec2.ui.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * The icons and images of the application, loaded once by their file name from the resources
 * folder that the editor's own icons share.
 */
public class IconFactory {

    /** the folder of the images, from the root of the class path */
    protected static final String RESOURCE_FOLDER = "/fr/prineno/rcr/tallatec/resources/";

    private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

    /** the address of the image of this name, or null if there is none */
    public static URL getResource(String name) {
        return IconFactory.class.getResource(RESOURCE_FOLDER + name);
    }

    /** the image of this name, or null (reported on the error output) if there is none */
    public static synchronized ImageIcon getImageIcon(String name) {
        ImageIcon icon = icons.get(name);
        if (icon == null) {
            URL url = getResource(name);
            if (url == null) {
                System.err.println("image not found: " + name);
                return null;
            }
            icon = new ImageIcon(url);
            icons.put(name, icon);
        }
        return icon;
    }

    /** the icon of the docking views */
    public static ImageIcon getViewIcon() {
        return getImageIcon("view.gif");
    }

    public static ImageIcon getVocabularyIcon() {
        return getImageIcon("vocabulary.png");
    }

    /**
     * @param set
     *            true for the icon of a set of facts, false for one fact
     */
    public static ImageIcon getFactIcon(boolean set) {
        return getImageIcon(set ? "fact_set.png" : "fact.png");
    }

    /** @param set true for the icon of the set of modules, false for one module */
    public static ImageIcon getModuleIcon(boolean set) {
        return getImageIcon(set ? "module_set.png" : "module.png");
    }

    /** @param set true for the icon of a set of patterns, false for one pattern */
    public static ImageIcon getPatternIcon(boolean set) {
        return getImageIcon(set ? "pattern_set.png" : "pattern.png");
    }

    /** @param set true for the icon of a set of prototypic graphs, false for one of them */
    public static ImageIcon getProtoIcon(boolean set) {
        return getImageIcon(set ? "proto_set.png" : "proto.png");
    }

    /** @param set true for the icon of a set of rules, false for one rule */
    public static ImageIcon getRuleIcon(boolean set) {
        return getImageIcon(set ? "rule_set.png" : "rule.png");
    }
}
