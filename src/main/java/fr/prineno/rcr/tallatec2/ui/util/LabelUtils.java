package fr.prineno.rcr.tallatec2.ui.util;

import fr.prineno.rcr.tallatec2.kernel.util.Translator;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestingTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.TypeVertex;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.net.URL;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static helpers for type labels: prefix search, lookup by label, tooltip html, arity names and
 * parsing labels into type ids. Nature codes are 1 for concept, 2 for relation and 3 for nesting.
 */
public class LabelUtils {

   
    /**
     * Returns the set of labels beginning with the specified string pattern
     */
    public static Set<String> getLabelsBeginingWith(String beg,
	    Collection<String> labels) {
	// The TreeSet sorts the result and drops duplicate labels. Matching ignores case and trims the
	// prefix but not the labels, so a blank prefix matches every label.
	TreeSet<String> result = new TreeSet<String>();
	for (String label : labels)
	    if (label.toLowerCase().startsWith(beg.trim().toLowerCase()))
		result.add(label);
	return result;
    }
    
    /**
     * Return the id of the first concept/relation/nesting type whose label
     * matches the given one in the specified concept/relation/nesting type
     * editor or null
     * 
     * @param pEnv
     *            the TallaTec2 project
     * @param nature
     *            tallatec2 nature: 1 (concept), 2 (relation) or 3 (nesting)
     * @param type_label
     *            label of the type
     * @return the id of the type
     */
    public static String findInEditor(ITallatecProject pEnv, int nature, String type_label) {

	// Any nature other than 1, 2 or 3 leaves ed null, and the method returns null.
	JGraphEdition ed = null;
	switch (nature) {
	case 1:
	    ed = pEnv.getConceptTypeEdition();
	    break;
	case 2:
	    ed = pEnv.getRelationTypeEdition();
	    break;
	case 3:
	    ed = pEnv.getNestingTypeEdition();
	    break;
	}
	if (ed == null)
	    return null;

	ArrayList<?> vertices = ed.getAllVertices();
	for (Iterator<?> iterator = vertices.iterator(); iterator.hasNext();) {
	    // Every vertex must be a DisplayedVertex. Only vertices of the class matching nature are
	    // compared, and the first match in getAllVertices order wins.
	    DisplayedVertex cog = (DisplayedVertex) iterator.next();
	    switch (nature) {
	    case 1:
		if (cog instanceof ConceptTypeVertex)
		    if (((ConceptTypeVertex) cog).displayText(pEnv)
			    .equalsIgnoreCase(type_label))
			return cog.getId();
		break;
	    case 2:
		if (cog instanceof RelationTypeVertex)
		    if (((RelationTypeVertex) cog).displayText(pEnv)
			    .equalsIgnoreCase(type_label))
			return cog.getId();
		break;
	    case 3:
		if (cog instanceof NestingTypeVertex)
		    if (((NestingTypeVertex) cog).displayText(pEnv)
			    .equalsIgnoreCase(type_label))
			return cog.getId();
		break;
	    }
	}
	return null;
    }

