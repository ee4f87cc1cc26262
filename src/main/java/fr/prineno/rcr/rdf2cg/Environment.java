/*
 * Builds a conceptual-graph knowledge base from RDF nodes. The constructor seeds the vocabulary
 * with a top concept type, a maximal binary relation, the rdf first/rest/value relations and
 * datatype, literal and list types, with their hierarchy edges and signatures. It then registers
 * one fact graph named by prefixGraphName. Converters later call addConcept, addRelation and the
 * declare methods, which all write into that graph and vocabulary. Counters shared across calls
 * supply fresh ids for relations, literal concepts and individuals. Newlines are stripped from ids
 * and labels before they are used.
 */
package fr.prineno.rcr.rdf2cg;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.PrefixMapping;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.util.ArrayList;
import java.util.List;

public class Environment {
    public final static String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public final static String RDFS_NS = "http://www.w3.org/2000/01/rdf-schema#";
    public final static String RDFS_NS2 = "http://www.w3.org/TR/1999/PR-rdf-schema-19990303#";
    public final static String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    public final static String XSD_NS2 = "http://www.w3.org/2001/XMLSchema-datatypes";


    /**
     * Root concept type: every resource concept gets it, and declared concept types, datatypes
     * (through dt_id) and lists are placed beneath it.
     */
    final static String top_id = RDF_NS + "Resource";

    /**
     * Root of binary relation types: first, rest, value and every relation declared through
     * declareRelationType become its children.
     */
    final static String link_id = RDF_NS + "Property";

    /**
     * Parent of every datatype type met on a literal. It is also the type of literal concepts
     * without a datatype and of individuals created for literal values.
     */
    final static String dt_id = RDFS_NS + "Datatype";

    final static String lit_id = RDFS_NS + "Literal";

    final static String list_id = RDF_NS + "List";

    final static String first_id = RDF_NS + "first";

    final static String rest_id = RDF_NS + "rest";

    final static String value_id = RDF_NS + "value";

    protected KnowledgeBase kb;
    protected PrefixMapping prefixMapping;
    protected String default_lang;
    protected String prefixGraphName;



    /**
     * Incremented before use, so the first ids are r_1, dt_1 and m_1. Nothing resets them, so ids
     * stay unique for the life of this Environment.
     */
    protected int counter_rel = 0;
    protected int counter_dt = 0;
    protected int counter_m = 0;


    public Environment(KnowledgeBase kb, String default_lang, String prefixGraphName, PrefixMapping prefixMapping) {
        this.kb = kb;
        this.default_lang = default_lang;
        this.prefixGraphName = prefixGraphName;
        this.prefixMapping = prefixMapping;

        // vocabulary initialisation
        Vocabulary voc = kb.getVocabulary();
        voc.addConceptType(
                top_id,
                "TopCG",
                "The maximal type in hierarchy", default_lang);
        voc.addRelationType(
                link_id,
                "linkCG",
                "The maximal binary relation in hierarchy", default_lang);

        voc.addRelationType(
                first_id,
                "firstCG",
                "rdf relation first", default_lang);
        voc.addRelationType(
                rest_id,
                "restCG",
                "rdf relation rest", default_lang);
        voc.addRelationType(
                value_id,
                "valueCG",
                "rdf relation value", default_lang);

        voc.getRelationTypeHierarchy().addEdge(
                first_id,
                link_id);
        voc.getRelationTypeHierarchy().addEdge(
                rest_id,
                link_id);
        voc.getRelationTypeHierarchy().addEdge(value_id,
                link_id);


        voc.addConceptType(
                dt_id,
                "DataTypeCG",
                "a maximal type for all datatypes", default_lang);
        voc.addConceptType(
                lit_id,
                "LiteralCG",
                "rdfs literal", default_lang);

        voc.getConceptTypeHierarchy().addEdge(
                lit_id,
                dt_id);

        voc.addConceptType(
                list_id,
                "ListCG",
                "rdf list", default_lang);

        // A signature holds one array of allowed concept types per argument. first takes a list as
        // its first argument, and rest takes lists in both positions.
        voc.setConjunctiveSignature(
                link_id,
                buildSignature(
                        top_id,
                        top_id));

        voc.setConjunctiveSignature(
                value_id,
                buildSignature(
                        top_id,
                        top_id));

        voc.setConjunctiveSignature(
                first_id,
                buildSignature(
                        list_id,
                        top_id));
        voc.setConjunctiveSignature(
                rest_id,
                buildSignature(
                        list_id,
                        list_id));

        // With lit_id under dt_id, this gives the chain literal, datatype, top.
        voc.getConceptTypeHierarchy().addEdge(
                dt_id,
                top_id);
        voc.getConceptTypeHierarchy().addEdge(
                list_id,
                top_id);


        // add import in graph
        CGraph graph = new CGraph(prefixGraphName, prefixGraphName, "rdf-imports", "fact");
        kb.addGraph(graph);

    }

