/*
 * Parses editor labels of the form "types:referent". The string helpers split at the first colon.
 * getReferent turns the right part into a generic referent or into a marker, searched first in the
 * vocabulary and then in the graph set's local markers. getType resolves the comma-separated left
 * part against a hierarchy.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class LabelAnalyser {

    /**
     * To analyse a referent
     * @param label String
     * @return String
     */
    public static String getIndividualString(String label) {
        // " Person : Paul " gives "Paul"; "Person" and "Person:" give null; "Person::x" gives
        // ":x", since only the first colon splits.
        label = label.trim();
        int separator = label.indexOf(":");
        if (separator >= 0 && !label.endsWith(":")) {
            return label.substring(separator + 1).trim();

        } else {
            return null;
        }
    }

    /**
     * To analyse a types-string for concepts
     */
    public static String getTypesStringForConcepts(String label) {
        label = label.trim();
        int separator = label.indexOf(":");
        // Without a colon the whole trimmed label is the type string; ":Paul" gives an empty
        // string.
        if (separator < 0) {
            return label;
        } else {
            return label.substring(0, separator).trim();
        }
    }

    /**
     * Get a marker object by its label
     *
     * @param label
     * @return ReferentProperty
     */
    public static ReferentProperty getReferent(String label) {
        String referentString = getIndividualString(label);
        // "Person", "Person:" and "Person: *" all produce a generic referent.
        if (referentString == null || referentString.equals("")
                || referentString.length() < 1
                || referentString.equals("*")) {
            return new ReferentProperty("generic");
        } else {
            Vocabulary voc = EditorManager.instance().getVocabulary();
            MarkerProperty markers = (MarkerProperty) voc.getProperty("MARKERS");
            CGObject referentObject = markers.searchByLabel(referentString);
            // Null is returned only when the text is found neither in the vocabulary markers nor
            // in the graph set's LOCALE_MARKERS.
            if (referentObject == null) {
                MarkerProperty locale_markers = (MarkerProperty) EditorManager.instance().getGraphSet().getProperty("LOCALE_MARKERS");
                if (locale_markers != null) {
                    referentObject = locale_markers.searchByLabel(referentString);
                }
                if (referentObject == null) {
                    return null;
                }
            }
            ReferentProperty ref = new ReferentProperty(referentObject);
            return ref;
        }
    }

    /**
     * Get all types (type labels should be sperated by comma) if found any,
     * otherwise return null
     *
     * @param typeLabel
     * @param hprop
     * @return TypeProperty
     */
    public static TypeProperty getType(String typeLabel, HierarchyProperty hprop) {
        if (typeLabel == null || typeLabel.trim().equals("")) {
            return null;

        } else {
            typeLabel = typeLabel.trim();
            ArrayList<CGObject> listOfType = new ArrayList();
            // Empty tokens are skipped by the tokenizer, and labels matching nothing are dropped,
            // so "A,,unknown, B" yields A and B. If nothing matches, the result is null rather
            // than an empty TypeProperty.
            StringTokenizer types = new StringTokenizer(typeLabel, ",");
            while (types.hasMoreTokens()) {
                String typeString = types.nextToken().trim();
                // To search the corresponding types in the vocabulary
                CGObject type = hprop.searchByLabel(typeString);  // if not found, type will be null
                if (type != null) listOfType.add(type);
            }
            if (listOfType.size() == 0) {
                return null;
            } else {
                return new TypeProperty(listOfType);
            }
        }
    }
}
