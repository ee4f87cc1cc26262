/*
 * Converts the editor's conceptual-graph model (vocabulary, fact graphs, rules, prototypes and
 * patterns) into a dom4j document whose root element is "cogxml", then writes it to a file, a
 * Writer or a byte array. Each public write method creates the root and appends child elements in
 * a fixed order: the support built by createSupportElement comes first when a vocabulary is given,
 * followed by graph and rule elements. Those are gathered by walking each hierarchy from every
 * root, depth first, with the root itself included. The static helpers return elements that are
 * not attached to anything, and the caller adds them to its root. Profile settings read through
 * ProfileHandler decide whether layout coordinates are saved.
 */
package fr.prineno.rcr.tallatec.xml;

import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.LabelUtils;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.FrontierProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.TranslationProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Callers normally reach the writer through instance(); the protected constructor still allows
 * subclasses to be created.
 */
public class CoGXMLWriter {

	/**
	 * Created on the first call to instance() and returned by every later call.
	 */
	private static CoGXMLWriter _instance = null;
	
	/**
	 * Returns the shared writer, creating it on first use.
	 */
	public static CoGXMLWriter instance() {
		if (_instance==null)
			_instance = new CoGXMLWriter();
		return _instance;
	}
		
	protected CoGXMLWriter() { }
	
	/**
	 * Builds a full project document and saves it to file. The order is: support, the graph set's
	 * locale markers, fact graphs, rule elements, prototype graphs and pattern graphs. vocabulary
	 * must not be null because createSupportElement reads its properties. Any of the other three
	 * arguments may be null, and its section is then left out.
	 */
	public void write(File file, CGObject vocabulary, CGObject graphSet, CGObject proto, CGObject pattern) throws Exception {
		Document newdoc = DocumentHelper.createDocument();
		Element root = newdoc.addElement("cogxml");
		
		Element voc = createSupportElement(vocabulary);
		root.add( voc );
		
		// When graphSet is present, both its GRAPH_HIERARCHY and its RULE_HIERARCHY are
		// dereferenced, so both properties must be set.
		if (graphSet!=null) {
			createLocaleMarkersElement(root, graphSet);
			HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");
			Enumeration e = hprop.getRoots().elements();
			while (e.hasMoreElements()) {
				CGObject rootGraph = (CGObject)e.nextElement();
				// The depth-first iterator also yields rootGraph itself, which is why each graph
				// is passed together with its root: coreference classes are looked up on the root.
				Iterator i = hprop.getDepthFirstIterator(rootGraph);
				while (i.hasNext()) {
					CGObject graph = (CGObject) i.next();
					// Graphs that carry a pointer or pattern value are skipped in this pass, so
					// fact graphs come only from the graph set while prototype and pattern graphs
					// come only from proto and pattern.
					if (graph.getProperty("pointer")==null && graph.getProperty("pattern")==null) {
						Element graph_elem = createGraphElement(graph, rootGraph);
						root.add( graph_elem );
					}
				}
			}
			// In the rule hierarchy the root node is the rule itself and is written as a rule
			// element. Its descendants are written as ordinary graphs with the rule as their root,
			// so their coreference classes are prefixed with the rule id.
			HierarchyProperty rulehprop = (HierarchyProperty)graphSet.getProperty("RULE_HIERARCHY");
			Enumeration e1 = rulehprop.getRoots().elements();
			while (e1.hasMoreElements()) {
				CGObject rootGraph = (CGObject)e1.nextElement();
				Iterator i = rulehprop.getDepthFirstIterator(rootGraph);
				while (i.hasNext()) {
					CGObject graph = (CGObject)i.next();
					if (graph==rootGraph) {
						Element rule_elem = createRuleElement(graph);
						root.add( rule_elem );
					} else {
						Element graph_elem = createGraphElement(graph, rootGraph);
						root.add( graph_elem );
					}
				}
			}
		}
		
		// Every graph of the prototype hierarchy is written, with no pointer or pattern filter.
		if (proto!=null) {
			HierarchyProperty protoprop = (HierarchyProperty)proto.getProperty("GRAPH_HIERARCHY");
			Enumeration e = protoprop.getRoots().elements();
			while (e.hasMoreElements()) {
				CGObject rootGraph = (CGObject)e.nextElement();
				Iterator i = protoprop.getDepthFirstIterator(rootGraph);
				while (i.hasNext()) {
					CGObject graph = (CGObject) i.next();
					Element graph_elem = createGraphElement(graph, rootGraph);
					root.add( graph_elem );
				}
			}
		}
		
		if (pattern!=null) {
			HierarchyProperty patternprop = (HierarchyProperty)pattern.getProperty("GRAPH_HIERARCHY");
			Enumeration e = patternprop.getRoots().elements();
			while (e.hasMoreElements()) {
				CGObject rootGraph = (CGObject)e.nextElement();
				Iterator i = patternprop.getDepthFirstIterator(rootGraph);
				while (i.hasNext()) {
					CGObject graph = (CGObject) i.next();
					Element graph_elem = createGraphElement(graph, rootGraph);
					root.add( graph_elem );
				}
			}
		}

		writeDocument( file, newdoc );
	}

