/*
 * Builds concept vertices in three ways: from scratch, typed with the root of the concept type
 * hierarchy; as a copy of a dropped concept vertex; or from a dropped concept type vertex. Ids are
 * "_c" plus a static counter shared by every instance, which resetId clears and notifyId or
 * updated raise past ids already in use. The factory also groups nested graph vertices under a
 * container concept. It applies in-place edits given as a BusinessConcept by parsing the type
 * labels and finding or creating the individual.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.util.LabelUtils;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Image;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * Graphic creation of concept vertices, from concept types, concepts and business concepts.
 */
public class ConceptFactory extends DefaultGObjectFactory {

	private static final ImageIcon insertConceptIcon = IconFactory.getImageIcon("concept.png");
	/**
	 * Static, so all factories draw from one sequence; holds the last number used.
	 */
	private static int num = 0;

	protected ITallatecProject projectEnv;
	
	/**
	 * Create a new graphic concept factory.
	 * @param pm associated project
	 */
	public ConceptFactory(ITallatecProject pm) {
		projectEnv = pm;
	}

	
	@Override
	public boolean acceptGroupingAction(){
		return true;
	}
	
	/**
	 * Reset generated id. Call in case of clear operation.
	 */
	public static void resetId(){
		// After a reset the next created concept gets "_c1".
		num = 0;
	}

	/**
	 * Update generated id accordingly to a new concept id.
	 * @param id new concept id
	 */
	static public void notifyId(String id){
		// For example "_c12" with num at 5 sets num to 12, so the next id is "_c13". Lower numbers
		// leave num unchanged, and a non-numeric suffix is ignored through the caught exception.
		if(id != null && id.startsWith("_c") && id.length()>2){
			try {
				int new_num = Integer.parseInt(id.substring(2));
				if(new_num>num) num = new_num;
			}catch(Exception e){}
		}
	}
	
