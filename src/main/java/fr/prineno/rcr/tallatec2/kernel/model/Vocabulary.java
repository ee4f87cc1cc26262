package fr.prineno.rcr.tallatec2.kernel.model;

import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.kernel.util.Translator;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The support of a knowledge base: three type hierarchies (1 concept types, 2 relation types, 3
 * nesting types), each type with a label per language (no two types of a hierarchy share a label
 * in one language), a description per language and a position in its hierarchy drawing; the
 * signatures of the relation types (one conjunction of concept types per argument); the
 * individuals with their privileged concept type; the modules; the banned conjunctions of
 * concept types. The language "def" stands for the default label of an id, and for every
 * language when a label is looked up. Types and individuals used in graphs but declared nowhere
 * go to the undefined vocabulary.
 */
public class Vocabulary extends CgObject {

	/**
	 * Told of the individuals added, removed or renamed.
	 */
	public interface IndividualListener extends EventListener {
		void individualChanged(Vocabulary voc, String[] added, String[] removed, String[] renamed);
	}

	public static final String DEFAULT_LANGUAGE = "def";

	protected boolean multilingual;
	protected Hierarchy[] hierarchies = new Hierarchy[3];
	protected Translator[] translators = new Translator[3];
	protected Translator[] descriptions = new Translator[3];
	protected List<Map<String, Point>> positions = new ArrayList<Map<String, Point>>();
	protected HashMap<String, List<String[]>> signatures = new HashMap<String, List<String[]>>();
	protected HashMap<String, String> dimensions = new HashMap<String, String>();
	protected Translator individualTranslator = new Translator();
	protected LinkedHashMap<String, String> individualTypes = new LinkedHashMap<String, String>();
	protected ArrayList<IndividualListener> individualListeners = new ArrayList<IndividualListener>();
	protected Translator moduleTranslator = new Translator();
	protected LinkedHashMap<String, Module> modules = new LinkedHashMap<String, Module>();
	protected BannedTypes bannedTypes;
	protected Vocabulary undefined = null;

	public Vocabulary(String name, boolean multilingual) {
		super(name);
		this.multilingual = multilingual;
		String[] names = { "concept types", "relation types", "nesting types" };
		for (int i = 0; i < 3; i++) {
			hierarchies[i] = new Hierarchy(names[i]);
			translators[i] = new Translator();
			descriptions[i] = new Translator(false);
			positions.add(new HashMap<String, Point>());
		}
		bannedTypes = new BannedTypes(hierarchies[0]);
	}

	public boolean isMultilingual() {
		return multilingual;
	}

	// ////////////////////////////////////////////////////////////
	// types
	// ////////////////////////////////////////////////////////////

	/**
	 * @return false, adding nothing, when another concept type has this label in this language
	 */
	public boolean addConceptType(String id, String label, String description, String lang) {
		return addType(1, id, label, description, lang);
	}

	public boolean addRelationType(String id, String label, String description, String lang) {
		return addType(2, id, label, description, lang);
	}

	public boolean addNestingType(String id, String label, String description, String lang) {
		return addType(3, id, label, description, lang);
	}

	protected boolean addType(int hierarchy, String id, String label, String description, String lang) {
		if (!getTranslator(hierarchy).addLabel(id, label, lang))
			return false;
		getHierarchy(hierarchy).addVertex(id);
		if (description != null)
			getDescriptionTranslator(hierarchy).addLabel(id, description, lang);
		return true;
	}

	public boolean conceptTypeIdExist(String id) {
		return hierarchies[0].containsVertex(id);
	}

	public boolean relationTypeIdExist(String id) {
		return hierarchies[1].containsVertex(id);
	}

	public boolean nestingTypeIdExist(String id) {
		return hierarchies[2].containsVertex(id);
	}

	/**
	 * @param hierarchy
	 *            1 concept types, 2 relation types, 3 nesting types
	 */
	public Hierarchy getHierarchy(int hierarchy) {
		return hierarchies[hierarchy - 1];
	}

	public Hierarchy getConceptTypeHierarchy() {
		return hierarchies[0];
	}

	public Hierarchy getRelationTypeHierarchy() {
		return hierarchies[1];
	}

	public Hierarchy getNestingTypeHierarchy() {
		return hierarchies[2];
	}

	/**
	 * The labels of the types of a hierarchy (1, 2 or 3).
	 */
	public Translator getTranslator(int hierarchy) {
		return translators[hierarchy - 1];
	}

	public Translator getConceptTypeTranslator() {
		return translators[0];
	}

	public Translator getRelationTypeTranslator() {
		return translators[1];
	}

	public Translator getNestingTypeTranslator() {
		return translators[2];
	}

	/**
	 * The descriptions of the types of a hierarchy (1, 2 or 3).
	 */
	public Translator getDescriptionTranslator(int hierarchy) {
		return descriptions[hierarchy - 1];
	}