	/** the document, pretty printed in its declared encoding */
	private static void writeDocument(File file, Document newdoc) throws Exception {
		OutputFormat format = OutputFormat.createPrettyPrint();			
		// The character encoding of the stream is taken from the same OutputFormat, so the bytes
		// match the encoding named in the XML declaration.
		Writer out = new OutputStreamWriter( new FileOutputStream( file ), format.getEncoding() );
		try {
			XMLWriter writer = new XMLWriter( out, format );
			writer.write( newdoc );
			// Closing the XMLWriter flushes the dom4j output. The finally block still closes the
			// underlying stream if writing throws, and closing an already closed
			// OutputStreamWriter has no effect.
			writer.close();
		} finally {
			out.close();
		}
	}
	
	/**
	 * Same as write without a graph set: support first, then every prototype graph and every
	 * pattern graph. Either proto or pattern may be null.
	 */
	public void writeOntology(File file, CGObject vocabulary, CGObject proto, CGObject pattern) throws Exception {
		Document newdoc = DocumentHelper.createDocument();
		Element root = newdoc.addElement("cogxml");
		
		Element voc = createSupportElement(vocabulary);
		root.add( voc );
		
		if (proto!=null) {
			HierarchyProperty protoprop = (HierarchyProperty)proto.getProperty("GRAPH_HIERARCHY");
			Enumeration e = protoprop.getRoots().elements();
			while (e.hasMoreElements()) {
				CGObject rootGraph = (CGObject)e.nextElement();
				Iterator i = protoprop.getDepthFirstIterator(rootGraph);
				while (i.hasNext()) {
					CGObject graph = (CGObject) i.next();
					Element graph_elem = createGraphElement(graph, rootGraph);
					root.add( graph_elem );
				}
			}
		}
		
		if (pattern!=null) {
			HierarchyProperty patternprop = (HierarchyProperty)pattern.getProperty("GRAPH_HIERARCHY");
			Enumeration e = patternprop.getRoots().elements();
			while (e.hasMoreElements()) {
				CGObject rootGraph = (CGObject)e.nextElement();
				Iterator i = patternprop.getDepthFirstIterator(rootGraph);
				while (i.hasNext()) {
					CGObject graph = (CGObject) i.next();
					Element graph_elem = createGraphElement(graph, rootGraph);
					root.add( graph_elem );
				}
			}
		}

		writeDocument( file, newdoc );
	}
	
	/**
	 * Writes a document that holds only the support element of vocabulary.
	 */
	public void writeVocabulary(File file, CGObject vocabulary) throws Exception {
		Document newdoc = DocumentHelper.createDocument();
		Element root = newdoc.addElement("cogxml");
		
		Element voc = createSupportElement(vocabulary);
		root.add( voc );

		writeDocument( file, newdoc );
	}
	
	/** the vocabulary alone, as the native Cogitant binding loads it when for_cogitant is true */
	public void writeVocabulary(Writer out, CGObject vocabulary, boolean for_cogitant) throws Exception {
		// The Writer is not closed here, so out stays owned by the caller.
		Document newdoc = DocumentHelper.createDocument();
		newdoc.addElement("cogxml").add(createSupportElement(vocabulary, for_cogitant));
		new XMLWriter(out, OutputFormat.createPrettyPrint()).write(newdoc);
	}

	/** the graphs and rules of the graph set */
	public void writeGraphSet(Writer out, CGObject graphSet, boolean for_cogitant) throws Exception {
		// Unlike write(File, ...), no locale markers are emitted, no graph is skipped for a
		// pointer or pattern value, and the set's RULE_HIERARCHY must be present.
		Document newdoc = DocumentHelper.createDocument();
		createGraphSetElements(newdoc.addElement("cogxml"), graphSet);
		new XMLWriter(out, OutputFormat.createPrettyPrint()).write(newdoc);
	}

	/** one root graph */
	public void writeGraph(Writer out, CGObject graph, boolean for_cogitant) throws Exception {
		Document newdoc = DocumentHelper.createDocument();
		// The graph is its own root, so coreference classes use the graph's own id as prefix.
		newdoc.addElement("cogxml").add(createGraphElement(graph, graph, for_cogitant));
		new XMLWriter(out, OutputFormat.createPrettyPrint()).write(newdoc);
	}

	/**
	 * Appends every graph of the set's GRAPH_HIERARCHY and then every rule with its sub-graphs to
	 * root, in hierarchy order. Both hierarchy properties are dereferenced without a null check.
	 */
	public static void createGraphSetElements(Element root, CGObject graphset) {
		HierarchyProperty hprop = (HierarchyProperty)graphset.getProperty("GRAPH_HIERARCHY");
		Enumeration e = hprop.getRoots().elements();
		while (e.hasMoreElements()) {
			CGObject rootGraph = (CGObject)e.nextElement();
			Iterator i = hprop.getDepthFirstIterator(rootGraph);
			while (i.hasNext()) {
				CGObject graph = (CGObject) i.next();
				Element graph_elem = createGraphElement(graph, rootGraph);
				root.add( graph_elem );
			}
		}
		HierarchyProperty rulehprop = (HierarchyProperty)graphset.getProperty("RULE_HIERARCHY");
		Enumeration e1 = rulehprop.getRoots().elements();
		while (e1.hasMoreElements()) {
			CGObject rootGraph = (CGObject)e1.nextElement();
			Iterator i = rulehprop.getDepthFirstIterator(rootGraph);
			while (i.hasNext()) {
				CGObject graph = (CGObject)i.next();
				if (graph==rootGraph) {
					Element rule_elem = createRuleElement(graph);
					root.add( rule_elem );
				} else {
					Element graph_elem = createGraphElement(graph, rootGraph);
					root.add( graph_elem );
				}
			}
		}
	}