	@Override
	public DisplayedVertex createGObject() {
		num++;
		Concept concept = new Concept("_c"+num);
		// When the root lookup returns null, the new concept is left without a type.
		String type = projectEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false);
		if(type != null)
		{
			concept.setType(type);
		}
		ConceptVertex cgo = new ConceptVertex(concept);
		return cgo;
	}
	
	public DisplayedVertex updated(DisplayedVertex cog) {
		String id = cog.getId();
		if(id != null && id.startsWith("_c") && id.length()>2){
			try {
				int new_num = Integer.parseInt(id.substring(2));
				if(new_num>num) num = new_num;
			}catch(Exception e){}
		}
		return cog;
	}
	
	@Override
	public boolean canGroup(ArrayList<DisplayedObject> grouped_objects)
	{
		int nb_nested_graph=0;
		int nb_concept=0;
		int nb_other=0;
		for(DisplayedObject dv : grouped_objects)
		{
			if(dv instanceof ConceptVertex) nb_concept++;
			else if(dv instanceof NestedGraphVertex) nb_nested_graph++; 
			else nb_other++;
		}
		// Grouping needs at least one nested graph vertex, at most one concept vertex, and nothing
		// else. Two nested graphs plus one concept pass; a lone concept or two concepts fail.
		if(nb_other==0 && nb_concept<=1 && nb_nested_graph>0) return true;
		return false;
	}
	
	
	@Override
	public DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects)
	{
		Iterator iterator = grouped_objects.iterator();
		while(iterator.hasNext()){
			DisplayedObject dv = (DisplayedObject) iterator.next();
			// The first concept vertex in the selection becomes the container. With no concept
			// vertex, a new concept is created and marked as container.
			if(dv instanceof ConceptVertex){
				((ConceptVertex)dv).setContainer(true);
				return (ConceptVertex)dv;
			}
		}
		DisplayedVertex cgo = createGObject();
		cgo.setContainer(true);
		return cgo;
	}
	
	
	@Override
	public boolean acceptDropAction(){
		return true;
	}

	@Override
	public boolean canDrop(DisplayedVertex cog) {
		if( cog instanceof ConceptTypeVertex || cog instanceof ConceptVertex ){
			return true;
		}
		return false;
	}


	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		if(cog instanceof ConceptVertex)
		{
			// The clone gets a fresh number so the copy does not carry the source concept's id.
			ConceptVertex new_concept = (ConceptVertex) ((ConceptVertex)cog).clone(); // duplicate reference
			num++;
			new_concept.getConcept().setId("_c"+num);
			return  new_concept;
		}
		else if(cog instanceof ConceptTypeVertex){
			ConceptVertex newct = (ConceptVertex) createGObject();
			// The new concept's type is the dropped type vertex's id, replacing the root type set
			// by createGObject.
			newct.getConcept().setType(((ConceptTypeVertex)cog).getId());
			return newct;
		}
		// Other vertices are not dropped; null is returned, in line with canDrop.
		return null;
	}
	
	@Override
	public boolean canContain(DisplayedVertex parent, DisplayedObject child)
	{
		// Only a nested graph may be placed inside a concept vertex.
		if(parent instanceof ConceptVertex && child instanceof NestedGraphVertex) return true; 
		return false;
	}
	

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		if(cog instanceof ConceptVertex && newValue instanceof BusinessConcept){
			return true;
		}
		return false;
	}

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		if(cog instanceof ConceptVertex){
			BusinessConcept bo = (BusinessConcept) newValue;
			// concept type (1: concept type hierarchy)
			String[] types = LabelUtils.parseType(projectEnv,1,bo.getLabels(),projectEnv.getLanguage(),Preferences.freeMode());
			if(types == null || types.length == 0)
			{
				return cog.displayText(projectEnv);
			}else
			{
				((ConceptVertex)cog).getConcept().setType(types);
			}
			// individual
			if(bo.getIndiv() == null || bo.getIndiv().length() == 0)
			{
				((ConceptVertex)cog).getConcept().setIndividual(null);
			}
			else
			{
				// The individual is looked up by label in "def". An unknown label creates a new
				// individual with a VMID id, typed by the first parsed type, labelled in the
				// project's language.
				String id = projectEnv.getVocabulary().getIndividualId(bo.getIndiv(),"def");
				if(id == null)
				{
					id = new VMID().toString();
					projectEnv.getVocabulary().addIndividual(id,bo.getIndiv(),types[0],projectEnv.getLanguage());
				}
				((ConceptVertex)cog).getConcept().setIndividual(id);
			}
			// The returned text is rebuilt from the updated concept rather than taken from the
			// edited value.
			return cog.displayText(projectEnv);
		}
		// For any other vertex, the edited value is returned unchanged.
		return newValue;
	}

	@Override
	public String getInsertString(){
		return "Insert concept";
	}
	
	@Override
	public boolean acceptInsertAction(){
		return true;
	}

	public boolean canUpdate(DisplayedVertex cgo) {
		return cgo instanceof ConceptVertex;
	}

	/**
	 * Allocates and returns the next id of this factory.
	 * @return next id
	 */
	public int getId()
	{
		// Takes a number from the shared counter, so the next concept created skips it.
		num++;
		return num;
	}
	
	@Override
	public boolean acceptInsertionWith(DisplayedVertex neighbor){
		// Insertion is offered next to a relation vertex only.
		return neighbor instanceof RelationVertex;
	}

	/**
	 * Type labels and individual of a concept edited in place.
	 */
	public static class BusinessConcept
	{
		String[] labels;
		String indiv;
		
		public BusinessConcept(String[] types,String indiv)
		{
			this.labels = types;
			this.indiv = indiv;
		}
		
		public String[] getLabels() {
			return labels;
		}

		public String getIndiv() {
			return indiv;
		}
		
		@Override
		public String toString(){
			// Labels {"A","B"} with individual "x" give "A,B : x". A null or blank individual
			// gives "A,B : *", and an empty label array starts the text with "?".
			String s = (labels.length>0)?labels[0]:"?";
			for(int i=1;i<labels.length;i++)
			{
				s+= ","+labels[i];
			}
			if(indiv != null && indiv.trim().length() != 0){
				s+= " : "+indiv;
			}
			else
			{
				s+= " : *";
			}
			return s;
		}
	}

	@Override
	public Image getInsertIcon() {
		return ConceptFactory.insertConceptIcon.getImage();
	}
	
}