    /**
     * Return Html text appearing as tooltip in graph component
     * 
     * @param pEnv
     *            the TallaTec2 project
     * @param cog
     *            displayed vertex
     * @return Html text appearing as tooltip in graph component
     */
    public static String getTooltipText(ITallatecProject pEnv, DisplayedVertex cog) {
	// Any exception while building the tooltip is printed and turned into null, so callers must
	// accept a null tooltip.
	try {
	    TooltipGenerator ttg = new TooltipGenerator(pEnv, cog);
	    String html = ttg.getDetailedTooltipText(pEnv);
	    return html;
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Builds the html tooltip for one vertex. The nature is fixed once in the constructor and
     * selects translators and descriptions.
     */
    static class TooltipGenerator {

	private DisplayedVertex cog;

	private ITallatecProject prj;

	private int nature = -1;

	TooltipGenerator(ITallatecProject prj, DisplayedVertex cog) {
	    this.cog = cog;
	    this.prj = prj;

	    // The checks are independent. A vertex of another class keeps nature -1.
	    if (cog instanceof ConceptTypeVertex
		    || cog instanceof ConceptVertex)
		nature = 1;
	    if (cog instanceof RelationTypeVertex
		    || cog instanceof RelationVertex)
		nature = 2;
	    if (cog instanceof NestingTypeVertex
		    || cog instanceof NestedGraphVertex)
		nature = 3;
	}

	/**
	 * Returns an html annotation for the signature of a relation type or
	 * an empty string
	 * 
	 * @return an html annotation of the signature
	 */
	private String getHtmlSignature() {
	    // A relation vertex with several types shows the signature of its first type only. With no
	    // type, the signature part is empty.
	    String rtype = null;
	    if (cog instanceof RelationTypeVertex) {
		rtype = cog.getId();
	    } else if (cog instanceof RelationVertex) {
		String[] rtypes = ((RelationVertex) cog).getRelation().getType();
		if (rtypes.length > 0)
		    rtype = rtypes[0];
	    }
	    if (rtype == null)
		return "";
	    // One numbered row per argument position, each holding that position's concept type labels
	    // joined by ";". A binary relation gives rows 1 and 2.
	    String html = "<table><tr>"
		    + "<td valign=\"top\" bgcolor=\"#FFCC66\"><strong>Signature</strong></td>"
		    + "</tr>";
	    html += "<tr><td><table>";
	    List<String[]> signature = prj.getVocabulary()
		    .getConjunctiveSignature(rtype);
	    for (int index = 0; index < signature.size(); index++) {
		html += "<tr><td>" + (index + 1) + "</td><td>"
			+ prj.ctLabel(signature.get(index), ";")
			+ "</td></tr>";
	    }
	    html += "</table></td></tr>";
	    html += "</table>";
	    return html;
	}

	/**
	 * Returns an html annotation for a given type
	 * 
	 * @param pEnv
	 *            the TallaTec2 project
	 * @param type
	 *            the unique identifier of the type
	 * @return an html annotation for a given type
	 */
	private String getHtmlTranslatedLabelList(ITallatecProject pEnv, String type) {
	    Translator translator = null;
	    if (nature == 1)
		translator = prj.getVocabulary().getConceptTypeTranslator();
	    if (nature == 2)
		translator = prj.getVocabulary().getRelationTypeTranslator();
	    if (nature == 3)
		translator = prj.getVocabulary().getNestingTypeTranslator();
	    // A type with no translations contributes an empty string rather than an empty table.
	    String[] translation_langs = translator.getLanguages(type);
	    if (translation_langs.length == 0)
		return "";
	    String txt = "<table>"
		    + "<tr><td valign=\"top\" bgcolor=\"#FFCC66\"><strong>Translations</strong></td></tr>";
	    txt += "<tr><td><table>";
	    for (String lang : translation_langs) {
		// The flag image is used when a resource exists; otherwise the language code itself is
		// shown.
		URL url_img = LanguageProperty.getFlagResource(lang);
		String flag;
		if (url_img != null) {
		    flag = "<img src=\"" + url_img + "\">";
		} else
		    flag = lang;

		// The label in the project's privileged language is shown in bold.
		if (pEnv.getPrivilegedLanguage().equals(lang))
		    txt += "<tr><td>"
			    + flag
			    + "</td><td>"
			    + "<b>"
			    + translator.getLabel(type, lang)
			    + "</b></td></tr>";
		else
		    txt += "<tr><td>" + flag + "</td><td>"
			    + translator.getLabel(type, lang)
			    + "</td></tr>";
	    }
	    txt += "</table></td></tr></table>";
	    return txt;
	}

	/**
	 * Returns an html annotation for a given cog
	 * 
	 * @param pEnv
	 *            the TallaTec2 project
	 * @return an html annotation for a given cog
	 */
	private String getHtmlDescription(ITallatecProject pEnv) {
	    // A type vertex describes itself; a graph vertex is described by its first type.
	    String type = null;
	    if (cog instanceof TypeVertex) {
		type = cog.getId();
	    } else {
		String[] types = null;
		if (nature == 1)
		    types = ((ConceptVertex) cog).getConcept().getType();
		if (nature == 2)
		    types = ((RelationVertex) cog).getRelation().getType();
		if (nature == 3)
		    types = ((NestedGraphVertex) cog).getGraph().getType();
		if (types != null && types.length > 0)
		    type = types[0];
	    }
	    if (type == null)
		return "";
	    String description = "";
	    boolean in_user_lang = true;
	    switch (nature) {
	    case 1:
		description = prj.getVocabulary()
			.getConceptTypeDescription(type, pEnv.getLanguage());
		// When the description is missing or blank in the user's language, the privileged language
		// is tried. That fallback is italicised to mark it as a different language. If it is also
		// empty, a message naming the user's language replaces the description.
		if (description == null || description.trim().length() == 0) {
		    description = prj.getVocabulary().getConceptTypeDescription(
			    type, pEnv.getPrivilegedLanguage());
		    if (description == null || description.length() == 0)
			return "no description in "
				+ LanguageProperty.getLanguageName(pEnv
					.getLanguage());
		    description = "<i>" + description + "</i>";
		}
		break;
	    case 2:
		description = prj.getVocabulary().getRelationTypeDescription(
			type, pEnv.getLanguage());
		if (description == null || description.trim().length() == 0) {
		    description = prj.getVocabulary().getRelationTypeDescription(
			    type, pEnv.getPrivilegedLanguage());
		    if (description == null || description.length() == 0)
			return "no description in "
				+ LanguageProperty.getLanguageName(pEnv
					.getLanguage());
		    description = "<i>" + description + "</i>";
		}
		break;
	    case 3:
		description = prj.getVocabulary().getNestingTypeDescription(
			type, pEnv.getLanguage());
		if (description == null || description.trim().length() == 0) {
		    description = prj.getVocabulary().getNestingTypeDescription(
			    type, pEnv.getPrivilegedLanguage());
		    if (description == null || description.length() == 0)
			return "no description in "
				+ LanguageProperty.getLanguageName(pEnv
					.getLanguage());
		    description = "<i>" + description + "</i>";
		}
		break;
	    }

	    // Newlines become spaces so the description does not break the tooltip's table layout.
	    description = description.replace("\n", " ");
	    description = description.replace("\r", " ");
	    return description;
	}

	/**
	 * Returns an html annotation for a given cog
	 * 
	 * @return an html annotation for a given cog
	 */
	private String getHtmlTranslations(ITallatecProject pEnv) {
	    // Without a multilingual vocabulary, the tooltip shows only the vertex's own text in bold.
	    if (pEnv.getVocabulary() != null
		    && pEnv.getVocabulary().isMultilingual()) {
		if (cog instanceof TypeVertex) {
		    return getHtmlTranslatedLabelList(pEnv, cog.getId());
		} else {
		    String[] types = null;
		    if (nature == 1)
			types = ((ConceptVertex) cog).getConcept().getType();
		    if (nature == 2)
			types = ((RelationVertex) cog).getRelation().getType();
		    if (nature == 3)
			types = ((NestedGraphVertex) cog).getGraph().getType();
		    // A vertex with no type reports "no translation"; otherwise each type gets its own
		    // column of translations.
		    if (types.length <= 0)
			return "no translation";
		    String html = "<table>" + "<tr>";
		    for (String type : types) {
			html += "<td>"
				+ getHtmlTranslatedLabelList(pEnv, type)
				+ "</td>";
		    }
		    html += "</tr>" + "</table>";
		    return html;
		}
	    } else
		return "<b>" + cog.toString() + "</b>";
	}

	/**
	 * Returns an html annotation for a given cog type
	 * 
	 * @return an html annotation for a given cog type
	 * @param pEnv
	 *            the TallaTec2 project
	 */
	private String getHtmlTitle(ITallatecProject pEnv) {
	    // The title uses the project's current language. A missing label is replaced by a stop
	    // icon and a note naming the language.
	    if (pEnv.getVocabulary() != null
		    && pEnv.getVocabulary().isMultilingual()) {
		Translator translator = null;
		if (nature == 1)
		    translator = prj.getVocabulary().getConceptTypeTranslator();
		if (nature == 2)
		    translator = prj.getVocabulary().getRelationTypeTranslator();
		if (nature == 3)
		    translator = prj.getVocabulary().getNestingTypeTranslator();
		if (cog instanceof TypeVertex) {
		    String title = translator.getLabel(cog.getId(),
			    prj.getLanguage());
		    if (title == null || title.length() == 0) {
			return "<img src=\""
				+ IconFactory.getResource("stop.gif") + "\">"
				+ ":    Not translated in "
				+ LanguageProperty.getLanguageName(pEnv
					.getLanguage());
		    } else {
			return "<strong>" + title + "</strong>";
		    }
		} else {
		    String[] types = null;

		    if (cog instanceof ConceptVertex)
			types = ((ConceptVertex) cog).getConcept().getType();
		    if (cog instanceof RelationVertex)
			types = ((RelationVertex) cog).getRelation().getType();
		    if (cog instanceof NestedGraphVertex)
			types = ((NestedGraphVertex) cog).getGraph().getType();
		    if (types != null) {
			// One type gives a single label, and several types give one cell each. A null or empty
			// type list falls back to the vertex's text.
			if (types.length == 1) {
			    String trad_u = translator.getLabel(types[0],
				    prj.getLanguage());
			    if (trad_u == null || trad_u.length() == 0) {
				return "<img src=\""
					+ IconFactory.getResource("stop.gif")
					+ "\">"
					+ ":    Not translated in "
					+ LanguageProperty.getLanguageName(pEnv
						.getLanguage());
			    } else {
				return "<strong>" + trad_u + "</strong>";
			    }
			} else if (types.length > 1) {
			    String html = "<table>" + "<tr>";
			    for (String type : types) {
				String trad_u = translator.getLabel(type,
					prj.getLanguage());
				if (trad_u == null || trad_u.length() == 0) {
				    html += "<td>"
					    + "<img src=\""
					    + IconFactory
						    .getResource("stop.gif")
					    + "\">"
					    + ":    Not translated in "
					    + LanguageProperty
						    .getLanguageName(pEnv
							    .getLanguage())
					    + "</td>";
				} else {
				    html += "<td>" + "<strong>" + trad_u
					    + "</strong>" + "</td>";
				}
			    }
			    html += "</tr>" + "</table>";
			    return html;
			}
		    }
		    return cog.toString();
		}
	    } else
		return "<strong>" + cog.toString() + "</strong>";
	}

	/**
	 * Returns a detailed html annotation for a given cog
	 * 
	 * @param pEnv
	 *            the TallaTec2 project
	 * @return a detailed html annotation for a given cog
	 */
	public String getDetailedTooltipText(ITallatecProject pEnv) {
	    // Layout: an enlarged title, then a description row 250 pixels wide, then a row with
	    // translations and, for relations only, the signature side by side.
	    String html = "<html><font size=\"+1\">"
		    + getHtmlTitle(pEnv)
		    + // title only
		    "</font>";

	    html += "<table width=250><tr><td>" + getHtmlDescription(pEnv)
		    + "</td></tr>";
	    html += "<tr><td><table><tr>";

	    html += "<td valign=\"top\">" + getHtmlTranslations(pEnv)
		    + "</td>";
	    if (cog instanceof RelationVertex
		    || cog instanceof RelationTypeVertex) {
		html += "<td valign=\"top\">" + getHtmlSignature() + "</td>";
	    }
	    html += "</tr></table></td></tr>";
	    html += "</table></html>";
	    return html;
	}

    }

    /**
     * Return the string arity for the integer arity: no more than 10
     * 
     * @param arity
     *            integer arity
     * @return the string arity for the integer arity: no more than 10
     */
    public static String getStringArity(int arity) {
	// Zero or negative arity is "undefined", 1 to 10 have names, and larger values are spelled
	// out, so 12 gives "arity = 12".
	if (arity <= 0)
	    return "undefined";
	switch (arity) {
	case 1:
	    return "unary";
	case 2:
	    return "binary";
	case 3:
	    return "ternary";
	case 4:
	    return "quaternary";
	case 5:
	    return "quinary";
	case 6:
	    return "senary";
	case 7:
	    return "septenary";
	case 8:
	    return "octal";
	case 9:
	    return "nonary";
	case 10:
	    return "decimal";
	default:
	    return "arity = " + arity;
	}
    }

    /**
     * Parse the string labels and return an array of concept or relation or
     * nesting type ids
     * 
     * @param pEnv
     *            the TallaTec2 project
     * @param nature
     *            tallatec2 nature: 1 (concept), 2 (relation) or 3 (nesting)
     * @param typeLabels
     *            string representing the type labels to parse
     * @param lang
     *            language of the translation
     * @param freeMode
     *            true means that 'undefined' is the parent of new types
     *            generated by the freeMode. false means that unknown types
     *            are skipped
     * @return the array of concept or relation or nesting type ids
     */
    public static String[] parseType(ITallatecProject pEnv, int nature,
	    String[] typeLabels, String lang, boolean freeMode) {

	System.out.println("parseType called");
	if (typeLabels != null)
	    for (String label : typeLabels)
		System.out.print(label + ",");
	System.out.println();
	// Null or empty input yields an empty array, never null.
	if (typeLabels == null || typeLabels.length == 0)
	    return new String[] {};
	ArrayList<String> listOfType = new ArrayList<String>();
	Translator t;
	Translator tundef = null;
	// tundef stays null when there is no undefined vocabulary. It is only read in the free-mode
	// branch, which checks for that vocabulary first. An unknown nature returns an empty array.
	switch (nature) {
	case 1:
	    t = pEnv.getVocabulary().getConceptTypeTranslator();
	    if (pEnv.getVocabulary().getUndefined() != null)
		tundef = pEnv.getVocabulary().getUndefined()
			.getConceptTypeTranslator();
	    break;
	case 2:
	    t = pEnv.getVocabulary().getRelationTypeTranslator();
	    if (pEnv.getVocabulary().getUndefined() != null)
		tundef = pEnv.getVocabulary().getUndefined()
			.getRelationTypeTranslator();
	    break;
	case 3:
	    t = pEnv.getVocabulary().getNestingTypeTranslator();
	    if (pEnv.getVocabulary().getUndefined() != null)
		tundef = pEnv.getVocabulary().getUndefined()
			.getNestingTypeTranslator();
	    break;
	default:
	    return new String[] {};
	}
	// Each trimmed label is resolved first in the main vocabulary, then in the undefined
	// vocabulary, and finally by creating a new type. Output keeps input order and duplicates.
	// Without free mode, unknown labels are dropped, so the result can be shorter than the input.
	for (String typeString : typeLabels) {
	    typeString = typeString.trim();
	    String type = t.getId(typeString, lang); // get the id of the label
	    if (type != null)
		listOfType.add(type);
	    else if (freeMode && pEnv.getVocabulary().getUndefined() != null) {
		// search the label in the undefined vocabulary
		type = tundef.getId(typeString, lang);
		if (type != null) {
		    listOfType.add(type);
		} // else create a new type with that label in the undefined
		  // vocabulary
		else if (typeString.length() > 0) {
		    // The new type gets a VMID string as its id, distinct from ids made the same way
		    // elsewhere. Adding it to the undefined vocabulary lets a later parse of the same
		    // label find it through tundef.
		    String id = new VMID().toString();
		    String description = "automatically defined by free mode";
		    switch (nature) {
		    case 1:
			pEnv.getVocabulary().getUndefined()
				.addConceptType(id, typeString, description,
					lang);
			break;
		    case 2:
			pEnv.getVocabulary().getUndefined()
				.addRelationType(id, typeString, description,
					lang);
			break;
		    case 3:
			pEnv.getVocabulary().getUndefined()
				.addNestingType(id, typeString, description,
					lang);
			break;
		    }
		    listOfType.add(id);
		}
	    }
	}
	return listOfType.toArray(new String[listOfType
		.size()]);

    }

}