	/**
	 * Adds a conformity element only when the graph set has a LOCALE_MARKERS property. When the
	 * property is missing, nothing is written.
	 */
	protected static void createLocaleMarkersElement(Element root, CGObject graphSet) {
		MarkerProperty local_mp = (MarkerProperty)graphSet.getProperty("LOCALE_MARKERS");
		if (local_mp!=null) {
			Element conformity = root.addElement("conformity");
			Iterator iii = local_mp.getIterator();
			while(iii.hasNext()) {
				CGObject marker = (CGObject)iii.next();
				Element markerElem = conformity.addElement("marker").addAttribute("id", marker.getId()).addAttribute("label", (String)marker.getPropertyValue("LABEL"));
				TypeProperty tprop = (TypeProperty)marker.getProperty("type");
				// A marker with no type property is treated as having an empty type list.
				ArrayList<CGObject> types = tprop == null ? new ArrayList<CGObject>() : new ArrayList<CGObject> (tprop.getTypes());
				// Exactly one type is written as an idType attribute, and any other count as child
				// type elements. For example, [A] gives idType="A", [A,B] gives two type children,
				// and an empty list gives a bare marker.
				if (types.size()==1) 
					markerElem.addAttribute("idType", types.get(0).getId());
				else 
					for(CGObject type:types)
						markerElem.addElement("type").addAttribute("id", type.getId());
			}
		}
	}

	/**
	 * Saves the graph set alone. Unlike write, it includes graphs that have a pointer or pattern
	 * value, and it skips rules when RULE_HIERARCHY is absent.
	 */
	public void writeGraphSet(File file, CGObject graphSet) throws Exception {
		Document newdoc = DocumentHelper.createDocument();
		Element root = newdoc.addElement("cogxml");
		createLocaleMarkersElement(root, graphSet);
		
		HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");
		Enumeration e = hprop.getRoots().elements();
		
		while (e.hasMoreElements()) {
			CGObject rootGraph = (CGObject)e.nextElement();
			Iterator i = hprop.getDepthFirstIterator(rootGraph);
			while (i.hasNext()) {
				CGObject graph = (CGObject) i.next();
				Element graph_elem = createGraphElement(graph, rootGraph);
				root.add( graph_elem );
			}
		}
		
		HierarchyProperty rulehprop = (HierarchyProperty)graphSet.getProperty("RULE_HIERARCHY");
		if(rulehprop!=null) {
			Enumeration e1 = rulehprop.getRoots().elements();
			while (e1.hasMoreElements()) {
				CGObject rootGraph = (CGObject)e1.nextElement();
				Iterator i = rulehprop.getDepthFirstIterator(rootGraph);
				while (i.hasNext()) {
						CGObject graph = (CGObject)i.next();
						if (graph==rootGraph) {
							Element rule_elem = createRuleElement(graph);
							root.add( rule_elem );
						} else {
							Element graph_elem = createGraphElement(graph, rootGraph);
							root.add( graph_elem );
						}
				}
			}
		}
		writeDocument( file, newdoc );
	}
	
	/**
	 * Produces the serialized skeleton of a new, empty project. It contains a support with one
	 * concept type "_ct0" labelled Top, one nesting type "_nt0", empty relation types and
	 * conformity, and a single fact graph "_g1" in "default_set" with no content.
	 */
	public byte[] writeNew() throws Exception {
		Document newdoc = DocumentHelper.createDocument();
		Element root = newdoc.addElement("cogxml");
		
		Element voc = root.addElement("support");
		voc.addAttribute("name", "vocabulary");
		// Translations are tagged with the editor's current language and carry an empty
		// description.
		voc.addElement("conceptTypes").addElement("ctype").addAttribute("id", "_ct0").addAttribute("label", "Top")
			.addElement("translation").addAttribute("lang", EditorManager.instance().getLanguage()).addAttribute("label", "Top").addAttribute("descr", "") ;
		voc.addElement("relationTypes");
		voc.addElement("nestingTypes").addElement("ntype").addAttribute("id", "_nt0").addAttribute("label", "Nesting")
			.addElement("translation").addAttribute("lang", EditorManager.instance().getLanguage()).addAttribute("label", "Nesting").addAttribute("descr", "") ;
        voc.addElement("conformity");
		
		Element graph_elem = root.addElement("graph");
		graph_elem.addAttribute("id", "_g1");
        graph_elem.addAttribute("nature", "fact");
        graph_elem.addAttribute("set", "default_set");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// No OutputFormat is given here, so the bytes use dom4j's default, non-indented layout
		// rather than the pretty print used for files.
		XMLWriter writer = new XMLWriter( out );
		writer.write( newdoc );
		writer.close();			
		return out.toByteArray();
	}
	
	/**
	 * Full support for the editor, meaning the for_cogitant mode is off.
	 */
	protected Element createSupportElement(CGObject vocabulary) {
		return createSupportElement(vocabulary, false);
	}
	