    /**
     * Builds a two-argument signature with one single-type array per position, e.g. (list_id,
     * top_id) gives [[list_id], [top_id]].
     */
    private List<String[]> buildSignature(String type1, String type2) {
        List<String[]> sign = new ArrayList<String[]>();

        sign.add(new String[]{type1});
        sign.add(new String[]{type2});

        return sign;
    }


    /**
     * Any node that is not a resource is cast to Literal.
     */
    protected Concept addConcept(RDFNode node) {
        if (node.isResource()) {
            return addConcept((Resource) node);
        } else {
            return addConcept((Literal) node);
        }
    }
    /**
     * Each call creates a new concept, even for equal literals, whereas resources are reused by
     * id. A datatype URI, if present, is added as a concept type under dt_id.
     */
    protected Concept addConcept(Literal literal) {
        RDFDatatype dt = literal.getDatatype();
        if (dt != null) {
            String uri = dt.getURI();
            String label = uri;
            if (uri.startsWith(XSD_NS)) {
                int idx = uri.indexOf('#');
                if ((idx > 0) && ((idx + 1) < uri.length())) // we can abbreviate it
                {
                    label = "xsd:" + uri.substring(idx + 1);
                }
            }
            kb.getVocabulary().addConceptType(
                    dt.getURI(),
                    label,
                    "",
                    default_lang);
            kb.getVocabulary().getConceptTypeHierarchy().addEdge(
                    dt.getURI(),
                    dt_id);
        }
        // create a new concept in activeGraph
        CGraph graph = kb.getFactGraph(prefixGraphName);
        // create a new concept
        String id = "dt_" + (++counter_dt);
        Concept c = new Concept(id);
        // Literals without a datatype are typed with the generic dt_id.
        c.addType(dt != null ? dt.getURI() : dt_id);
        String label = literal.getLexicalForm();

        if (label.indexOf("\n") > -1) {
            label = label.replaceAll("\n", "");
        }
        // The lexical form becomes an individual label. An individual already found for that label
        // in default_lang is shared, otherwise a new m_N individual of type dt_id is added. An
        // empty lexical form leaves m_id null, so the concept gets no individual.
        String m_id = kb.getVocabulary().getIndividualId(label, default_lang);

        if ((m_id == null) && (label.length() > 0)) {
            m_id = "m_" + (++counter_m);
            kb.getVocabulary().addIndividual(
                    m_id,
                    label,
                    dt_id,
                    default_lang);
        }

        c.setIndividual(m_id);
        graph.addVertex(c);
        return c;
    }

    public CGraph getGraph() {
        return kb.getFactGraph(prefixGraphName);
    }

    /**
     * Gives one concept per id: a blank node uses its Jena anonymous id and a named resource its
     * URI, with newlines removed. An existing concept in the fact graph is returned, so repeated
     * resources share a vertex. Otherwise a new concept typed top_id is added.
     */
    protected Concept addConcept(Resource resource) {
        String id;
        if (resource.isAnon()) {
            id = resource.getId().toString();
        } else {
            id = resource.getURI();
        }

        if (id.indexOf("\n") > -1) {
            id = id.replaceAll("\n", "");
        }

        Concept c = getGraph().getConcept(id);

        if (c == null) {
            c = new Concept(id);
            c.addType(
                    top_id);
            getGraph().addVertex(c);
        }
        return c;
    }

    /**
     * Adds a new relation vertex r_N of the given type, with edge label 1 linking the subject and
     * 2 the object. Callers may add further argument edges, as JF_RDF2CG does for position 3.
     */
    protected Relation addRelation(String type, Concept subject, Concept object) {
        CGraph graph = kb.getFactGraph(prefixGraphName);
        Relation r = new Relation("r_" + (++counter_rel));
        r.setType(type);
        graph.addVertex(r);
        graph.addEdge(subject.getId(), r.getId(), 1);
        graph.addEdge(object.getId(), r.getId(), 2);
        return r;
    }

    /**
     * Adds a named resource as an individual, labelled "prefix:local" when its namespace has a
     * prefix and with the full URI otherwise. A null type becomes top_id, and an existing
     * individual keeps its label and type. Anonymous resources throw.
     */
    protected void declareIndividual(Resource resource, String type) throws Exception {
        String prefix = prefixMapping.getNsURIPrefix(resource.getNameSpace());
        String uri = resource.getURI();
        if (uri == null) {
            throw new Exception("Anonymous resource (id:" + resource.getId() + ") cannot be declared");
        }

        String label = (prefix == null ? uri : prefix + ":" + resource.getLocalName());

        if (uri.indexOf("\n") > -1) {
            uri = uri.replaceAll("\n", "");
        }

        if (label.indexOf("\n") > -1) {
            label = label.replaceAll("\n", "");
        }

        if (!kb.getVocabulary().individualExist(uri)) {
            kb.getVocabulary().addIndividual(
                    uri,
                    label,
                    (type == null ? top_id : type),
                    default_lang);
        }
    }

