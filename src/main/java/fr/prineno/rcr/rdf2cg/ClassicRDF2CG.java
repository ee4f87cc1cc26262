/*
 * Builds a conceptual graph and its type vocabulary in a shared Environment from a stream of RDF
 * statements. Each statement passes down a chain of StatementTask handlers built by
 * createConverter; the first handler whose accept test matches updates the environment, and any
 * other hands the statement to its successor. RDF typing, list cells, RDFS class and property
 * hierarchies, domains, ranges, labels and comments are each routed to their own handler, and
 * everything else becomes a plain relation between two concepts. Callers feed every statement
 * through process and then call terminate once, which pushes relation signatures down the relation
 * hierarchy, widens concept types from those signatures and prunes transitive hierarchy edges.
 */
package fr.prineno.rcr.rdf2cg;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.kernel.util.Translator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ClassicRDF2CG implements IConverter {
	
	/**
	 * Shared by the converter and every inner handler; all graph and vocabulary changes go through
	 * it.
	 */
	protected Environment env;
	/**
	 * Head of the handler chain; rebuilt by reset.
	 */
	protected StatementTask converter = null;
	
	public ClassicRDF2CG(Environment env) {
		this.env = env;
		converter = createConverter(); 
	}

	/**
	 * Order matters: a statement stops at the first handler that accepts it, so VoitureBalai must
	 * stay last because it accepts everything. Statements the RDFS handlers reject, for example a
	 * subClassOf with a blank object, fall through to VoitureBalai and become ordinary relations.
	 */
	protected StatementTask createConverter() {
		return new ParseRdfType(
				// to parse rdf list
				new ParseRdfList(
						// to parse rdfs subclass
						new ParseRdfsSubClass(
								// to parse rdfs subproperty
								new ParseRdfsSubProperty(	
										// to parse domain and range
										new ParseRdfsDomain(
												new ParseRdfsRange(
											// to parse rdfs comment or label
											new ParseRdfsComment(
												new ParseRdfsExtComment(
														new ParseRdfsLabel(
														new VoitureBalai() )))))))));
	}

	public void process(Statement statement) throws Exception {
		converter.process(statement);
	}

	/**
	 * Only the handler chain is replaced; whatever the environment already holds stays in place.
	 */
	public void reset() {
		converter = createConverter();
	}

	/**
	 * Signatures are aligned before edge concepts are corrected so that every edge sees the
	 * signature it inherits; transitive edges are removed last, after both steps have used the
	 * full hierarchies.
	 */
	public void terminate() {
		Hierarchy.HNode root = env.getVocabulary().getRelationTypeHierarchy().getRoot();
		// A null parent signature leaves the root's own signature unchanged, and alignment starts
		// from its children.
		alignSignature(root, null);
		correctTypesWithSignatures();
		env.getVocabulary().getConceptTypeHierarchy().removeTransitiveEdges();
		env.getVocabulary().getRelationTypeHierarchy().removeTransitiveEdges();
	}

	/**
	 * For each edge, the concept at its end gains the types that the relation's signature lists
	 * for that argument position, and the enlarged set is then normalized against the concept type
	 * hierarchy. Edges whose relation has no signature are reported on standard output and left
	 * untouched.
	 */
	protected void correctTypesWithSignatures() {
		List<String[]> sign;
		String[] signType;
		Concept c;
		Iterator<CREdge> itE = env.getGraph().getEdges().iterator();
		CREdge e;
		while (itE.hasNext()) {
			e = itE.next();
			// Only the first type of the relation is used to find the signature.
			sign = env.getVocabulary().getConjunctiveSignature(env.getGraph().getRelation(e).getType()[0]);
			if( sign==null ||sign.size()==0 ) {
				System.out.println("type="+env.getGraph().getRelation(e).getType()[0]);
				continue;
			}			 	
			// Edge order numbers start at 1, so an edge with numOrder 2 takes sign.get(1), the
			// range entry written by ParseRdfsRange.
			signType = sign.get(e.getNumOrder() - 1);
			c = env.getGraph().getConcept(e);
			for (String t : signType) {
				c.addType(t);
			}
			c.setType(env.getVocabulary().getConceptTypeHierarchy().normalize(c.getType()));
		} 
	}

	/**
	 * Merges concepts that name the same individual into the first concept met for it. Each later
	 * duplicate has its edges recreated on the kept concept, its types added there and normalized,
	 * and is then queued for removal.
	 */
	protected void fusionOfIndividuals(CGraph g) {
		HashMap<String, Concept> conceptWithIndividuals = new HashMap<String, Concept>();
		List<Concept> to_remove = new ArrayList<Concept>();
		List<CREdge> to_add = new ArrayList<CREdge>();
		
		String idIndividual;
		Concept firstConcept;
		String rid;
		
		for (Concept c : g.getConcepts()) {
			if (!c.isGeneric()) {
				idIndividual = c.getIndividual();
				firstConcept = conceptWithIndividuals.get(idIndividual);
				if (firstConcept == null) {
					System.out.println("add concept "+c.getId()+" with "+idIndividual);
					conceptWithIndividuals.put(idIndividual, c);
				} else if (!firstConcept.getId().equals(c.getId())) {
					for (CREdge edge : g.getEdges(c.getId())) {
						// rid is the other end of the edge; the copied edge always starts at the
						// kept concept and keeps the original order number.
						rid = edge.getSource().equals(c.getId()) ? edge.getTarget() : edge.getSource();
						System.out.println("add edge "+firstConcept.getId()+"->"+rid);
						to_add.add(new CREdge(firstConcept.getId(), rid, edge.getNumOrder()));
					}
					for(String typeName : c.getType()) {
						firstConcept.addType(typeName);
					}
					firstConcept.setType(env.getVocabulary().getConceptTypeHierarchy().normalize(firstConcept.getType()));
					System.out.println("remove concept " + c.getId() + " and let concept " + firstConcept);
					to_remove.add(c);
				}
			}
		}

		// Changes are applied only after the loop, so the concept and edge collections are not
		// altered while they are being iterated.
		for (Concept c : to_remove)
			g.removeVertex(c.getId());
		for (CREdge edge : to_add) {
			g.addEdge(edge.getSource(), edge.getTarget(), edge.getNumOrder());
		}
	}

	/**
	 * Walks the relation hierarchy depth first. For each position i of the parent's signature, the
	 * node keeps its own types and adds every parent type that none of its own types is a kind of.
	 * For example, a parent entry [Person] with a child entry [Student] stays [Student] when
	 * Student is a kind of Person, but a child entry [Car] becomes [Car, Person]. The node's
	 * signature needs at least as many entries as its parent's.
	 */
	protected void alignSignature(Hierarchy.HNode node, List<String[]> parentSignature) {
		List<String[]> node_signature = env.getVocabulary().getConjunctiveSignature(node.cog);
		// A node without its own signature is not changed, and its children then receive null, so
		// no alignment flows below it.
		if (parentSignature != null && parentSignature.size() > 0 && node_signature != null) {
			List<String[]> new_signature = new ArrayList<String[]>();
			for (int i = 0; i < parentSignature.size(); i++) {
				String[] types = parentSignature.get(i);
				ArrayList<String> listTypes = new ArrayList<String>();
				for (String type : node_signature.get(i))
					listTypes.add(type);
				for (String type : types) {
					boolean toAdd = true;
					for (String nodeType : node_signature.get(i)) {
						if (env.getVocabulary().getConceptTypeHierarchy().isKindOf(nodeType, type)) {
							toAdd = false;
						}
					}
					if (toAdd){
						listTypes.add(type);
					}
				}
				new_signature.add(listTypes.toArray(new String[listTypes.size()]));
			}
			env.getVocabulary().setConjunctiveSignature(node.cog, new_signature);
			// Children inherit the merged signature rather than the node's original one.
			node_signature = new_signature;
		}

		for (Enumeration<Hierarchy.HNode> children = node.children(); children.hasMoreElements();) {
			Hierarchy.HNode child = children.nextElement();
			alignSignature(child, node_signature);
		}
	}

	protected class ParseRdfType extends StatementTask {
		
		public ParseRdfType(StatementTask successor) {
			super(successor);
		}

		/**
		 * Matches rdf:type only when the subject is a named resource; blank subjects fall through
		 * the chain.
		 */
		protected boolean accept(Statement statement) {
			if (statement.getPredicate().getURI().startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#") && statement.getPredicate().getLocalName().equals("type") && !statement.getSubject().isAnon()) {
				return true;
			}
			return false;
		}

		@Override
		protected void process(Statement statement) throws Exception {
			// Three cases by what the subject already is: a known concept type becomes a subtype
			// of the object, a known relation type becomes a subtype of the object as a relation
			// type, and anything else is an individual whose concept is created with the object as
			// its type.
			if (accept(statement)) {
				if (statement != null) {
					if (!statement.getObject().isResource()) {
						// A literal object for rdf:type cannot name a type, so it aborts
						// processing.
						throw new Exception("type object is not a resource ?" + statement.getObject());
					} else {
						String subject_uri = statement.getSubject().getURI();
						if (env.getVocabulary().conceptTypeIdExist(subject_uri)) {
							env.declareConceptType((Resource) statement.getObject());
							env.setConceptTypeKindOf(subject_uri, ((Resource) statement.getObject()).getURI());
						} else if (env.getVocabulary().relationTypeIdExist(subject_uri)) {
							env.declareRelationType((Resource) statement.getObject());
							env.setRelationTypeKindOf(subject_uri, ((Resource) statement.getObject()).getURI());
						} else {
							env.declareConceptType((Resource) statement.getObject());
							// The individual is declared only on its first rdf:type statement;
							// later ones do not redeclare it.
							if (!env.getVocabulary().individualExist(subject_uri))
								env.declareIndividual(statement.getSubject(), ((Resource) statement.getObject()).getURI());
							Concept c = env.addConcept(statement.getSubject());
							c.setIndividual(subject_uri);
						}
					}
				} else {
					throw new Exception("check statement before performing");
				}

			} else {
				continueProcess(statement);
			}
		}
	}
	
	protected class ParseRdfList extends StatementTask {
		
		public ParseRdfList(StatementTask successor) {
			super(successor);
		}

		protected boolean accept(Statement statement) {
			// Prefix matching on the full URI, so any predicate URI beginning with one of these
			// three strings is accepted, and blank subjects and objects are kept.
			boolean accepted = (statement.getPredicate().getURI().startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#first") ||
				  	statement.getPredicate().getURI().startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#rest") ||
				  	statement.getPredicate().getURI().startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns#value"));
			return accepted;
		}

		@Override
		protected void process(Statement statement) throws Exception {
			
			if (accept(statement)) {
				Concept source = env.addConcept(statement.getSubject());
				// The subject concept is marked as an RDF list cell, and the predicate itself
				// names the relation to the next cell or value.
				source.addType("http://www.w3.org/1999/02/22-rdf-syntax-ns#List");
				Concept target = env.addConcept(statement.getObject());
				env.addRelation(statement.getPredicate().getURI(), source, target);
			} else {
				continueProcess(statement);
			}
		}
	}

	protected class ParseRdfsSubClass extends StatementTask {
		
		public ParseRdfsSubClass(StatementTask successor) {
			super(successor);
		}

		protected boolean accept(Statement statement) {
			// Both the current RDFS namespace and the older 1999 one are recognised; blank
			// subjects or objects are rejected and reach VoitureBalai.
			if (((statement.getPredicate().getURI().startsWith("http://www.w3.org/2000/01/rdf-schema#"))
					|| statement.getPredicate().getURI().startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#"))
					&& statement.getPredicate().getLocalName().equals("subClassOf")
					&& !statement.getSubject().isAnon()
					&& !statement.getObject().isAnon()) {
				return true;
			}
			return false;
		}

		@Override
		protected void process(Statement statement) throws Exception {
			if (accept(statement)) {
				env.declareConceptType(statement.getSubject());
				env.declareConceptType((Resource) statement.getObject());
				// The edge runs from the subclass to the superclass.
				env.getVocabulary().getConceptTypeHierarchy().addEdge(statement.getSubject().getURI(), ((Resource) statement.getObject()).getURI());
			} else {
				continueProcess(statement);
			}
		}
	}

	protected class ParseRdfsSubProperty extends StatementTask {
		
		public ParseRdfsSubProperty(StatementTask successor) {
			super(successor);
		}

		protected boolean accept(Statement statement) {
			if (((statement.getPredicate().getURI().startsWith("http://www.w3.org/2000/01/rdf-schema#"))
						|| statement.getPredicate().getURI().startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#"))
						&& statement.getPredicate().getLocalName().equals("subPropertyOf")
						&& !statement.getSubject().isAnon()
						&& !statement.getObject().isAnon()) {
				return true;
			}
			return false;
		}

		@Override
		protected void process(Statement statement) throws Exception {
			if (accept(statement)) {
				env.declareRelationType(statement.getSubject());
				env.declareRelationType((Resource) statement.getObject());
				// The edge runs from the subproperty to the parent property, in the relation type
				// hierarchy.
				env.getVocabulary().getRelationTypeHierarchy().addEdge(statement.getSubject().getURI(), ((Resource) statement.getObject()).getURI());
			} else {
				continueProcess(statement);
			}
		}
	}

	protected class ParseRdfsDomain extends StatementTask {
		public ParseRdfsDomain(StatementTask successor) {
			super(successor);
		}

		protected boolean accept(Statement statement) {
			if (((statement.getPredicate().getURI().startsWith("http://www.w3.org/2000/01/rdf-schema#"))
						|| statement.getPredicate().getURI().startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#"))
						&& statement.getPredicate().getLocalName().equals("domain")
						&& !statement.getSubject().isAnon()
						&& !statement.getObject().isAnon()) {
				return true;
			}
			return false;
		}

		protected void process(Statement statement) throws Exception {
			if (accept(statement)) {
				env.declareRelationType(statement.getSubject());
				env.declareConceptType((Resource) statement.getObject());
				
				String subjectURI = statement.getSubject().getURI();
				// Line breaks are stripped from the URI only for this signature lookup.
				if (subjectURI.indexOf("\n")>-1) {
					subjectURI = subjectURI.replaceAll("\n", ""); 
			                }
				// Entry 0 of a relation signature holds the domain types; get(0) throws if the
				// signature has no entries.
				List<String[]> sign = env.getVocabulary().getConjunctiveSignature(subjectURI);
				String[] newTypes = new String[sign.get(0).length+1];
				int i = 0;
				for(String t : sign.get(0)) {
					newTypes[i++] = t;
				}
				// Example: a current domain [A] and a new domain B give [A, B] before
				// normalization, so several rdfs:domain statements accumulate instead of replacing
				// each other.
				newTypes[i] = ((Resource) statement.getObject()).getURI();
				newTypes = env.getVocabulary().getConceptTypeHierarchy().normalize(newTypes);
				sign.remove(0);
				sign.add(0, newTypes);
				env.getVocabulary().setConjunctiveSignature(statement.getSubject().getURI(), sign);
			} else {
				continueProcess(statement);
			}
		}
	}

	protected class ParseRdfsRange extends StatementTask {
		public ParseRdfsRange(StatementTask successor) {
			super(successor);
		}

		protected boolean accept(Statement statement) {
			if (((statement.getPredicate().getURI().startsWith("http://www.w3.org/2000/01/rdf-schema#"))
					|| statement.getPredicate().getURI().startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#"))
					&& statement.getPredicate().getLocalName().equals("range")
					&& !statement.getSubject().isAnon()
					&& !statement.getObject().isAnon()) {
				return true;
			}
			return false;
		}

		protected void process(Statement statement) throws Exception {
			if (accept(statement)) {
				env.declareRelationType(statement.getSubject());
				env.declareConceptType((Resource) statement.getObject());
				
				String subjectURI = statement.getSubject().getURI();
				if (subjectURI.indexOf("\n")>-1) {
					subjectURI = subjectURI.replaceAll("\n", ""); 
			                }
				// Entry 1 of the signature holds the range types and must exist, as entry 0 does
				// for the domain handler.
				List<String[]> sign = env.getVocabulary().getConjunctiveSignature(subjectURI);
				String[] newTypes = new String[sign.get(1).length+1];
				int i = 0;
				for(String t : sign.get(1)) {
					newTypes[i++] = t;
				}
				// The new range is appended after the existing ones; repeated rdfs:range
				// statements accumulate in the same way.
				newTypes[i] = ((Resource) statement.getObject()).getURI();
				newTypes = env.getVocabulary().getConceptTypeHierarchy().normalize(newTypes);
				sign.remove(1);
				sign.add(1, newTypes);
				env.getVocabulary().setConjunctiveSignature(statement.getSubject().getURI(), sign);
			} else {
				continueProcess(statement);
			}
		}
	}

	protected class ParseRdfsComment extends StatementTask {
		public ParseRdfsComment(StatementTask successor) {
			super(successor);
		}

		protected boolean accept(Statement statement) {
			if (((statement.getPredicate().getURI().startsWith("http://www.w3.org/2000/01/rdf-schema#"))
					|| statement.getPredicate().getURI().startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#"))
					&& statement.getPredicate().getLocalName().equals("comment")
					&& !statement.getSubject().isAnon()
					&& !statement.getObject().isAnon()) {
				return true;
			}
			return false;
		}

		protected void process(Statement statement) throws Exception {
			if (accept(statement)) {
				// The subject is declared as a concept type even when it names a property.
				env.declareConceptType(statement.getSubject());
				Translator descriptions = env.getVocabulary().getDescriptionTranslator(1);
				// The comment text is stored in description translator 1 under the language of the
				// literal.
				descriptions.addLabel(statement.getSubject().getURI(), env.labelOf(statement.getObject()), env.languageOf(statement.getObject()));
			} else {
				continueProcess(statement);
			}
		}
	}

	protected class ParseRdfsLabel extends StatementTask {
		public ParseRdfsLabel(StatementTask successor) {
			super(successor);
		}

		protected boolean accept(Statement statement) {
			if (((statement.getPredicate().getURI().startsWith("http://www.w3.org/2000/01/rdf-schema#"))
					|| statement.getPredicate().getURI().startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#"))
					&& statement.getPredicate().getLocalName().equals("label")
					&& !statement.getSubject().isAnon()
					&& !statement.getObject().isAnon()) {
				return true;
			}
			return false;
		}

		protected void process(Statement statement) throws Exception {
			if (accept(statement)) {
				env.declareConceptType(statement.getSubject());
				// Labels go to the concept type translator, keyed by the subject URI and the
				// literal's language.
				env.getVocabulary().getConceptTypeTranslator().addLabel(statement.getSubject().getURI(), env.labelOf(statement.getObject()), env.languageOf(statement.getObject()));
			} else {
				continueProcess(statement);
			}
		}
	}

	protected class ParseRdfsExtComment extends StatementTask {
		public ParseRdfsExtComment(StatementTask successor) {
			super(successor);
		}

		protected boolean accept(Statement statement) {
			// Matches rdfs seeAlso and definedBy with named subject and object.
			if (((statement.getPredicate().getURI().startsWith("http://www.w3.org/2000/01/rdf-schema#"))
					|| statement.getPredicate().getURI().startsWith("http://www.w3.org/TR/1999/PR-rdf-schema-19990303#"))
					&& (statement.getPredicate().getLocalName().equals("seeAlso")|| statement.getPredicate().getLocalName().equals("definedBy"))
					&& !statement.getSubject().isAnon()
					&& !statement.getObject().isAnon()) {
				return true;
			}
			return false;
		}

		protected void process(Statement statement) throws Exception {
			if (accept(statement)) {
				env.declareConceptType(statement.getSubject());
				String comment = env.labelOf(statement.getObject());
				String description = env.getVocabulary().getConceptTypeDescription(statement.getSubject().getURI(),	env.languageOf(statement.getObject()));
				// Appends to any description already present in the same language, separated by a
				// dash. Example: an existing "A person" and seeAlso pointing to X become "A
				// person-seeAlso: X"; with no description the text is just "seeAlso: X".
				if (description==null) description = "";else description+="-";
				description+=statement.getPredicate().getLocalName()+": "+comment;
				env.getVocabulary().getDescriptionTranslator(1).addLabel(statement.getSubject().getURI(), description, env.languageOf(statement.getObject()));
			} else {
				continueProcess(statement);
			}
		}
	}
	
	// this is the default case
	protected class VoitureBalai extends StatementTask {
		/**
		 * Built without a successor, since it accepts every statement and ends the chain.
		 */
		public VoitureBalai() {
		}

		protected boolean accept(Statement statement) {
			return true;
		}

		/**
		 * Any statement no earlier handler took becomes a relation typed by its predicate between
		 * a subject concept and an object concept, after which both concepts receive the types the
		 * predicate's signature allows for them.
		 */
		protected void process(Statement statement) throws Exception {
			if (accept(statement)) {
				Concept c = env.addConcept(statement.getSubject());
				Concept c2 = env.addConcept(statement.getObject());
				
				env.declareRelationType(statement.getPredicate());
				env.addRelation(statement.getPredicate().getURI(), c, c2);
				env.getGraph();
				List<String[]> sign = env.getVocabulary().getConjunctiveSignature(statement.getPredicate().getURI());
				// Domain types from signature entry 0 are added to the subject concept without
				// normalizing.
				if( sign!= null && sign.size()>0 ) for( String s : sign.get(0)) c.addType(s);

				// A subject already declared as an individual gets its declared type; otherwise a
				// named subject is declared with the first domain type, or rdf:Resource when the
				// predicate has no signature.
				if (env.getVocabulary().individualExist(c.getId())) {
					c.addType(env.getVocabulary().getIndividualType(c.getId()));
					c.setIndividual(c.getId());
				} else if (!statement.getSubject().isAnon()) {
					String privileged_type = "http://www.w3.org/1999/02/22-rdf-syntax-ns#Resource";
					if( sign!= null && sign.size()>0 ) privileged_type = sign.get(0)[0];
					env.declareIndividual(statement.getSubject(), privileged_type);
					c.setIndividual(statement.getSubject().getURI());
				}
				// Literal objects gain the normalized range types but are marked as individuals
				// only if already declared; a literal is never declared as a new individual here.
				if( statement.getObject().isLiteral() ) {
					if( sign!= null && sign.size()>1 ) {
						for( String s : sign.get(1)) c2.addType(s);
						c2.setType(env.getVocabulary().getConceptTypeHierarchy().normalize(c2.getType()));
					}
					if (env.getVocabulary().individualExist(c2.getId())) {
						c2.setIndividual(c2.getId());
					}
				} else {
					Resource resource = (Resource) statement.getObject();
					if( sign!= null && sign.size()>1 ) for( String s : sign.get(1)) c2.addType(s);
					// A named resource object is declared as an individual, if not yet known, with
					// the first range type or rdf:Resource as fallback; blank objects get range
					// types but no individual.
					if (!resource.isAnon()) {
						String privileged_type = "http://www.w3.org/1999/02/22-rdf-syntax-ns#Resource";
						if( sign!= null && sign.size()>1 ) privileged_type = sign.get(1)[0];
						if( !env.getVocabulary().individualExist(c2.getId()) ) 
							env.declareIndividual(resource, privileged_type);
						c2.setIndividual(c2.getId());
					}
				}
			
				
			} else {
				continueProcess(statement);
			}
		}
	}
}