	/**
	 * Builds the support element: concept, relation and nesting types each with their order edges,
	 * then markers, banned type sets and modules. The CONCEPT_TYPE_HIERARCHY,
	 * RELATION_TYPE_HIERARCHY, NESTING_TYPE_HIERARCHY and MARKERS properties must all be non-null,
	 * and MODULES is also needed unless for_cogitant is set. With for_cogitant, concept and
	 * relation labels are replaced by ids, and positions, translations, nesting modules and the
	 * modules section are omitted.
	 */
	protected Element createSupportElement(CGObject vocabulary, boolean for_cogitant) {
    	Element support_elem = DocumentHelper.createElement("support");
    	// savePosition is asked with index 0 for concept types, 1 for relation types and 2 for
    	// nesting types, so each hierarchy's layout can be saved or dropped independently.
    	HierarchyEditorProperty hep = (HierarchyEditorProperty)ProfileHandler.instance().getProperty("general", "vocabulary_editors");
        HierarchyProperty ctprop = (HierarchyProperty)vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
        HierarchyProperty rtprop = (HierarchyProperty)vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
        HierarchyProperty ntprop = (HierarchyProperty)vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
        MarkerProperty markerprop = (MarkerProperty)vocabulary.getProperty("MARKERS");
        ModuleProperty moduleprop = (ModuleProperty)vocabulary.getProperty("MODULES");
        // The vocabulary's name property becomes the support's name attribute.
        support_elem.addAttribute("name", (String)vocabulary.getPropertyValue("name"));
        
        Element conceptTypes = support_elem.addElement("conceptTypes");
        Iterator i = ctprop.getIterator();
        while (i.hasNext()) {
        	CGObject ct = (CGObject)i.next();
            Element ct_elem = conceptTypes.addElement("ctype");
            ct_elem.addAttribute("id", ct.getId());
            if(for_cogitant) {
            	ct_elem.addAttribute("label", ct.getId());
            }
            else {
                // For a multilingual vocabulary the label comes from the privileged language. If
                // that label is empty, the plain LABEL is used instead; for example, an empty
                // privileged-language label for a type whose LABEL is "Person" writes "Person".
                if (((Vocabulary)vocabulary).isMultiLingual()) {
                	String s = LabelUtils.getLabel(ct, EditorManager.instance().getPrivilegedLanguage());
                	if(s.length()==0) ct_elem.addAttribute("label", (String)ct.getPropertyValue("LABEL"));
                	else ct_elem.addAttribute("label", s);
                }
                else ct_elem.addAttribute("label", (String)ct.getPropertyValue("LABEL"));
            }
            if (hep.savePosition(0) && !for_cogitant) {
                PositionProperty coord = (PositionProperty)ct.getProperty("position");
                if (coord!=null) {
                    ct_elem.addAttribute("x",  coord.getX()+"");
                    ct_elem.addAttribute("y",  coord.getY()+"");
                }
            }
            if (!for_cogitant) {
            	TranslationProperty translationProp = (TranslationProperty)ct.getProperty("TRANSLATION");
            	if (translationProp!=null) {
            		// Each language in the translation property adds one translation child with
            		// that language's label and description.
            		Iterator<String> it_lang = translationProp.getLanguageIterator();
            		while (it_lang.hasNext()) {
            			String lang = it_lang.next();
            			Element translationElem = ct_elem.addElement("translation");
            			translationElem.addAttribute("lang", lang); 
            			translationElem.addAttribute("label", translationProp.getLabel(lang));
            			translationElem.addAttribute("descr", translationProp.getDescription(lang));
            		}
            	}
            }
        }

        // Each hierarchy edge becomes an order element whose id1 is the edge's target and whose
        // id2 is its source. The same reversal is used for relation and nesting types.
        i = ctprop.getEdgeIterator();
        while (i.hasNext()) {
        	CGObjectConnection cnx = (CGObjectConnection)i.next();
        	conceptTypes.addElement("order").addAttribute("id1", cnx.getTarget().getId()).addAttribute("id2", cnx.getSource().getId());
        }

        
        Element relationTypes = support_elem.addElement("relationTypes");
        i = rtprop.getIterator();
        while (i.hasNext()) {
        	CGObject rt = (CGObject)i.next();
            // Every relation type must have a signature property, since it is dereferenced for
            // idSignature even in for_cogitant mode.
            SignatureProperty sprop = (SignatureProperty)rt.getProperty("signature");
            Element rt_elem = relationTypes.addElement("rtype");
            rt_elem.addAttribute("id", rt.getId());
            
            if(for_cogitant) {
            	rt_elem.addAttribute("label", rt.getId());
            }
            else 
            	rt_elem.addAttribute("label", (String)rt.getPropertyValue("LABEL"));
	        
            // The signature's ids are assembled with a single space passed as separator, so a
            // binary relation yields something like "c1 c2".
            rt_elem.addAttribute("idSignature", sprop.getSignatureIdString(" "));
	        
	        if (hep.savePosition(1) && !for_cogitant) {
	            PositionProperty coord = (PositionProperty)rt.getProperty("position");
	            if (coord!=null) {
	                rt_elem.addAttribute("x",  coord.getX()+"");
	                rt_elem.addAttribute("y",  coord.getY()+"");
	            }
	        }
            if (!for_cogitant) {
            	TranslationProperty translationProp = (TranslationProperty)rt.getProperty("TRANSLATION");
            	if (translationProp!=null) {
            		Iterator<String> it_lang = translationProp.getLanguageIterator();
            		while (it_lang.hasNext()) {
            			String lang = it_lang.next();
            			Element translationElem = rt_elem.addElement("translation");
            			translationElem.addAttribute("lang", lang); 
            			translationElem.addAttribute("label", translationProp.getLabel(lang));
            			translationElem.addAttribute("descr", translationProp.getDescription(lang));
            		}
            	}
            }
        }

        i = rtprop.getEdgeIterator();
        while (i.hasNext()) {
            CGObjectConnection cnx = (CGObjectConnection)i.next();
            relationTypes.addElement("order").addAttribute("id1", cnx.getTarget().getId()).addAttribute("id2", cnx.getSource().getId());
        }
        
        Element nestingTypes = support_elem.addElement("nestingTypes");
        i = ntprop.getIterator();
        while (i.hasNext()) {
        	CGObject nt = (CGObject)i.next();
            Element nt_elem = nestingTypes.addElement("ntype");
            nt_elem.addAttribute("id", nt.getId());
            // Nesting types always keep their LABEL, even in for_cogitant mode, unlike concept and
            // relation types.
            nt_elem.addAttribute("label", (String)nt.getPropertyValue("LABEL"));
           
            if (hep.savePosition(2) && !for_cogitant) {
                PositionProperty coord = (PositionProperty)nt.getProperty("position");
                if (coord!=null) {
                    nt_elem.addAttribute("x",  coord.getX()+"");
                    nt_elem.addAttribute("y",  coord.getY()+"");
                }
            }
            if (!for_cogitant) {
	           	// A nesting type's DIMENSION value is exported as its module attribute, and only
	           	// when it is non-empty.
	           	String dim = (String)nt.getPropertyValue("DIMENSION");
	            if (dim!=null && dim.length()>0) 
	            	nt_elem.addAttribute("module", (String)nt.getPropertyValue("DIMENSION"));
	        }
            if (!for_cogitant) {
            	TranslationProperty translationProp = (TranslationProperty)nt.getProperty("TRANSLATION");
            	if (translationProp!=null) {
            		Iterator<String> it_lang = translationProp.getLanguageIterator();
            		while (it_lang.hasNext()) {
            			String lang = it_lang.next();
            			Element translationElem = nt_elem.addElement("translation");
            			translationElem.addAttribute("lang", lang); 
            			translationElem.addAttribute("label", translationProp.getLabel(lang));
            			translationElem.addAttribute("descr", translationProp.getDescription(lang));
            		}
            	}
            }
        }

        i = ntprop.getEdgeIterator();
        while (i.hasNext()) {
            CGObjectConnection cnx = (CGObjectConnection)i.next();
            nestingTypes.addElement("order").addAttribute("id1", cnx.getTarget().getId()).addAttribute("id2", cnx.getSource().getId());
        }
        
        Element conformity = support_elem.addElement("conformity");
        // Vocabulary markers follow the same one-type-as-attribute, otherwise-children rule as the
        // locale markers.
        Iterator iii = markerprop.getIterator();
		while(iii.hasNext()) {
			CGObject marker = (CGObject)iii.next();
			Element markerElem = conformity.addElement("marker").addAttribute("id", marker.getId()).addAttribute("label", (String)marker.getPropertyValue("LABEL"));
			TypeProperty tprop = (TypeProperty)marker.getProperty("type");
			ArrayList<CGObject> types = tprop == null ? new ArrayList<CGObject>() : new ArrayList<CGObject> (tprop.getTypes());
			if (types.size()==1) 
				markerElem.addAttribute("idType", types.get(0).getId());
			else 
				for(CGObject type:types)
					markerElem.addElement("type").addAttribute("id", type.getId());
		}
        
		// A bannedTypes element is written only when at least one banned set exists. Each set
		// becomes a bannedType element with one type child per member, in the TreeSet's iteration
		// order.
		BannedTypesProperty bannedTypes = ctprop.getBannedTypes();
		if (bannedTypes != null && bannedTypes.bannedTypeSize()>0) {
			Element bannedTypesElt = support_elem.addElement("bannedTypes");
			Iterator btIt = bannedTypes.getBannedTypesIterator();
			while (btIt.hasNext()) {
				TreeSet<CGObject> bannedType = (TreeSet)btIt.next();
				Element bannedTypeElt = bannedTypesElt.addElement("bannedType");
				for (CGObject object : bannedType) {
					bannedTypeElt.addElement("type").addAttribute("id", object.getId());
				}
			}
		}
		
	    // Each module lists the ids stored in its CONCEPT_TYPE, RELATION_TYPE and NESTING_TYPE
	    // properties. Only ids that searchById still finds in the matching hierarchy are written;
	    // for example, a module holding ["_ct3","_ct9"] where _ct9 no longer exists yields only
	    // _ct3. A missing id array leaves that list empty.
	    if (!for_cogitant) {
	    	Element modules = support_elem.addElement("modules");
	    	Iterator iii1 = moduleprop.getIterator();
			while(iii1.hasNext()) {
				CGObject module = (CGObject)iii1.next();
				Element moduleElem = modules.addElement("module").addAttribute("id", module.getId()).addAttribute("label", (String)module.getPropertyValue("LABEL"));
				Element ct_elem = moduleElem.addElement("conceptTypes");
		        Object[] conceptsId = (Object[])module.getPropertyValue("CONCEPT_TYPE");
		        if(conceptsId!=null) {
		        	for(int i1=0;i1<conceptsId.length;i1++) {
		        		CGObject type = ctprop.searchById((String)conceptsId[i1]);
		        		if (type != null) {
		        			Element concept_type_elem = ct_elem.addElement("ctype");
			        		concept_type_elem.addAttribute("id", (String)conceptsId[i1]);
		        		}
		        	}
		        }
		        Element rt_elem = moduleElem.addElement("relationTypes");
		        Object[] relationsId = (Object[])module.getPropertyValue("RELATION_TYPE");
		        if(relationsId!=null) {
		        	for(int i1=0;i1<relationsId.length;i1++) {
		        		CGObject type = rtprop.searchById((String)relationsId[i1]);
		        		if (type != null) {
		        			Element relation_type_elem = rt_elem.addElement("rtype");
			        		relation_type_elem.addAttribute("id", (String)relationsId[i1]);
		        		}
		        	}
		        }
		        Element nt_elem = moduleElem.addElement("nestingTypes");
		        Object[] nestingsId = (Object[])module.getPropertyValue("NESTING_TYPE");
		        if(nestingsId!=null) {
		        	for(int i1=0;i1<nestingsId.length;i1++) {
		        		CGObject type = ntprop.searchById((String)nestingsId[i1]);
		        		if (type != null) {
		        			Element nesting_type_elem = nt_elem.addElement("ntype");
			        		nesting_type_elem.addAttribute("id", (String)nestingsId[i1]);
		        		}
		        	}
		        }
			}
		}

        return support_elem;
	}