	public Iterator<String> iteratorConceptTypes() {
		return hierarchies[0].iteratorVertex();
	}

	public Iterator<String> iteratorRelationTypes() {
		return hierarchies[1].iteratorVertex();
	}

	public Iterator<String> iteratorNestingTypes() {
		return hierarchies[2].iteratorVertex();
	}

	public int getRelationTypeCount() {
		return hierarchies[1].getVertexCount();
	}

	public String getConceptTypeLabel(String id, String lang) {
		return label(translators[0], id, lang);
	}

	public String getRelationTypeLabel(String id, String lang) {
		return label(translators[1], id, lang);
	}

	public String getNestingTypeLabel(String id, String lang) {
		return label(translators[2], id, lang);
	}

	public String getConceptTypeId(String label, String lang) {
		return id(translators[0], label, lang);
	}

	public String getRelationTypeId(String label, String lang) {
		return id(translators[1], label, lang);
	}

	public String getNestingTypeId(String label, String lang) {
		return id(translators[2], label, lang);
	}

	public String getConceptTypeDescription(String id, String lang) {
		return label(descriptions[0], id, lang);
	}

	public String getRelationTypeDescription(String id, String lang) {
		return label(descriptions[1], id, lang);
	}

	public String getNestingTypeDescription(String id, String lang) {
		return label(descriptions[2], id, lang);
	}

	/**
	 * @return the languages the type has a label in
	 */
	public String[] getConceptTypeTranslations(String id) {
		return translators[0].getLanguages(id);
	}

	public String[] getRelationTypeTranslations(String id) {
		return translators[1].getLanguages(id);
	}

	public String[] getNestingTypeTranslations(String id) {
		return translators[2].getLanguages(id);
	}

	/**
	 * @return the position of the type in its hierarchy drawing, null if it has none
	 */
	public Point getConceptTypePosition(String id) {
		return positions.get(0).get(id);
	}

	public Point getRelationTypePosition(String id) {
		return positions.get(1).get(id);
	}

	public Point getNestingTypePosition(String id) {
		return positions.get(2).get(id);
	}

	/**
	 * These replace the types of a hierarchy by the vertices and edges of an edited one, with
	 * their positions: labels, descriptions and, for relation types, signatures of the types left
	 * out are dropped.
	 */
	public void updateConceptTypes(Hierarchy hierarchy, HashMap<String, Point> coordinates) {
		updateTypes(1, hierarchy, coordinates);
	}

	public void updateRelationTypes(Hierarchy hierarchy, HashMap<String, Point> coordinates) {
		updateTypes(2, hierarchy, coordinates);
		signatures.keySet().retainAll(hierarchy.vertexSet());
	}

	public void updateNestingTypes(Hierarchy hierarchy, HashMap<String, Point> coordinates) {
		updateTypes(3, hierarchy, coordinates);
	}

	/**
	 * The hierarchy object stays the same, so its holders see the new types. In the signatures, a
	 * concept type left out gives its place to its nearest supertypes kept, or else to the root.
	 */
	protected void updateTypes(int h, Hierarchy hierarchy, Map<String, Point> coordinates) {
		Hierarchy current = getHierarchy(h);
		for (List<String[]> signature : signatures.values())
			for (int i = 0; h == 1 && i < signature.size(); i++) {
				LinkedHashSet<String> kept = new LinkedHashSet<String>();
				ArrayList<String> left = new ArrayList<String>(Arrays.asList(signature.get(i)));
				for (int n = 0; n < left.size(); n++)
					if (!current.containsVertex(left.get(n)) || hierarchy.containsVertex(left.get(n)))
						kept.add(left.get(n));
					else
						for (IEdge e : current.outgoingEdgeSet(left.get(n)))
							if (!left.contains(e.getTarget()))
								left.add(e.getTarget());
				if (kept.isEmpty() && hierarchy.getRoot(false) != null)
					kept.add(hierarchy.getRoot(false));
				signature.set(i, kept.toArray(new String[kept.size()]));
			}
		if (current != hierarchy) {
			for (String v : new ArrayList<String>(current.vertexSet()))
				current.removeVertex(v);
			for (String v : hierarchy.vertexSet())
				current.addVertex(v);
			for (IEdge e : hierarchy.edgeSet())
				current.addEdge(e.getSource(), e.getTarget());
		}
		getTranslator(h).clean(current);
		getDescriptionTranslator(h).clean(current);
		positions.get(h - 1).keySet().retainAll(current.vertexSet());
		positions.get(h - 1).putAll(coordinates);
	}

	/**
	 * @return the concept type conjunction of each argument of the relation type, in order; empty
	 *         if the type has no signature
	 */
	public List<String[]> getConjunctiveSignature(String relationType) {
		List<String[]> signature = signatures.get(relationType);
		return signature == null ? new ArrayList<String[]>() : new ArrayList<String[]>(signature);
	}