    /**
     * Adds the URI as a concept type under top_id only if it is new. The label is the prefix plus
     * the local name, or the full URI when the local name is blank. If addConceptType returns
     * false, the label is retried with "(1)", "(2)" and so on appended, e.g. "ex:Person" then
     * "ex:Person(1)".
     */
    protected void declareConceptType(Resource resource) throws Exception {
        String prefix = prefixMapping.getNsURIPrefix(resource.getNameSpace());
        if (prefix == null) {
            prefix = "";
        } else {
            prefix += ":";
        }
        String uri = resource.getURI();
        if (uri == null) {
            throw new Exception("Anonymous resource (id:" + resource.getId() + ") cannot be declared");
        }

        if (uri.indexOf("\n") > -1) {
            uri = uri.replaceAll("\n", "");
        }

        if (!kb.getVocabulary().conceptTypeIdExist(uri)) {

            String label = resource.getLocalName();
            if (label.trim().length() == 0) {
                label = uri;
            } else {
                label = prefix + label;
            }
            if (!kb.getVocabulary().addConceptType(uri, label, "", default_lang)) {
                int i = 1;

                while (!kb.getVocabulary().addConceptType(uri, label + "(" + i + ")", "", default_lang)) {
                    i++;
                }
            }
            kb.getVocabulary().getConceptTypeHierarchy().addEdge(uri, top_id);
        }
    }

    /**
     * Same scheme for relation types: a new type gets the prefixed local name, numbered retries, a
     * top-by-top binary signature and link_id as parent.
     */
    protected void declareRelationType(Resource resource) throws Exception {
        String prefix = prefixMapping.getNsURIPrefix(
                resource.getNameSpace());
        if (prefix == null) {
            prefix = "";
        } else {
            prefix += ":";
        }

        String uri = resource.getURI();
        if (uri == null) {
            throw new Exception("Anonymous resource (id:" + resource.getId() + ") cannot be declared");
        }

        if (!kb.getVocabulary().relationTypeIdExist(
                uri)) {
            String label = prefix + resource.getLocalName();
            if (!kb.getVocabulary().addRelationType(uri, label, "", default_lang)) {
                int i = 1;
                while (!kb.getVocabulary().addRelationType(uri, label + "(" + i + ")", "", default_lang)) {
                    i++;
                }
            }
            List<String[]> sign = new ArrayList<String[]>();
            sign.add(new String[]{top_id});
            sign.add(new String[]{top_id});
            kb.getVocabulary().setConjunctiveSignature(uri, sign);
            kb.getVocabulary().getRelationTypeHierarchy().addEdge(uri, link_id);

        }
        // The arity is checked on every call, including for types that already existed. A value
        // other than 2 is only printed.
        int arity = kb.getVocabulary().getArity(uri);
        if (arity != 2) {
            System.out.println("arity of " + uri + "=" + arity);
        }
    }


    public String getNsURIPrefix(String uri) {
        return prefixMapping.getNsURIPrefix(uri);
    }

    public String getNsPrefixURI(String prefix) {
        return prefixMapping.getNsPrefixURI(prefix);
    }

    public Vocabulary getVocabulary() {
        return kb.getVocabulary();
    }

    public void setConceptTypeKindOf(String child, String parent) {
        kb.getVocabulary().getConceptTypeHierarchy().addEdge(child, parent);
    }

    public void setRelationTypeKindOf(String child, String parent) {
        kb.getVocabulary().getRelationTypeHierarchy().addEdge(child, parent);
    }

    /**
     * Gives the lexical form for literals and Jena's toString for other nodes, with newlines
     * removed.
     */
    public String labelOf(RDFNode rdfNode) {
        String s;
        if (rdfNode.isLiteral()) {
            s = rdfNode.asNode().getLiteralLexicalForm();
        } else {
            s = rdfNode.toString();
        }
        if (s.indexOf("\n") > -1) {
            s = s.replaceAll("\n", "");
        }
        return s;
    }

    /**
     * The literal language tag is trimmed. A missing or blank tag, and any non-literal node, gives
     * default_lang.
     */
    public String languageOf(RDFNode rdfNode) {
        String label = null;
        if (rdfNode.isLiteral()) {
            label = rdfNode.asNode().getLiteralLanguage();
        }
        return (label == null || label.trim().length() == 0 ? default_lang : label.trim());
    }
}