	/**
	 * Turns a rule into a rule element with a hypothesis graph (ruleId + "_hypt"), a conclusion
	 * graph (ruleId + "_conc") and a conPts list of frontier couples. Concepts and relations are
	 * split between the two graphs by their CONCLUSION flag. The rule needs COREF, FRONTIER and
	 * GRAPH_PROPERTY properties, and each concept needs type and referent properties.
	 */
	public static Element createRuleElement(CGObject rule) {
        String ruleId = (rule).getId();
        Element rule_elem = DocumentHelper.createElement("rule");
        rule_elem.addAttribute("id", ruleId);
        Element hypt_elem = rule_elem.addElement("hypt").addElement("graph");
        Element conc_elem = rule_elem.addElement("conc").addElement("graph");
        Element couple_elem = rule_elem.addElement("conPts");
        hypt_elem.addAttribute("id", ruleId+"_hypt");
        conc_elem.addAttribute("id", ruleId+"_conc");
        
        CorefProperty corefprop = (CorefProperty)(rule).getProperty("COREF");
		FrontierProperty frontierprop = (FrontierProperty)(rule).getProperty("FRONTIER");
        
        // Nature, set and label are attached to the hypothesis graph only; the conclusion graph
        // carries just its id.
        String nat = (String)(rule).getPropertyValue("graph_type");
        if (nat!=null) hypt_elem.addAttribute("nature", nat);
        String set = (String)(rule).getPropertyValue("set");
        if (set!=null) hypt_elem.addAttribute("set", set);
        String label = (String)(rule).getPropertyValue("LABEL");
        if (label!=null) hypt_elem.addAttribute("label", label);
        SGGraphProperty gprop = (SGGraphProperty)(rule).getProperty("GRAPH_PROPERTY");

        FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler.instance().getProperty("general", "fact_graph_editor");

        Iterator it = gprop.getConceptIterator();
        while (it.hasNext()) {
            CGObject c = (CGObject)it.next();

            Boolean isConc = (Boolean)c.getPropertyValue("CONCLUSION");

    		String idC1 = c.getId();
            Element concept_elem;
            // A concept with no CONCLUSION value counts as part of the hypothesis.
            if (isConc == null || !isConc) {
            	concept_elem = hypt_elem.addElement("concept").addAttribute("id", idC1);
				// For each hypothesis concept, every non-null adjacent in the frontier adds a
				// couple whose idC1 is the hypothesis concept and whose idC2 is the adjacent. Null
				// entries are skipped.
				Vector adjs = frontierprop.getAdjacents(c);
				for (int i = 0; i < adjs.size(); i++) {
					CGObject c2 = (CGObject)adjs.elementAt(i);
					if (c2==null) continue;
					Element el = couple_elem.addElement("couple");
					el.addAttribute("idC1", idC1);
					el.addAttribute("idC2", c2.getId());
		      }
            	
            } else concept_elem =  conc_elem.addElement("concept").addAttribute("id", idC1);
            
            TypeProperty tprop = (TypeProperty)c.getProperty("type");
            ArrayList<CGObject> types = new ArrayList<CGObject> (tprop.getTypes());
            // Exactly one type gives an idType attribute; zero or several types give one type
            // child each.
            if (types.size()!=1) 
            	for(CGObject type:tprop.getTypes())
            		concept_elem.addElement("type").addAttribute("id", type.getId());
            else concept_elem.addAttribute("idType", types.get(0).getId());
            
            ReferentProperty refprop = (ReferentProperty)c.getProperty("referent");
        	// Only an "individual" referent is exported, together with its marker id. Any other
        	// referent value leaves the concept without referent attributes.
        	if(refprop.getValue().equals("individual")){
        		concept_elem.addAttribute("referent", "individual").addAttribute("idMarker", refprop.getMarkerId());
        	}

            // Coreference class names are the rule id followed by the class id, e.g. rule "r1" and
            // class "_2" give "r1_2". This keeps classes from different rules distinct within one
            // document.
            String s = corefprop.getCorefId(c.getId());
            if (s!=null) 
            	concept_elem.addAttribute("coreferenceClass", rule.getId()+s);
            
            // In rules, positions are written whenever present, without checking the fact graph
            // editor's savePosition setting.
            PositionProperty coord = (PositionProperty)c.getProperty("position");
            if (coord!=null) {
                concept_elem.addAttribute("x",  coord.getX()+"");
                concept_elem.addAttribute("y",  coord.getY()+"");
            }
            // Each graph nested in the concept becomes a nesting element that names the nested
            // graph and its nesting type or types, using the one-as-attribute rule.
            Iterator ing = gprop.getNestedGraphIterator((CGObject)c);
            Vector<CGObject> igraphs = new Vector<CGObject>();
            while (ing.hasNext()) {
              CGObject ng = (CGObject)ing.next();
              Element nesting_elem = concept_elem.addElement("nesting").addAttribute("nestGraph", ng.getId());
              TypeProperty tprop2 = (TypeProperty)ng.getProperty("type");
              types = new ArrayList<CGObject> (tprop2.getTypes());
              if (types.size()==1) 
            	  nesting_elem.addAttribute("idType", types.get(0).getId());
  	          else 
  	        	  for(CGObject type:tprop2.getTypes())
  	        		nesting_elem.addElement("type").addAttribute("id", type.getId());
            }
        }

        it = gprop.getRelationIterator();
        while (it.hasNext()) {
            CGObject r = (CGObject)it.next();
            Element relation_elem;
            Boolean isConc = (Boolean)r.getPropertyValue("CONCLUSION");
            // Relations take the same side as their CONCLUSION flag, so a relation with no flag
            // goes to the hypothesis.
            if (isConc!=null && isConc) relation_elem = conc_elem.addElement("relation").addAttribute("id", r.getId());
            else  relation_elem = hypt_elem.addElement("relation").addAttribute("id", r.getId());
            
            TypeProperty tprop = (TypeProperty)r.getProperty("type");
            ArrayList<CGObject> types = new ArrayList<CGObject> (tprop.getTypes());
            if (types.size()!=1) 
            	for(CGObject type:tprop.getTypes())
            		relation_elem.addElement("type").addAttribute("id", type.getId());
            else relation_elem.addAttribute("idType", types.get(0).getId());
            
            PositionProperty coord = (PositionProperty)r.getProperty("position");
            if (coord!=null) {
                relation_elem.addAttribute("x",  coord.getX()+"");
                relation_elem.addAttribute("y",  coord.getY()+"");
            }
        }

        Iterator it2 = gprop.getEdgeIterator();
        while (it2.hasNext()) {
            CGObjectConnection cnx = (CGObjectConnection)it2.next();
            CGObject p2, p1;
            
            // The endpoint roles depend on the source's nature. A source of nature 1 is written as
            // cid and the target as rid; otherwise the source is rid and the target is cid.
            if (cnx.getSource().getNature() == 1) {
                p2 = cnx.getSource();
                p1 = cnx.getTarget();
            } else {
                p1 = cnx.getSource();
                p2 = cnx.getTarget();
            }
            
            Boolean isConc1 = (Boolean)p1.getPropertyValue("CONCLUSION");
            Boolean isConc2 = (Boolean)p2.getPropertyValue("CONCLUSION");
            
            // A missing CONCLUSION flag on either endpoint reads as false, i.e. hypothesis.
            boolean b1 = (isConc1!=null && isConc1);
            boolean b2 = (isConc2!=null && isConc2);
            
            // edges linking hypothesis and conclusion parts are not written
            if (b1 != b2) continue;
            
            Element el;
    		if (b1) el = conc_elem; else el = hypt_elem;
            // The edge's NUMORDER value becomes its label, and the edge goes into the graph that
            // holds both endpoints.
            el.addElement("edge").addAttribute("label", (String)cnx.getPropertyValue("NUMORDER")).addAttribute("rid", p1.getId()).addAttribute("cid", p2.getId());
        }
        return rule_elem;
    }
	