	public void setConjunctiveSignature(String relationType, List<String[]> signature) {
		signatures.put(relationType, new ArrayList<String[]>(signature));
	}

	public int getArity(String relationType) {
		return getConjunctiveSignature(relationType).size();
	}

	/**
	 * @return the module a nesting type stands for, or null
	 */
	public String getDimension(String nestingType) {
		return dimensions.get(nestingType);
	}

	public void setDimension(String nestingType, String module) {
		dimensions.put(nestingType, module);
	}

	public BannedTypes getBannedTypes() {
		return bannedTypes;
	}

	/**
	 * The types and individuals used but not declared, made on first use.
	 */
	public Vocabulary getUndefined() {
		if (undefined == null)
			undefined = new Vocabulary("undefined", multilingual);
		return undefined;
	}

	// ////////////////////////////////////////////////////////////
	// individuals
	// ////////////////////////////////////////////////////////////

	public void addIndividualListener(IndividualListener listener) {
		individualListeners.add(listener);
	}

	/**
	 * Adds an individual of a privileged concept type, or sets the label and type of a known one.
	 * 
	 * @return false, adding nothing, when another individual has this label in this language
	 */
	public boolean addIndividual(String id, String label, String type, String lang) {
		if (!individualTranslator.addLabel(id, label, lang))
			return false;
		boolean added = !individualTypes.containsKey(id);
		individualTypes.put(id, type);
		if (added)
			fireIndividualChanged(new String[] { id }, new String[0], new String[0]);
		return true;
	}

	/**
	 * Gives a new label in a language to an individual.
	 * 
	 * @return false when another individual has this label in this language
	 */
	public boolean renameIndividual(String id, String label, String lang) {
		if (!individualExist(id) || !individualTranslator.addLabel(id, label, lang))
			return false;
		fireIndividualChanged(new String[0], new String[0], new String[] { id });
		return true;
	}

	protected void fireIndividualChanged(String[] added, String[] removed, String[] renamed) {
		for (IndividualListener l : new ArrayList<IndividualListener>(individualListeners))
			l.individualChanged(this, added, removed, renamed);
	}

	public boolean individualExist(String id) {
		return individualTypes.containsKey(id);
	}

	public String getIndividualType(String id) {
		return individualTypes.get(id);
	}

	public void setIndividualType(String id, String type) {
		individualTypes.put(id, type);
	}

	public String getIndividualLabel(String id, String lang) {
		return label(individualTranslator, id, lang);
	}

	public String getIndividualId(String label, String lang) {
		return id(individualTranslator, label, lang);
	}

	public Translator getIndividualTranslator() {
		return individualTranslator;
	}

	public Iterator<String> iteratorIndividuals() {
		return individualTypes.keySet().iterator();
	}

	/**
	 * @return the individuals declared in this vocabulary
	 */
	public ArrayList<String> getOntoIndividuals() {
		return new ArrayList<String>(individualTypes.keySet());
	}

	/**
	 * @return the individuals used in graphs and declared nowhere
	 */
	public ArrayList<String> getLocaleIndividuals() {
		return undefined == null ? new ArrayList<String>() : undefined.getOntoIndividuals();
	}

	/**
	 * @return the declared individuals followed by the locale ones, in a new list
	 */
	public ArrayList<String> getIndividuals() {
		ArrayList<String> all = getOntoIndividuals();
		all.addAll(getLocaleIndividuals());
		return all;
	}

	// ////////////////////////////////////////////////////////////
	// modules
	// ////////////////////////////////////////////////////////////

	/**
	 * Adds an empty module, its id as its label in a language.
	 */
	public Module addModule(String id, String lang) {
		Module module = new Module(id);
		modules.put(id, module);
		moduleTranslator.addLabel(id, id, lang);
		return module;
	}

	public void removeModule(String id) {
		modules.remove(id);
		moduleTranslator.remove(id);
	}

	public Module getModule(String id) {
		return modules.get(id);
	}

	public Collection<Module> getModules() {
		return modules.values();
	}

	public Iterator<Module> iteratorModules() {
		return modules.values().iterator();
	}

	public String getModuleLabel(String id, String lang) {
		return label(moduleTranslator, id, lang);
	}

	public String getModuleId(String label, String lang) {
		return id(moduleTranslator, label, lang);
	}

	public Translator getModuleTranslator() {
		return moduleTranslator;
	}

	// ////////////////////////////////////////////////////////////

	protected static String label(Translator translator, String id, String lang) {
		return DEFAULT_LANGUAGE.equals(lang) ? translator.getDefaultLabel(id) : translator.getLabel(id, lang);
	}

	protected static String id(Translator translator, String label, String lang) {
		if (!DEFAULT_LANGUAGE.equals(lang))
			return translator.getId(label, lang);
		for (String l : translator.getLanguages()) {
			String id = translator.getId(label, l);
			if (id != null)
				return id;
		}
		return null;
	}
}