	/**
	 * Graph element with positions governed only by the profile setting.
	 */
	public static Element createGraphElement(CGObject graph, CGObject rootGraph) {
		return createGraphElement(graph,rootGraph,false);
	}
	
	/**
	 * Serializes one graph: optional nature, set, label, pointer and pattern attributes, then
	 * concepts, relations and edges, without splitting anything into hypothesis and conclusion.
	 * rootGraph serves only as the source of coreference classes; when it is null, no
	 * coreferenceClass attributes are written. for_cogitant only suppresses coordinates.
	 */
	public static Element createGraphElement(CGObject graph, CGObject rootGraph, boolean for_cogitant) {
        Element graph_elem = DocumentHelper.createElement("graph");
        graph_elem.addAttribute("id", graph.getId());
        String nat = (String)graph.getPropertyValue("graph_type");
        if (nat!=null) graph_elem.addAttribute("nature", nat);
        String set = (String)graph.getPropertyValue("set");
        if (set!=null) graph_elem.addAttribute("set", set);
        String label = (String)graph.getPropertyValue("LABEL");
        if (label!=null) graph_elem.addAttribute("label", label);
        // pointerType is written only together with pointer, and its value is read as a string.
        String proto = (String)graph.getPropertyValue("pointer");
        if (proto!=null) {
       		graph_elem.addAttribute("pointer", proto);
        	graph_elem.addAttribute("pointerType", (String)graph.getPropertyValue("pointerType"));
        }
        String pattern = (String)graph.getPropertyValue("pattern");
        if (pattern!=null)
        	graph_elem.addAttribute("pattern", pattern);
        SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");

        FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler.instance().getProperty("general", "fact_graph_editor");

        Iterator it = gprop.getConceptIterator();
        while (it.hasNext()) {
            CGObject c = (CGObject)it.next();
            Element concept_elem = graph_elem.addElement("concept").addAttribute("id", c.getId());
            TypeProperty tprop = (TypeProperty)c.getProperty("type");
            ArrayList<CGObject> types = new ArrayList<CGObject> (tprop.getTypes());
            if (types.size()!=1) 
            	for(CGObject type:tprop.getTypes())
            		concept_elem.addElement("type").addAttribute("id", type.getId());
            else concept_elem.addAttribute("idType", types.get(0).getId());
            
            ReferentProperty refprop = (ReferentProperty)c.getProperty("referent");
        	if(refprop.getValue().equals("individual")){
        		concept_elem.addAttribute("referent", "individual").addAttribute("idMarker", refprop.getMarkerId());
        	}
            
            // Coreference data is read from the root graph, so a nested graph shares its root's
            // classes. The class name is the root id followed by the class id; for example, root
            // "g1" and class "_c2" give "g1_c2".
            CorefProperty corefprop = rootGraph==null ? null : (CorefProperty)rootGraph.getProperty("COREF");
            if(corefprop != null){
                String s = corefprop.getCorefId(c.getId());
                if (s!=null && rootGraph!=null) concept_elem.addAttribute("coreferenceClass", rootGraph.getId()+s);
            }
            
            // Coordinates are written only when the fact graph editor profile asks to save
            // positions and the output is not for_cogitant. A concept without a position property
            // gets no x or y.
            if (gep.savePosition() && !for_cogitant) {
                PositionProperty coord = (PositionProperty)c.getProperty("position");
                if (coord!=null) {
                    concept_elem.addAttribute("x",  coord.getX()+"");
                    concept_elem.addAttribute("y",  coord.getY()+"");
                }
            }
            // Nestings follow the same rule as in rules: the nested graph's id, then its type as
            // idType when there is exactly one, otherwise as type children.
            Iterator ing = gprop.getNestedGraphIterator((CGObject)c);
            Vector<CGObject> igraphs = new Vector<CGObject>();
            while (ing.hasNext()) {
              CGObject ng = (CGObject)ing.next();
              Element nesting_elem = concept_elem.addElement("nesting").addAttribute("nestGraph", ng.getId());
              TypeProperty tprop2 = (TypeProperty)ng.getProperty("type");
              types = new ArrayList<CGObject> (tprop2.getTypes());
              if (types.size()==1) 
            	  nesting_elem.addAttribute("idType", types.get(0).getId());
  	          else 
  	        	  for(CGObject type:tprop2.getTypes())
  	        		nesting_elem.addElement("type").addAttribute("id", type.getId());
            }
         }

        it = gprop.getRelationIterator();
        while (it.hasNext()) {
            CGObject r = (CGObject)it.next();
            Element relation_elem = graph_elem.addElement("relation").addAttribute("id", r.getId());
            TypeProperty tprop = (TypeProperty)r.getProperty("type");
            ArrayList<CGObject> types = new ArrayList<CGObject> (tprop.getTypes());
            // Relations use the same one-type-as-attribute rule as concepts.
            if (types.size()!=1) 
            	for(CGObject type:tprop.getTypes())
            		relation_elem.addElement("type").addAttribute("id", type.getId());
            else relation_elem.addAttribute("idType", types.get(0).getId());
            if (gep.savePosition() && !for_cogitant) {
                PositionProperty coord = (PositionProperty)r.getProperty("position");
                if (coord!=null) {
                    relation_elem.addAttribute("x",  coord.getX()+"");
                    relation_elem.addAttribute("y",  coord.getY()+"");
                }
            }
        }

        // Unlike rules, every edge of the graph is written. The endpoint with nature 1 as source
        // goes into cid, otherwise the source goes into rid, and NUMORDER becomes the label.
        Iterator it2 = gprop.getEdgeIterator();
        while (it2.hasNext()) {
            CGObjectConnection cnx = (CGObjectConnection)it2.next();
            CGObject p2, p1;
            
            if (cnx.getSource().getNature() == 1) {
                p2 = cnx.getSource();
                p1 = cnx.getTarget();
            } else {
                p1 = cnx.getSource();
                p2 = cnx.getTarget();
            }
            graph_elem.addElement("edge").addAttribute("label", (String)cnx.getPropertyValue("NUMORDER")).addAttribute("rid", p1.getId()).addAttribute("cid", p2.getId());
        }
        return graph_elem;
    }
	

}
