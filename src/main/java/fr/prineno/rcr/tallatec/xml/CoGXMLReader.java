/*
 * Reads CoGXML documents with dom4j and turns them into the editor's CGObject model. That model is
 * either a vocabulary, made of concept, relation and nesting type hierarchies with markers and
 * modules, or a graph set of facts, negative constraints, rules, prototypes, patterns or
 * individual graphs. One shared reader keeps the last loaded document in doc, and each load
 * replaces it, after an XSLT pass when the input is OWL. The builder methods then read that
 * document, except createNewGraphSet, which makes an empty set. Graph builders need a vocabulary
 * first, hand each graph element to readGraph, link nested graphs to the graphs they name, build a
 * hierarchy and give its roots their coreference classes. createRules uses the set that
 * createGraphSet built from the same document, so that document must stay loaded between the two
 * calls.
 */
package fr.prineno.rcr.tallatec.xml;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.AssistedSignatureProperty;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.util.Patterns;
import fr.prineno.rcr.tallatec.appli.util.Prototypics;
import fr.prineno.rcr.tallatec.model.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.DimensionProperty;
import fr.prineno.rcr.tallatec.model.FrontierConnection;
import fr.prineno.rcr.tallatec.model.FrontierProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TranslationProperty;
import fr.prineno.rcr.tallatec.model.TypeListProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;

public class CoGXMLReader
{

    /**
     * Document DOM4J associé à un fichier CoGXML
     */
    protected Document doc = null;

    protected Hashtable rules = new Hashtable();

    protected boolean isVocabulary = false;

    protected boolean isGraphSet = false;

    /**
     * getFileFilter returns this same filter object on every call.
     */
    protected CoGXMLFileFilter cogxmlFilter = new CoGXMLFileFilter();

    private static CoGXMLReader _instance = null;

    /**
     * The reader is created on the first call and returned on every later call. All callers
     * therefore share one reader and one loaded document, so a load made by one caller replaces
     * the document that another caller's builder will read.
     */
    public static CoGXMLReader instance()
    {
        if (_instance == null) 
            _instance = new CoGXMLReader();
        return _instance;
    }

    /**
     * Outside this package and its subclasses, the constructor cannot be reached, so instance() is
     * the way to get a reader.
     */
    protected CoGXMLReader()
    {
    }

    public String getFileExtension()
    {
        // The extension is returned without a leading dot.
        return "cogxml";
    }

    /**
     * @return the cogxmlFilter
     */
    public FileFilter getFileFilter()
    {
        return cogxmlFilter;
    }

    public boolean isLoaded()
    {
        // doc is cleared at the start of each stream, URL or file load, so this returns false
        // after a load that threw, not true for the document that was loaded before it.
        if (doc != null) return true;
        else
            return false;
    }

    /**
     * Charge le fichier CoGXML à partir d'un inputstream
     * 
     * @param in
     *            flux d'entrée
     * @throws Exception
     *             exception
     */
    public void load(InputStream in) throws Exception
    {
        // Clearing doc first means that if reader.read throws, the reader holds no document at all
        // rather than the stale previous one.
        doc = null;

        // creates a SAXReader to read in the xml document
        SAXReader reader = SAXReader.createDefault();
        // pas de résolution des entités externes
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Together with the general-entity switch above, these features stop parameter entities
        // and the external DTD from being fetched. The parse reads only the given stream, and any
        // definitions an input expects from its DTD are absent.
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // On success doc holds the whole parsed tree, and every create method walks that tree from
        // its root element.
        doc = reader.read(in);
    }

    /**
     * Takes a document already read as the loaded CoGXML document.
     */
    public void load(Document document)
    {
        // The document is accepted as given, with no parser settings applied. Passing null leaves
        // the reader unloaded, as isLoaded then shows.
        doc = document;
    }

    /**
     * Charge le fichier CoGXML à partir d'une URL
     * 
     * @param url
     *            l'url
     * @throws Exception
     *             exception
     */
    public void load(URL url) throws Exception
    {
        // Cleared for the same reason as in the stream loader: a failed read must not leave the
        // previous document in place.
        doc = null;

        // creates a SAXReader to read in the xml document
        SAXReader reader = SAXReader.createDefault();
        // pas de résolution des entités externes
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Given a URL, dom4j opens and reads the resource itself, under the same entity and DTD
        // restrictions as the stream loader.
        doc = reader.read(url);
    }

    /**
     * Charge un document CoGXML à partir du système de fichiers
     * 
     * @param file
     *            le fichier
     * @throws Exception
     *             exception
     */
    public void load(File file) throws Exception
    {
        // Cleared first so that a file that fails to parse leaves the reader with no document.
        doc = null;

        // creates a SAXReader to read in the xml document
        SAXReader reader = SAXReader.createDefault();
        // pas de résolution des entités externes
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The file is parsed directly by dom4j, and the parsed tree becomes the document the
        // builders read.
        doc = reader.read(file);
    }

    /**
     * Charge un document OWL à partir d'une URL et le transforme en cogxml
     * 
     * @param url
     *            l'url
     * @throws Exception
     *             exception
     */
    public void loadOWLOntology(URL url) throws Exception
    {
        // The OWL source is first parsed like any XML file, then rewritten in place by the
        // ontology stylesheet. Afterwards doc holds CoGXML that createVocabulary can read. If the
        // load throws, no transform takes place.
        load(url);
        transform("resources/owlsg2cgxml_no_dtd.xsl");
    }

    /**
     * Charge un document OWL à partir du systèmes de fichiers et le
     * transforme en CoGXML
     * 
     * @param file
     *            le fichier
     * @throws Exception
     *             exception
     */
    public void loadOWLOntology(File file) throws Exception
    {
        load(file);
        // Same two steps as the URL variant, reading from the file system instead.
        transform("resources/owlsg2cgxml_no_dtd.xsl");
    }

    /**
     * Charge un document OWL à partir d'une URL et le transforme en CoGXML-KB
     * 
     * @param url
     *            l'url
     * @throws Exception
     *             exception
     */
    public void loadOWLKB(URL url) throws Exception
    {
        load(url);
        // The KB stylesheet differs from the ontology one, so the resulting document is meant for
        // the graph-set builders rather than only for the vocabulary.
        transform("resources/owlsg2cgxmlKB.xsl");
    }

    /**
     * Charge un document OWL à partir du système de fichiers et le transforme
     * en CoGXML-KB
     * 
     * @param file
     *            le fichier
     * @throws Exception
     *             exception
     */
    public void loadOWLKB(File file) throws Exception
    {
        load(file);
        // The file variant of the KB conversion: parse, then replace doc with the transformed
        // tree.
        transform("resources/owlsg2cgxmlKB.xsl");
    }

    /**
     * Applique une transformation XSLT sur {@link #doc}
     * 
     * @param xsl_filename
     *            nom de la feuille de transformation xsl
     * @throws Exception
     *             Exception
     */
    protected void transform(String xsl_filename) throws Exception
    {
        // With no document loaded, a transform does nothing and raises no error.
        if (doc == null) return;
        TallaTecEditor.class.getResource(xsl_filename);
        // A name without a leading slash is resolved relative to TallaTecEditor's package, so the
        // resources folder sits beside that class.
        InputStream xsl_is = TallaTecEditor.class.getResourceAsStream(xsl_filename);
        // The printed value is null when the stylesheet resource could not be found next to the
        // editor class.
        System.out.println(xsl_filename + ": " + xsl_is);
        Transformer transformer;
        try
        {
            // The stylesheet is compiled completely from the stream here, so the stream can be
            // closed in finally straight after, whether compilation succeeded or threw.
            transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl_is));
        }
        finally
        {
            if (xsl_is != null) xsl_is.close();
        }
        // The current dom4j tree is fed to the transformer without being serialised, and the
        // output is collected into a fresh dom4j Document.
        DocumentSource source = new DocumentSource(doc);
        DocumentResult result = new DocumentResult();
        transformer.transform(source, result);
        // The transformed tree replaces doc, so the original document is no longer reachable
        // through the reader.
        doc = result.getDocument();
    }

    /**
     * Turns one graph element into a graph CGObject. Concepts, relations and edges are read in
     * three separate passes, so their order in the XML does not matter. Types are resolved against
     * the vocabulary's hierarchies and markers against its MARKERS, then against graphSet's
     * LOCALE_MARKERS when a graph set is given. Coreference classes are recorded into corefClass
     * under the graph id for the caller to place on hierarchy roots. Nested graphs are left as
     * id-only stubs that the caller links later. Missing required ids and unresolved edge ends
     * throw, while unknown types only print a message and fall back to untyped.
     */
    protected CGObject readGraph(Element element, CGObject vocabulary, CGObject graphSet, Hashtable corefClass)
            throws Exception
    {
        // concepts and relations map element ids to objects, nestings maps a concept id to the
        // Vector of its nested graph stubs, and edges collects the relation-to-concept
        // connections. All four end up inside the graph's GRAPH_PROPERTY.
        Hashtable concepts = new Hashtable();
        Hashtable relations = new Hashtable();
        Hashtable nestings = new Hashtable();
        Vector edges = new Vector();
        CGObject cog = new CGObject();

        Attribute attr_idg = element.attribute("id");
        // The graph id is mandatory, because it becomes the graph's ID, its display text, its
        // label fallback and the key under which coreference classes are stored.
        if (attr_idg == null) throw new Exception("id attribute is required in graph definition");
        cog.addProperty(new StringProperty("ID", attr_idg.getStringValue(), null));
        cog.addProperty(new NatureProperty(7));
        Attribute attr_nature = element.attribute("nature");
        if (attr_nature != null) cog.addProperty(new StringProperty("graph_type", attr_nature.getStringValue(),
                "nature of the graph"));
        Attribute attr_set = element.attribute("set");
        if (attr_set != null) cog.addProperty(new StringProperty("set", attr_set.getStringValue(), "graph family"));

        // The display text is always the id, while LABEL uses the label attribute when present and
        // falls back to the id.
        cog.addProperty(new StringProperty("DISPLAY_TEXT", attr_idg.getStringValue(), "displayed text"));
        Attribute attr_glabel = element.attribute("label");
        if (attr_glabel != null) cog.addProperty(new StringProperty("LABEL", attr_glabel
                .getStringValue(), "graph label"));
        else
            cog.addProperty(new StringProperty("LABEL", attr_idg.getStringValue(), "graph label"));

        // / CONCEPTS ////////////
        // //////////////////////////
        int nb_concept = 0;
        // elementIterator("concept") yields only direct concept children, in document order.
        // Relations and edges are read later by their own iterators.
        Iterator conceptIt = element.elementIterator("concept");
        while (conceptIt.hasNext())
        {
            nb_concept++;
            Element elem_concept = (Element) conceptIt.next();

            Attribute attr_id = elem_concept.attribute("id");
            if (attr_id == null) throw new Exception("id attribute is required in concept definition");
            CGObject concept = new CGObject();
            concept.addProperty(new NatureProperty(1));
            Attribute attr_idType = elem_concept.attribute("idType");
            Attribute attr_idLabel = elem_concept.attribute("labelType");

            // The vocabulary must hold a CONCEPT_TYPE_HIERARCHY, since the lookups below call hp
            // without a null check.
            HierarchyProperty hp = (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
            // gestion du type du concept
            // ///////////////////////////
            CGObject ct = null;
            // Precedence rule: idType wins; labelType is used only when idType is absent; and
            // <type> children are read only when both attributes are absent. For example, with
            // idType="t9" and labelType="Cat", only t9 is looked up, and an unknown t9 gives an
            // untyped concept even if Cat exists.
            if (attr_idType != null)
            {
                // le type est identifié par l'id
                // ///////////////////////////////
                ct = hp.searchById(attr_idType.getStringValue());
                if (ct == null)
                {
                    // le type n'est pas dans la hiérarchie des types
                    // ////////////////////////////////////////////
                    System.out.println("unknown concept type id " + attr_idType.getStringValue());
                    concept.addProperty(new TypeProperty(2, "type")); // Untyped concept type
                }
                // le type est dans la hiérarchie
                // ////////////////////////////////
                else
                    concept.addProperty(new TypeProperty(ct, "type"));
            }
            // le type n'est pas identifié par l'id
            // gestion des types multiples
            else if (attr_idLabel == null)
            {
                // A concept may list several types as child elements, and all of them that resolve
                // are gathered into a single type property.
                ArrayList<CGObject> typePropList = new ArrayList<CGObject>();
                Iterator typesIt = elem_concept.elementIterator("type");
                while (typesIt.hasNext())
                {
                    Element elem_type = (Element) typesIt.next();
                    Attribute attr_type_id = elem_type.attribute("id");
                    Attribute attr_type_label = elem_type.attribute("label");
                    // Within each <type> child, id is tried and label is used only if id is
                    // absent. An id that fails is not retried by label, and an unresolved child is
                    // skipped after a message.
                    if (attr_type_id != null)
                    {
                        ct = hp.searchById(attr_type_id.getStringValue());
                        if (ct == null)
                        {
                            System.out.println("unknown concept type id " + attr_type_id.getStringValue());
                        }
                        else
                            typePropList.add(ct);
                    }
                    else if (attr_type_label != null)
                    {
                        ct = hp.searchByLabel(attr_type_label.getStringValue());
                        if (ct == null)
                        {
                            System.out.println("unknown concept type label " + attr_type_label.getStringValue());
                        }
                        else
                            typePropList.add(ct);
                    }
                }
                // For example, three <type> children of which two resolve give one TypeProperty
                // holding those two types in document order. If none resolves, the concept is
                // untyped.
                if (typePropList.size() > 0) concept.addProperty(new TypeProperty(typePropList, "type"));
                else
                {
                    System.out.println("untyped concept " + attr_id.getStringValue());
                    concept.addProperty(new TypeProperty(2, "type")); // Untyped concept type
                }
            }
            else
            {
                // Reached only when labelType is set and idType is not. The label must match a
                // type label exactly as the hierarchy stores it.
                ct = hp.searchByLabel(attr_idLabel.getStringValue());
                if (ct == null)
                {
                    System.out.println("unknown concept type label " + attr_idLabel.getStringValue());
                    concept.addProperty(new TypeProperty(2, "type")); // Untyped concept type
                }
                else
                    concept.addProperty(new TypeProperty(ct, "type"));
            }

            // coréférence
            // ////////////
            Attribute attr_coref = elem_concept.attribute("coreferenceClass");
            // Coreference is recorded here but applied by the caller. corefClass maps a graph id
            // to a table from concept id to class name. For example, concept c1 in graph g1 with
            // coreferenceClass="k" adds g1 -> {c1 -> k}.
            if (attr_coref != null)
            {
                // The table is keyed by the graph's id attribute, so two graph elements with the
                // same id write into one table, and a repeated concept id keeps the last class.
                Hashtable h = (Hashtable) corefClass.get(attr_idg.getStringValue());
                if (h == null)
                {
                    h = new Hashtable();
                    corefClass.put(attr_idg.getStringValue(), h);
                }
                h.put(attr_id.getStringValue(), attr_coref.getStringValue());
            }

            // individu et/ou marqueur
            // /////////////////////////
            Attribute attr_referent = elem_concept.attribute("referent");
            Attribute attr_idMarker = elem_concept.attribute("idMarker");
            Attribute attr_labelMarker = elem_concept.attribute("labelMarker");

            String ref = null;
            String strRef = null;

            // With no referent attribute the concept is generic. Any other value is kept as the
            // referent string unless a marker is found below.
            if (attr_referent == null) ref = "generic";
            else
                ref = attr_referent.getStringValue();

            boolean m_found = false;
            // The vocabulary is expected to hold MARKERS, which createVocabulary always adds, even
            // when empty.
            MarkerProperty mp = (MarkerProperty) vocabulary.getProperty("MARKERS");

            // recherche dans les marqueurs globaux
            // //////////////////////////////
            if (attr_idMarker != null)
            {

                // Global markers are searched by id first. A hit makes the concept individual and
                // shows the marker label unchanged.
                CGObject marker = mp.searchById(attr_idMarker.getStringValue());

                // le marqueur EST dans la hiérarchie des marqueurs
                // /////////////////////////////////////////////////
                if (marker != null)
                {
                    ref = "individual";
                    strRef = (String) marker.getPropertyValue("LABEL");
                    concept.addProperty(new ReferentProperty(marker));
                    m_found = true;
                }
            }
            // The label is tried only when the id was absent or not found. A hit by label shows
            // the label with a % prefix, so labelMarker="Paul" gives strRef "%Paul" while the same
            // marker found by id gives "Paul".
            if (m_found == false && attr_labelMarker != null)
            {
                CGObject marker = mp.searchByLabel(attr_labelMarker.getStringValue());

                // le marqueur EST dans la hiérarchie des marqueurs
                // /////////////////////////////////////////////////
                if (marker != null)
                {
                    ref = "individual";
                    strRef = "%" + marker.getPropertyValue("LABEL");
                    concept.addProperty(new ReferentProperty(marker));
                    m_found = true;
                }
            }
            // recherche dans les marqueurs locaux
            // //////////////////////////////
            if (m_found == false && graphSet != null)
            {
                MarkerProperty locale_mp = (MarkerProperty) graphSet
                        .getProperty("LOCALE_MARKERS");
                if (locale_mp != null)
                {
                    // The local search repeats the global order (id, then label with the % prefix)
                    // against the graph set's own marker tables.
                    if (attr_idMarker != null)
                    {

                        CGObject marker = locale_mp.searchById(attr_idMarker.getStringValue());

                        // le marqueur EST dans la hiérarchie des marqueurs
                        // /////////////////////////////////////////////////
                        if (marker != null)
                        {
                            ref = "individual";
                            strRef = (String) marker.getPropertyValue("LABEL");
                            concept.addProperty(new ReferentProperty(marker));
                            m_found = true;
                        }
                    }
                    if (m_found == false && attr_labelMarker != null)
                    {
                        CGObject marker = locale_mp.searchByLabel(attr_labelMarker.getStringValue());

                        // le marqueur EST dans la hiérarchie des marqueurs
                        // /////////////////////////////////////////////////
                        if (marker != null)
                        {
                            ref = "individual";
                            strRef = "%" + marker.getPropertyValue("LABEL");
                            concept.addProperty(new ReferentProperty(marker));
                            m_found = true;
                        }
                    }
                }
            }

            // Without a marker the referent is the plain string: "generic" or the referent
            // attribute value.
            if (m_found == false)
            {
                concept.addProperty(new ReferentProperty(ref));
            }

            // création tallatec du concept
            // ///////////////////////////

            String strType = null;
            if (concept.getProperty("type") == null) strType = "Untyped";
            else
                strType = ((TypeProperty) concept.getProperty("type")).toString();
            // The display text is the type text, " : ", then the referent. A generic concept shows
            // "*". An unresolved referent="x" shows "x". A marker shows its label, with "%" when
            // it was found by label. For example, a generic concept of a type printed as T
            // displays "T : *".
            if (ref.equals("generic")) strRef = "*";
            else if (strRef == null) strRef = ref;
            concept.addProperty(new StringProperty("DISPLAY_TEXT", strType + " : " + strRef, null));
            concept.addProperty(new StringProperty("ID", attr_id.getStringValue(), null));
            Attribute attr_x = elem_concept.attribute("x");
            Attribute attr_y = elem_concept.attribute("y");
            // A position is stored only when both x and y are present. A lone x or y is ignored.
            if ((attr_x != null) && (attr_y != null))
            {
                concept.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
            }
            
            // The concept is registered before its nestings are read, so that nestings can be
            // keyed by the same concept id.
            concepts.put(concept.getId(), concept);

            // nesting
            // //////////
            Iterator nestIt = elem_concept.elementIterator("nesting");
            // Each nesting needs nestGraph, the id of another graph in the document. The stub
            // built here carries only that id, a nesting type and a display text, and the
            // graph-set builders later give it the named graph's content.
            while (nestIt.hasNext())
            {
                Element elem_nest = (Element) nestIt.next();
                Attribute attr_nestGraph = elem_nest.attribute("nestGraph");
                if (attr_nestGraph == null) throw new Exception(
                        "graph id attribute is required in nested graph definition");
                Attribute attr_idNGType = elem_nest.attribute("idType");
                CGObject nestedGraph = new CGObject();
                nestedGraph.addProperty(new NatureProperty(5));
                nestedGraph.addProperty(new StringProperty("ID", attr_nestGraph.getStringValue(), null));

                HierarchyProperty hp2 = (HierarchyProperty) vocabulary
                        .getProperty("NESTING_TYPE_HIERARCHY");
                CGObject nt = null;
                // Nesting types are resolved by idType only, with no label fallback. A missing or
                // unknown idType both end in the untyped nesting branch.
                if (attr_idNGType != null) nt = hp2.searchById(attr_idNGType.getStringValue());
                if (nt != null)
                {
                    nestedGraph.addProperty(new TypeProperty(nt, "type"));
                    nestedGraph.addProperty(new StringProperty("DISPLAY_TEXT",
                            (String) nt.getPropertyValue("LABEL"), null));
                }
                else
                {
                    nestedGraph.addProperty(new TypeProperty(6, "type")); // Untyped nesting type
                    nestedGraph.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", null));
                }
                // One concept can have several nested graphs, kept in a per-concept Vector in
                // document order.
                Vector ngs = (Vector) nestings.get(concept.getId());
                if (ngs == null)
                {
                    ngs = new Vector();
                    nestings.put(concept.getId(), ngs);
                }
                ngs.addElement(nestedGraph);
            }
        }
        // //// RELATIONS ///////////////
        // //////////////////////////////

        int nb_relation = 0;
        // Relations are read after all concepts, so an edge's relation end can be found whatever
        // the element order.
        Iterator relationIt = element.elementIterator("relation");
        while (relationIt.hasNext())
        {
            nb_relation++;
            Element elem_rel = (Element) relationIt.next();
            Attribute attr_id = elem_rel.attribute("id");
            if (attr_id == null) throw new Exception("id attribute is required in relation definition");
            Attribute attr_idType = elem_rel.attribute("idType");
            Attribute attr_idLabel = elem_rel.attribute("labelType");
            CGObject relation = new CGObject();
            relation.addProperty(new StringProperty("ID", attr_id.getStringValue(), null));
            relation.addProperty(new NatureProperty(3));
            HierarchyProperty hp = (HierarchyProperty) vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
            CGObject rt = null;

            // Same precedence as concept types: idType, then labelType, else untyped. There is no
            // multiple-type form for relations.
            if (attr_idType != null)
            {
                rt = hp.searchById(attr_idType.getStringValue());
                if (rt == null)
                {
                    System.out.println("Untyped relation type id " + attr_idType.getStringValue());
                    relation.addProperty(new TypeProperty(4, "type")); // Untyped relation type
                }
                else
                {
                    relation.addProperty(new TypeProperty(rt, "type"));
                }
            }
            else if (attr_idLabel != null)
            {
                rt = hp.searchByLabel(attr_idLabel.getStringValue());
                if (rt == null)
                {
                    System.out.println("unknown relation type label " + attr_idLabel.getStringValue());
                    relation.addProperty(new TypeProperty(4, "type")); // Untyped relation type
                }
                else
                {
                    relation.addProperty(new TypeProperty(rt, "type"));
                }
            }
            else
            {
                System.out.println("untyped relation " + attr_id.getStringValue());
                relation.addProperty(new TypeProperty(4, "type")); // Untyped relation type
            }

            // rt is still null when the idType or label lookup failed, so those relations also
            // display "Untyped relation" rather than the unknown id.
            if (rt != null)
                relation.addProperty(new StringProperty("DISPLAY_TEXT", (String) rt
                        .getPropertyValue("LABEL"), null));
            else
                relation.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped relation", null));
            Attribute attr_x = elem_rel.attribute("x");
            Attribute attr_y = elem_rel.attribute("y");
            // As for concepts, a relation gets a position only when both coordinates are given.
            if ((attr_x != null) && (attr_y != null))
            {
                relation.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
            }
            // Relations are keyed by their own ids in a separate table, so a relation may share an
            // id with a concept without clashing in the lookups below.
            relations.put(relation.getId(), relation);
        }

        // ///// ARETES ///////////////
        // //////////////////////////////

        int nb_edges = 0;
        // Edges come last because they resolve both ends against the concept and relation tables
        // built above.
        Iterator edgeIt = element.elementIterator("edge");
        while (edgeIt.hasNext())
        {
            nb_edges++;
            Element element_edge = (Element) edgeIt.next();
            Attribute attr_cid = element_edge.attribute("cid");
            Attribute attr_rid = element_edge.attribute("rid");
            Attribute attr_label = element_edge.attribute("label");
            // All three attributes are mandatory. A missing one aborts the whole graph, not just
            // the edge.
            if (attr_cid == null || attr_rid == null || attr_label == null) throw new Exception(
                    "'cid','rid' and 'label' attributes are required in edge definition");

            // cid is looked up only among concepts and rid only among relations. The offending ids
            // are printed before the exception so that the faulty edge can be identified.
            CGObject c1 = (CGObject) concepts.get(attr_cid.getStringValue());
            CGObject r1 = (CGObject) relations.get(attr_rid.getStringValue());
            if (c1 == null || r1 == null)
            {
                if (c1 == null) System.out.println("c1=" + attr_cid.getStringValue());
                if (r1 == null) System.out.println("r1=" + attr_rid.getStringValue());
                throw new Exception("concept and/or relation identifier unresolved in edge definition");
            }

            // The connection runs from the relation to the concept. The edge label, the argument
            // position, is stored both as NUMORDER and as the displayed text.
            CGObjectConnection cnx = new CGObjectConnection(r1, c1);
            cnx.addProperty(new StringProperty("NUMORDER", attr_label.getStringValue(),
                    "num order"));
            cnx.addProperty(new StringProperty("DISPLAY_TEXT", attr_label.getStringValue(), "displayed text"));
            cnx.addProperty(new NatureProperty(12));
            edges.addElement(cnx);
        }

        // //////////////////
        // creation du graphe
        //
        SGGraphProperty gp = new SGGraphProperty("GRAPH_PROPERTY", concepts, relations, nestings, edges);

        // Everything read above is handed over in one GRAPH_PROPERTY, which the graph-set builders
        // later share with nested graph stubs.
        cog.addProperty(gp);

        return cog;
    }

    /**
     * Extrait les règles du document xml noyau (doc). Les règles sont rangées
     * dans la hierarchie des graphes (GRAPH_HIERARCHY). Elles sont également
     * listées dans la propriété RULE_HIERARCHY créée par cette méthode.
     * 
     * @param voc
     *            le vocabulaire
     * @param graphSet
     *            l'ensemble de graphe
     * @throws Exception
     *             exception
     */
    public void createRules(CGObject voc, CGObject graphSet) throws Exception
    {
        // Both arguments must come from earlier calls. The graphs are looked up by id in
        // graphSet's GRAPH_HIERARCHY, which createGraphSet fills from the same document, including
        // the hypothesis and conclusion graphs of every rule.
        if (voc == null) throw new Exception("A vocabulary must previously be loaded");
        if (graphSet == null) throw new Exception("Graphs must previously be loaded");

        // récupère la hiérarchie de graphes
        HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
        // récupère la racine du document
        Element root = doc.getRootElement();
        // Each rule element becomes one rule vertex. The branches built for all rules are gathered
        // in vprops and fused into RULE_HIERARCHY after the loop.
        int nb_rules = 0;
        Vector vprops = new Vector();
        Iterator ruleIt = root.elementIterator("rule");

        // pour toutes les régles du document xml
        // /////////////////////////////////////
        while (ruleIt.hasNext())
        {
            nb_rules++;
            Element element = (Element) ruleIt.next();
            // crée le sommet de la règle
            // /////////////////////////////////////
            CGObject rule = new CGObject();
            Attribute attr_idg = element.attribute("id");
            if (attr_idg == null) throw new Exception("id attribute is required in rule definition");
            // The rule id is mandatory and serves as the rule's ID and as its label fallback.
            rule.addProperty(new StringProperty("ID", attr_idg.getStringValue(), null));
            rule.addProperty(new NatureProperty(8));

            // récupère les hypotheses et conclusions
            // //////////////////////////////
            Element hypt = element.element("hypt");
            Element conc = element.element("conc");
            if (hypt == null) throw new Exception("hypothesis missing in rule definition");
            // hypt and conc are each required to hold a graph element, and the checks below throw
            // when either is missing.
            if (conc == null) throw new Exception("conclusion missing in rule definition");

            // récupère les références vers les graphes
            // /////////////////////////////////////////
            Element ghypt = hypt.element("graph");
            Element gconc = conc.element("graph");
            if (ghypt == null) throw new Exception("graph missing in hypothesis definition");
            if (gconc == null) throw new Exception("graph missing in conclusion definition");
            Attribute attr_idhypt = ghypt.attribute("id");
            // The ids are read without a check. They must name graphs already present in the
            // hierarchy, or the lookups below return nothing usable.
            Attribute attr_idconc = gconc.attribute("id");
            Attribute attr_labelhypt = ghypt.attribute("label");
            // The rule label is taken from the hypothesis graph's label, not from the rule element
            // or the conclusion.
            if (attr_labelhypt != null) rule.addProperty(new StringProperty("LABEL", attr_labelhypt
                    .getStringValue(), "Label"));
            else
                rule.addProperty(new StringProperty("LABEL", attr_idg.getStringValue(), "Label"));

            String set = ghypt.attributeValue("set");
            // A missing or empty set attribute on the hypothesis graph puts the rule into
            // "default_set".
            if (set == null || set.length() < 1) set = "default_set";
            rule.addProperty(new StringProperty("set", set, "graph family"));

            // récupère les graphes dans la hiérarchie
            // /////////////////////////////////////////
            CGObject graph_hypt = (CGObject) hprop.searchById(attr_idhypt.getStringValue());
            // These lookups find the graph objects that createGraphSet created from the hypt and
            // conc elements of this same rule.
            CGObject graph_conc = (CGObject) hprop.searchById(attr_idconc.getStringValue());

            // récupère les points de connections
            // ///////////////////////////////////
            Element conPts = element.element("conPts");
            Hashtable idHypByIdConc = new Hashtable();
            // conPts is read without a null check, so every rule element needs one, even with no
            // couples in it.
            Iterator couplesIt = conPts.elementIterator("couple");
            while (couplesIt.hasNext())
            {
                Element coupleElement = (Element) couplesIt.next();
                Attribute attr_idC1 = coupleElement.attribute("idC1");
                Attribute attr_idC2 = coupleElement.attribute("idC2");
                // The map is keyed by the conclusion concept and points to the hypothesis concept.
                // For example, couple idC1="h3" idC2="c1" stores c1 -> h3, so c1 is later joined
                // to h3.
                idHypByIdConc.put(attr_idC2.getStringValue(), attr_idC1.getStringValue());
            }

            // crée les connections entre hypothèse et conclusion
            // ///////////////////////////////////////////////////
            FrontierConnection pcon = new FrontierConnection();

            // récupère les propriétés des graphes
            // et les propriétés de coreference
            // ////////////////////////////////////
            SGGraphProperty hypothesis_prop = (SGGraphProperty) graph_hypt
                    .getProperty("GRAPH_PROPERTY");
            SGGraphProperty conclusion_prop = (SGGraphProperty) graph_conc
                    .getProperty("GRAPH_PROPERTY");

            // The rule's graph is the fusion of the hypothesis and conclusion graph properties,
            // with the two coreference properties fused the same way below.
            SGGraphProperty bicolor_prop = (SGGraphProperty) hypothesis_prop.fusion(conclusion_prop);
            CorefProperty coref_hprop = (CorefProperty) graph_hypt.getProperty("COREF");
            CorefProperty coref_cprop = (CorefProperty) graph_conc.getProperty("COREF");
            // COREF is read from both graphs without a check. createGraphSet sets it only on
            // hierarchy roots, so both graphs must be roots there.
            CorefProperty bicolor_coref_prop = (CorefProperty) coref_hprop.fusion(coref_cprop);
            FrontierProperty bicolor_frontier_prop = new FrontierProperty("FRONTIER");

            // création des connections
            Vector edges = new Vector();

            // Only conclusion concepts named in a couple, whose paired hypothesis concept exists,
            // get a frontier connection from the hypothesis concept to the conclusion concept.
            // Others get none.
            Iterator it = conclusion_prop.getConceptIterator();
            while (it.hasNext())
            {
                CGObject concept = (CGObject) it.next();
                String id_concept = concept.getId();
                String id_conceptHyp = (String) idHypByIdConc.get(id_concept);
                BooleanProperty prop = new BooleanProperty("CONCLUSION", true, null);
                if (id_conceptHyp != null)
                {
                    CGObject conceptFromHyp = hypothesis_prop.searchConceptById(id_conceptHyp);
                    if (conceptFromHyp != null)
                    {
                        CGObjectConnection cnx = pcon.createCGObjectConnection(conceptFromHyp, concept);
                        edges.add(cnx);
                    }
                }
            }

            // The frontier receives an empty table and the new connections, and both frontier and
            // fused graph are run before being attached to the rule.
            bicolor_frontier_prop.update(new Hashtable(), edges);
            bicolor_frontier_prop.run();
            bicolor_prop.run();
            // ajout des propriétés aux graphes de base
            // /////////////////////////
            rule.addProperty(bicolor_prop);
            // The rule vertex now carries three properties: the fused graph, the fused
            // coreferences and the frontier.
            rule.addProperty(bicolor_coref_prop);
            rule.addProperty(bicolor_frontier_prop);

            // création de l'arbre pour le graphe hypothèse
            // //////////////////////////////////////////////
            HierarchyProperty hprop_rule = hprop.detachBranch(graph_hypt, "TMP");
            // The branches rooted at the hypothesis and at the conclusion are taken out of hprop
            // under the name TMP. The rule's own tree is built from the hypothesis branch.
            HierarchyProperty hprop_conc = hprop.detachBranch(graph_conc, "TMP");
            
            // On marque les éléments de la conclusion
            // ////////////////////////////////
            Iterator hypt_iterator = hprop_conc.getDepthFirstIterator();
            // Every graph reached depth first in the conclusion branch is walked, and each of its
            // concepts, nested graphs and relations is marked CONCLUSION true. This is how
            // conclusion elements are told apart after fusion.
            while (hypt_iterator.hasNext())
            {
                CGObject agraph = (CGObject) hypt_iterator.next();
                SGGraphProperty gprop = (SGGraphProperty) agraph
                        .getProperty("GRAPH_PROPERTY");
                Iterator c_iterator = gprop.getConceptIterator();
                while (c_iterator.hasNext())
                {
                    CGObject c = (CGObject) c_iterator.next();
                    c.addProperty(new BooleanProperty("CONCLUSION", true, null));
                    Iterator n_iterator = gprop.getNestedGraphIterator(c);
                    while (n_iterator.hasNext())
                    {
                        CGObject n = (CGObject) n_iterator.next();
                        n.addProperty(new BooleanProperty("CONCLUSION", true, null));
                    }
                }
                Iterator r_iterator = gprop.getRelationIterator();
                while (r_iterator.hasNext())
                {
                    CGObject r = (CGObject) r_iterator.next();
                    r.addProperty(new BooleanProperty("CONCLUSION", true, null));
                }
            }

            // change la racine de l'arbre et la fixe à la rule
            // //////////////////////////////////////////////
            hprop_rule.changeVertex(rule, graph_hypt);
            // The hypothesis root of the rule branch has just been replaced by the rule vertex,
            // and the full graph hierarchy is recomputed after the detachments.
            hprop.run();

            // for debugging
            Enumeration e = hprop.getRoots().elements();
            while (e.hasMoreElements())
            {
                CGObject object = (CGObject) e.nextElement();
            }

            // ajout de l'arbre règle à la liste des propriétés
            // //////////////////////////
            vprops.addElement(hprop_rule);
        }
        // RULE_HIERARCHY starts empty and is fused with each rule branch in rule order. fusion
        // returns the combined property, so the result must be reassigned each time.
        HierarchyProperty rule_hprop = new HierarchyProperty("RULE_HIERARCHY", new Hashtable(), new Vector(), false);
        for ( int idx=0 ; idx<vprops.size() ; idx++ )
        {
            HierarchyProperty hp=(HierarchyProperty)vprops.elementAt(idx);
            rule_hprop=(HierarchyProperty)rule_hprop.fusion(hp);
        }
        rule_hprop.run();
        // The rule hierarchy is stored on the graph set passed in, so the caller sees it through
        // graphSet without any return value.
        graphSet.addProperty(rule_hprop);
    }

    /**
     * Crée un ensemble de graphe vide. Cet ensemble contient toujours un graphe
     * vide
     * 
     * @param with_locale_individuals
     *            si on crée le dictionnaire des individus
     * @return CGObject l'ensemble des graphes vide
     */
    public static CGObject createNewGraphSet(boolean with_locale_individuals)
    {
        // Static and independent of the loaded document, so it works before any load.
        CGObject graphSet = new CGObject();
        graphSet.addProperty(new NatureProperty(10));
        // Local markers are created only on request. Without them, readGraph later finds no
        // LOCALE_MARKERS and uses vocabulary markers only.
        if (with_locale_individuals) graphSet.addProperty(new MarkerProperty("LOCALE_MARKERS",
                new Hashtable(), new Hashtable()));

        // graphe vide
        // ///////////
        Hashtable h_graphs = new Hashtable();
        CGObject graph = new CGObject();
        // A VMID string gives the empty graph an id that is unique to this virtual machine. Each
        // call therefore yields a differently named empty graph.
        String idg = new VMID().toString();
        graph.addProperty(new StringProperty("ID", idg, null));
        graph.addProperty(new NatureProperty(7));
        graph.addProperty(new StringProperty("DISPLAY_TEXT", idg, "displayed text"));
        graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY", new Hashtable(), new Hashtable(),
                new Hashtable(), new Vector()));
        h_graphs.put(graph.getId(), graph);
        // The graph hierarchy holds just the empty graph and no edges, and the negative constraint
        // hierarchy is created empty, so both properties exist for code that expects them.
        HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, new Vector(),
                false);
        graphSet.addProperty(hprop);
        HierarchyProperty cprop = new HierarchyProperty("NEGATIVE_CONSTRAINTS_HIERARCHY",
                new Hashtable(), new Vector(), false);
        graphSet.addProperty(cprop);
        return graphSet;
    }

    /**
     * Crée l'ensemble de graphe spécifié dans le document chargé si un
     * vocabulaire a préalablement été chargé.
     * 
     * @param voc
     *            le vocabulaire utilisé
     * @return CGObject l'ensemble des graphes créé
     * @throws Exception
     *             exception
     */
    public CGObject createGraphSet(CGObject voc) throws Exception
    {
        // Graphs resolve their types against voc, so a vocabulary must be built first, possibly
        // from another document loaded earlier.
        if (voc == null) throw new Exception("A vocabulary must be previously loaded");
        HierarchyProperty ctprop = (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");

        Element root = doc.getRootElement();
        CGObject graphSet = new CGObject();
        graphSet.addProperty(new NatureProperty(10));

        // création des marqueurs
        // /////////////////////
        Element markersElement = root.element("conformity");
        // Markers from the root-level conformity element become this graph set's local markers.
        // Ids are kept in document order, and labels are kept in a second table.
        LinkedHashMap markers_by_id = new LinkedHashMap();
        Hashtable markers_by_label = new Hashtable();

        int nb_markers = 0;
        // Without a conformity element no LOCALE_MARKERS property is added, and concepts resolve
        // markers against the vocabulary alone.
        if (markersElement != null)
        {
            Iterator markerIt = markersElement.elementIterator("marker");

            while (markerIt.hasNext())
            {
                nb_markers++;
                Element element = (Element) markerIt.next();
                CGObject marker = new CGObject();
                Attribute attr_id = element.attribute("id");
                if (attr_id != null) marker.addProperty(new StringProperty("ID", attr_id
                        .getStringValue(), null));
                Attribute attr_label = element.attribute("label");

                // A marker needs a label, while its id is optional. A marker without an id can
                // only be reached by label.
                if (attr_label == null) throw new Exception("label attribute is required in marker definition");
                marker.addProperty(new StringProperty("LABEL", attr_label.getStringValue(), null));
                marker.addProperty(new NatureProperty(17));

                Attribute attr_idType = element.attribute("idType");
                Attribute attr_idLabel = element.attribute("labelType");
                boolean done = false;
                // The marker type is tried by idType, then by labelType. If neither resolves, the
                // marker gets no type property and is still registered.
                if (attr_idType != null)
                {
                    CGObject ct = (CGObject) ctprop.searchById(attr_idType.getStringValue());
                    if (ct != null)
                    {
                        marker.addProperty(new TypeProperty(ct, "type"));
                        done = true;
                    }
                }
                if (!done && attr_idLabel != null)
                {
                    CGObject ct = (CGObject) ctprop.searchByLabel(attr_idLabel.getStringValue());
                    if (ct != null)
                    {
                        marker.addProperty(new TypeProperty(ct, "type"));
                        done = true;
                    }
                }
                if (attr_id != null) markers_by_id.put(element.attribute("id").getStringValue(), marker);
                // A repeated label replaces the earlier marker in the label table, while the id
                // table keeps both if their ids differ.
                markers_by_label.put(element.attribute("label").getStringValue(), marker);
            }
            // Local markers must be on graphSet before any graph is read, because readGraph
            // searches them while resolving referents.
            graphSet.addProperty(new MarkerProperty("LOCALE_MARKERS", markers_by_id,
                    markers_by_label));
        }

        // création du dictionnaire des références des graphes
        // ////////////////////
        int nb_graph = 0;
        LinkedHashMap h_graphs = new LinkedHashMap();
        LinkedHashMap constraints_graphs = new LinkedHashMap(); // Liste contraintes négatives
        // One coreference table is shared by every readGraph call below: facts, constraints and
        // rule graphs all add to it.
        Hashtable corefClass = new Hashtable();

        Iterator graphIt = root.elementIterator("graph");
        while (graphIt.hasNext())
        {
            nb_graph++;
            Element element = (Element) graphIt.next();

            String type = element.attributeValue("nature");

            // Every graph element is read, whatever its nature, so errors in graphs of other
            // natures still abort the build. Only facts, meaning a missing, empty or "fact"
            // nature, and negative constraints are kept.
            CGObject graph = readGraph(element, voc, graphSet, corefClass);
            if (type == null || type.length() == 0 || type.equals("fact"))
            {
                h_graphs.put(graph.getId(), graph);
            }
            if (type != null && type.equals("negative_constraint"))
            {
                constraints_graphs.put(graph.getId(), graph);
            }

        }

        // Rule hypothesis and conclusion graphs join the fact graphs. A rule graph whose id
        // matches a graph already registered replaces that graph's value but keeps its original
        // position.
        Iterator ruleIt = root.elementIterator("rule");
        while (ruleIt.hasNext())
        {
            Element element = (Element) ruleIt.next();

            Element hypt = element.element("hypt");
            Element conc = element.element("conc");

            if (hypt == null) throw new Exception("hypothesis missing in rule definition");
            if (conc == null) throw new Exception("conclusion missing in rule definition");
            Element ghypt = hypt.element("graph");
            Element gconc = conc.element("graph");
            if (ghypt == null) throw new Exception("graph missing in hypothesis definition");
            if (gconc == null) throw new Exception("graph missing in conclusion definition");

            CGObject graph_hypt = readGraph(ghypt, voc, graphSet, corefClass);
            h_graphs.put(graph_hypt.getId(), graph_hypt);
            CGObject graph_conc = readGraph(gconc, voc, graphSet, corefClass);
            h_graphs.put(graph_conc.getId(), graph_conc);

        }

        // Nesting links can be made only now, once every graph is registered, because a nested
        // stub may name a graph that appears later in the document.
        Vector edges = new Vector();
        Iterator i = h_graphs.values().iterator();
        while (i.hasNext())
        {
            CGObject graph = (CGObject) i.next();
            SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
            // parcours des concepts et ajout des imbriquement de graphes
            Iterator it = gprop.getConceptIterator();
            while (it.hasNext())
            {
                CGObject concept = (CGObject) it.next();
                Iterator ngIterator = gprop.getNestedGraphIterator(concept);
                while (ngIterator.hasNext())
                {
                    CGObject nestedGraph = (CGObject) ngIterator.next();
                    // The named graph must be among the fact and rule graphs, otherwise the build
                    // fails.
                    CGObject graph2 = (CGObject) h_graphs.get(nestedGraph.getId());
                    if (graph2 == null) throw new Exception(
                            "Nested graph refers to an unregistered graph ID: " + nestedGraph.getId());
                    else
                    { // reprise des propriétés du graphe déjà présent
                        // The stub takes the registered graph's place under the same id. It shares
                        // that graph's content and label and is linked from the outer graph.
                        // Replacing the value of an existing key does not change the structure of
                        // the LinkedHashMap, which is why this put is allowed while the values are
                        // being iterated.
                        h_graphs.put(nestedGraph.getId(), nestedGraph);
                        nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
                        nestedGraph.addProperty(graph2.getProperty("LABEL"));
                        CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
                        edges.addElement(cnx);
                    }
                }
            }

        }

        Vector const_edges = new Vector();
        LinkedHashMap nested_constraints = new LinkedHashMap();
        i = constraints_graphs.values().iterator();
        while (i.hasNext())
        {
            CGObject graph = (CGObject) i.next();
            SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
            // parcours des concepts et ajout des imbriquement de graphes
            Iterator it = gprop.getConceptIterator();
            while (it.hasNext())
            {
                CGObject concept = (CGObject) it.next();
                Iterator ngIterator = gprop.getNestedGraphIterator(concept);
                while (ngIterator.hasNext())
                {
                    CGObject nestedGraph = (CGObject) ngIterator.next();
                    // Graphs nested in a constraint are looked up among fact and rule graphs, not
                    // among constraints.
                    CGObject graph2 = (CGObject) h_graphs.get(nestedGraph.getId());
                    if (graph2 == null) throw new Exception(
                            "Nested graph refers to an unregistered graph ID: " + nestedGraph.getId());
                    else
                    { // reprise des propriétés du graphe déjà présent
                        // These stubs have ids that are not keys of constraints_graphs, so adding
                        // them now would change the map under its own iterator. They are collected
                        // here and merged after the loop.
                        nested_constraints.put(nestedGraph.getId(), nestedGraph);
                        nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
                        nestedGraph.addProperty(graph2.getProperty("LABEL"));
                        CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
                        const_edges.addElement(cnx);
                    }
                }
            }

        }

        // Nesting links become the hierarchy's edges. The roots are therefore the graphs not
        // nested in any other graph.
        HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges, false);
        graphSet.addProperty(hprop);

        // place toutes les coréférences de classes dans
        // les graphes associés
        // ////////////////////////////////////
        hprop.run();
        // Coreferences go on the roots only. A root collects the tables of its own id and of every
        // graph id for which hprop.isPrimitiveKindOf(gid, rootId) holds, so a nested graph's
        // classes end up on its outer root.
        if (hprop.available())
        {
            Vector roots = hprop.getRoots();
            for (int rootIdx = 0; rootIdx < roots.size(); rootIdx++)
            {
                CGObject graph = (CGObject) roots.elementAt(rootIdx);
                String graph_root_id = graph.getId();
                Hashtable corefClassG = new Hashtable();
                Enumeration e = corefClass.keys();
                while (e.hasMoreElements())
                {
                    String gid = (String) e.nextElement();
                    Hashtable h = (Hashtable) corefClass.get(gid);
                    if (h != null)
                    {
                        if (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))
                        {
                            // putAll merges by concept id. If two merged graphs use the same
                            // concept id, the class kept is the one from whichever graph the
                            // Hashtable enumeration visits last.
                            corefClassG.putAll(h);
                        }
                    }
                }
                CorefProperty corefProp = new CorefProperty("COREF", corefClassG);
                graph.addProperty(corefProp);
            }
        }

        // The nested stubs join the constraint graphs here, once iteration over constraints_graphs
        // is finished.
        constraints_graphs.putAll(nested_constraints);
        HierarchyProperty cprop = new HierarchyProperty("NEGATIVE_CONSTRAINTS_HIERARCHY", constraints_graphs,
                const_edges, false);

        // ajout des coréférences aux graphes de la hiérarchie des contraintes négatives
        // ////////////////////////////////
        cprop.run();
        graphSet.addProperty(cprop);
        // Constraint roots receive coreferences by the same rule as fact roots, tested against the
        // constraint hierarchy.
        if (cprop.available())
        {
            Vector roots = cprop.getRoots();
            for (int rootIdx = 0; rootIdx < roots.size(); rootIdx++)
            {
                CGObject graph = (CGObject) roots.elementAt(rootIdx);
                String graph_root_id = graph.getId();
                Hashtable corefClassG = new Hashtable();
                Enumeration e = corefClass.keys();
                while (e.hasMoreElements())
                {
                    String gid = (String) e.nextElement();
                    Hashtable h = (Hashtable) corefClass.get(gid);
                    if (h != null)
                    {
                        if (gid.equals(graph_root_id) || cprop.isPrimitiveKindOf(gid, graph_root_id))
                        {
                            corefClassG.putAll(h);
                        }
                    }
                }
                CorefProperty corefProp = new CorefProperty("COREF", corefClassG);
                graph.addProperty(corefProp);
            }
        }
        return graphSet;
    }
    
    /**
     * Crée l'ensemble des prototypes à partir d'un fichier graphe CoGXML
     * 
     * @param voc
     *            le vocabulaire de travail
     * @return CGObject l'ensemble des prototypes à un même niveau à ajouter
     *         dans le répositoire de prototypes utilisateur
     * @throws Exception
     *             exception
     */
    public CGObject createProtoSet(CGObject voc) throws Exception
    {
        // Prototypes also resolve types against voc, so it must exist even though no markers or
        // rules are read here.
        if (voc == null) throw new Exception("A vocabulary must be previously loaded");

        Element root = doc.getRootElement();

        int nb_graph = 0;
        LinkedHashMap h_graphs = new LinkedHashMap();
        Hashtable corefClass = new Hashtable();

        Iterator graphIt = root.elementIterator("graph");
        while (graphIt.hasNext())
        {
            nb_graph++;
            Element element = (Element) graphIt.next();

            String type = element.attributeValue("nature");
            // Only graphs with nature "prototypic" are read. Every other graph element is skipped
            // without being parsed.
            if (type != null && type.equals("prototypic"))
            {
                // No graph set is given, so markers resolve only against the vocabulary.
                CGObject graph = readGraph(element, voc, null, corefClass);

                String graphId = (String) graph.getPropertyValue("ID");
                String pointerId = element.attributeValue("pointer");
                SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
                if (pointerId != null)
                {
                    // The pointer attribute must name a concept or a relation of this graph, and
                    // concepts are searched first. If a concept and a relation share the id, the
                    // concept is chosen.
                    CGObject pointer = gp.searchConceptById(pointerId);
                    boolean conceptPointer = true;
                    if (pointer == null)
                    {
                        pointer = gp.searchRelationById(pointerId);
                        conceptPointer = false; // la cible n'est pas un concept
                                                // mais une relation!
                    }
                    if (pointer != null)
                    {
                        // The pointed element is flagged, and the graph records the pointer id and
                        // pointerType. pointerType is stored even when the attribute is absent, as
                        // null.
                        pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));
                        graph.addProperty(new StringProperty("pointer", pointerId, "Prototypic pointer"));

                        String pointerType = element.attributeValue("pointerType");
                        graph.addProperty(new StringProperty("pointerType", pointerType, "Prototypic pointer"));

                        if (conceptPointer)
                        {
                            // The registry in Prototypics maps the pointer type to this graph's
                            // id, in a concept or relation list depending on what the pointer
                            // resolved to.
                            Prototypics.addPrototypicsConcept(pointerType, graphId);
                            gp.addConcept(pointer);
                        }
                        else
                        {
                            Prototypics.addPrototypicsRelation(pointerType, graphId);
                            gp.addRelation(pointer);
                        }
                    }
                    else throw new Exception("pointer for prototypic graph not found");
                }
                else throw new Exception("pointer for prototypic graph not found");

                // Prototypes are keyed by their ID property value, and the nesting lookups below
                // use the same value.
                h_graphs.put(graph.getPropertyValue("ID"), graph);
            }
        }

        Vector edges = new Vector();
        Iterator i = h_graphs.values().iterator();
        while (i.hasNext())
        {
            CGObject graph = (CGObject) i.next();
            SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
            // parcours des concepts et ajout des imbriquement de graphes
            Iterator it = gprop.getConceptIterator();
            while (it.hasNext())
            {
                CGObject concept = (CGObject) it.next();
                Iterator ngIterator = gprop.getNestedGraphIterator(concept);
                while (ngIterator.hasNext())
                {
                    CGObject nestedGraph = (CGObject) ngIterator.next();
                    // A nested stub must name another prototype in this document, since only
                    // prototypes are registered here.
                    CGObject graph2 = (CGObject) h_graphs.get(nestedGraph.getPropertyValue("ID"));
                    if (graph2 == null) throw new Exception(
                            "Nested graph refers to an unregistered graph ID: " + nestedGraph.getPropertyValue("ID"));
                    else
                    { // reprise des propriétés du graphe déjà présent
                        h_graphs.put(nestedGraph.getPropertyValue("ID"), nestedGraph);
                        nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
                        nestedGraph.addProperty(graph2.getProperty("LABEL"));
                        CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
                        edges.addElement(cnx);
                    }
                }
            }

        }

        CGObject graphSet = new CGObject();
        graphSet.addProperty(new NatureProperty(10));

        HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges, false);
        graphSet.addProperty(hprop);

        // place toutes les coréférences de classes dans
        // les graphes associés
        // ////////////////////////////////////
        hprop.run();
        // Roots receive merged coreference classes exactly as in createGraphSet, with the root id
        // read from the ID property.
        if (hprop.available())
        {
            Vector roots = hprop.getRoots();
            for (int rootIdx = 0; rootIdx < roots.size(); rootIdx++)
            {
                CGObject graph = (CGObject) roots.elementAt(rootIdx);
                String graph_root_id = (String) graph.getPropertyValue("ID");
                Hashtable corefClassG = new Hashtable();
                Enumeration e = corefClass.keys();
                while (e.hasMoreElements())
                {
                    String gid = (String) e.nextElement();
                    Hashtable h = (Hashtable) corefClass.get(gid);
                    if (h != null)
                    {
                        if (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))
                        {
                            corefClassG.putAll(h);
                        }
                    }
                }
                CorefProperty corefProp = new CorefProperty("COREF", corefClassG);
                graph.addProperty(corefProp);
            }
        }

        return graphSet;
    }
    
    /**
     * Crée l'ensemble des graphes patrons à partir d'un fichier graphe CoGXML
     * 
     * @param voc
     *            le vocabulaire de travail
     * @return CGObject l'ensemble des graphes patrons
     * @throws Exception
     *             exception
     */
    public CGObject createPatternGraphSet(CGObject voc) throws Exception
    {
        if (voc == null) throw new Exception("A vocabulary must be previously loaded");

        Element root = doc.getRootElement();

        int nb_graph = 0;
        LinkedHashMap h_graphs = new LinkedHashMap();
        Hashtable corefClass = new Hashtable();

        Iterator graphIt = root.elementIterator("graph");
        while (graphIt.hasNext())
        {
            nb_graph++;
            Element element = (Element) graphIt.next();

            String type = element.attributeValue("nature");
            // Only graphs with nature "pattern" are read, and all other graphs are ignored.
            if (type != null && type.equals("pattern"))
            {
                CGObject graph = readGraph(element, voc, null, corefClass);

                graph.addProperty(new StringProperty("pattern", element.attributeValue("pattern"),
                        "Pattern reference"));
                
                // The pattern attribute is stored on the graph and registered in Patterns against
                // the graph id. A missing attribute is passed on as null.
                Patterns.addPattern(element.attributeValue("pattern"), graph.getId());

                h_graphs.put(graph.getId(), graph);
            }
        }

        Vector edges = new Vector();
        Iterator i = h_graphs.values().iterator();
        while (i.hasNext())
        {
            CGObject graph = (CGObject) i.next();
            SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
            // parcours des concepts et ajout des imbriquement de graphes
            Iterator it = gprop.getConceptIterator();
            while (it.hasNext())
            {
                CGObject concept = (CGObject) it.next();
                Iterator ngIterator = gprop.getNestedGraphIterator(concept);
                while (ngIterator.hasNext())
                {
                    CGObject nestedGraph = (CGObject) ngIterator.next();
                    // Nested stubs must name another pattern graph of this document.
                    CGObject graph2 = (CGObject) h_graphs.get(nestedGraph.getPropertyValue("ID"));
                    if (graph2 == null) throw new Exception(
                            "Nested graph refers to an unregistered graph ID: " + nestedGraph.getPropertyValue("ID"));
                    else
                    { // reprise des propriétés du graphe déjà présent
                        h_graphs.put(nestedGraph.getPropertyValue("ID"), nestedGraph);
                        nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
                        nestedGraph.addProperty(graph2.getProperty("LABEL"));
                        CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
                        edges.addElement(cnx);
                    }
                }
            }

        }

        CGObject graphSet = new CGObject();
        graphSet.addProperty(new NatureProperty(10));

        HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges, false);
        graphSet.addProperty(hprop);

        // place toutes les coréférences de classes dans
        // les graphes associés
        // ////////////////////////////////////
        hprop.run();
        // Roots get their coreference classes by the same rule used for fact and prototype roots.
        if (hprop.available())
        {
            Vector roots = hprop.getRoots();
            for (int rootIdx = 0; rootIdx < roots.size(); rootIdx++)
            {
                CGObject graph = (CGObject) roots.elementAt(rootIdx);
                String graph_root_id = (String) graph.getPropertyValue("ID");
                Hashtable corefClassG = new Hashtable();
                Enumeration e = corefClass.keys();
                while (e.hasMoreElements())
                {
                    String gid = (String) e.nextElement();
                    Hashtable h = (Hashtable) corefClass.get(gid);
                    if (h != null)
                    {
                        if (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))
                        {
                            corefClassG.putAll(h);
                        }
                    }
                }
                CorefProperty corefProp = new CorefProperty("COREF", corefClassG);
                graph.addProperty(corefProp);
            }
        }

        return graphSet;
    }

    /**
     * Builds the set of the individual graphs (graphs of nature "individual", one per marker) of
     * the document, each a root of its GRAPH_HIERARCHY with its coreference classes.
     */
    public CGObject createIndividualGraphSet(CGObject voc) throws Exception
    {
        if (voc == null) throw new Exception("A vocabulary must be previously loaded");
        LinkedHashMap h_graphs = new LinkedHashMap();
        Hashtable corefClass = new Hashtable();
        Iterator graphIt = doc.getRootElement().elementIterator("graph");
        while (graphIt.hasNext())
        {
            Element element = (Element) graphIt.next();
            // The constant-first equals also handles graphs without a nature attribute.
            if ("individual".equals(element.attributeValue("nature")))
            {
                CGObject graph = readGraph(element, voc, null, corefClass);
                Hashtable h = (Hashtable) corefClass.get(graph.getId());
                // Each individual graph gets only its own coreference table, or an empty one,
                // because no nesting links are made here.
                graph.addProperty(new CorefProperty("COREF", h == null ? new Hashtable() : h));
                h_graphs.put(graph.getId(), graph);
            }
        }
        CGObject graphSet = new CGObject();
        graphSet.addProperty(new NatureProperty(10));
        // The hierarchy has no edges, so no nested graph is linked to the graph it names.
        graphSet.addProperty(new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, new Vector(), false));
        return graphSet;
    }

    /**
     * Crée le vocabulaire du fichier CoGXML si le fichier possède un
     * vocabulaire
     * 
     * @return CGObject le vocabulaire, ou null si le document n'en contient pas
     * @throws Exception
     *             une exception
     */
    public CGObject createVocabulary() throws Exception
    {
        // The vocabulary is read only from the support element. A document without one yields null
        // rather than an error.
        if (doc == null) throw new Exception("A document must be previously loaded");

        Element root = doc.getRootElement();
        root = root.element("support");
        if (root == null) return null;
        String support_name = root.attributeValue("name");
        // A blank or missing name falls back to "vocabulary".
        if (support_name == null || support_name.trim().length() == 0) support_name = "vocabulary";

        Element conceptTypeHierarchy = root.element("conceptTypes");
        if (conceptTypeHierarchy == null) throw new Exception("The vocabulary doesn't contain 'conceptTypes' section");
        Element relationTypeHierarchy = root.element("relationTypes");
        // Concept types and relation types are mandatory sections. Nesting types, markers and
        // modules are optional.
        if (relationTypeHierarchy == null) throw new Exception("The vocabulary doesn't contain 'relationTypes' section");
        Element nestedGraphTypeHierarchy = root.element("nestingTypes");
        Element markersElement = root.element("conformity");
        Element modulesElement = root.element("modules");

        // The XPath starts with //, so it searches the whole document, not only support. Any
        // translation with a lang attribute anywhere switches the vocabulary to multilingual mode.
        List transElements = root.selectNodes("//translation/@lang");
        boolean isMultiLingual = transElements.size() > 0;
        System.out.println("isMultiLingual=" + isMultiLingual);

        LinkedHashMap ctypes_by_id = new LinkedHashMap();
        Hashtable ctypes_by_label = new Hashtable();
        int nb_ct = 0;
        Iterator ctypeIt = conceptTypeHierarchy.elementIterator("ctype");
        while (ctypeIt.hasNext())
        {
            nb_ct++;
            Element element = (Element) ctypeIt.next();
            CGObject cog = new CGObject();
            cog.addProperty(new NatureProperty(2));
            // Each ctype must carry label and id, since both are read without a check. The label
            // gives both LABEL and DISPLAY_TEXT.
            cog.addProperty(new StringProperty("LABEL", element.attribute("label")
                    .getStringValue(), null));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label")
                    .getStringValue(), null));
            cog.addProperty(new StringProperty("ID", element.attribute("id").getStringValue(),
                    null));
            ctypes_by_id.put(element.attribute("id").getStringValue(), cog);
            String s = element.attribute("label").getStringValue();
            // A repeated label is reported here and then rejected by the size check after the
            // loop.
            if (ctypes_by_label.get(s) != null) System.out.println("duplicated label= " + s);
            ctypes_by_label.put(s, cog);

            Attribute attr_x = element.attribute("x");
            Attribute attr_y = element.attribute("y");
            if ((attr_x != null) && (attr_y != null))
            {
                cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));

            }

            // traduction
            TranslationProperty transProp = new TranslationProperty("TRANSLATION");
            // Each ctype gets a translation property, even an empty one, filled from its
            // translation children by lang, label and descr.
            cog.addProperty(transProp);
            Iterator it = element.elementIterator("translation");
            while (it.hasNext())
            {
                Element elm_trans = (Element) it.next();
                transProp.addTranslation(elm_trans.attributeValue("lang"), elm_trans.attributeValue("label"),
                        elm_trans.attributeValue("descr"));
            }
        }

        // The counter counts ctype elements, while the maps hold one entry per distinct key. For
        // example, three ctypes where two share an id give a map size of 2, not 3, and the build
        // stops.
        if (nb_ct != ctypes_by_id.size()) throw new Exception("Vocabulary contains duplicated concept type id");
        if (nb_ct != ctypes_by_label.size()) throw new Exception("Vocabulary contains duplicated concept type label");
        Vector ctypes_order = new Vector();
        Iterator ctypeOrderIt = conceptTypeHierarchy.elementIterator("order");
        while (ctypeOrderIt.hasNext())
        {
            nb_ct++;
            Element element = (Element) ctypeOrderIt.next();
            Attribute attr_id1 = element.attribute("id1");
            Attribute attr_label1 = element.attribute("label1");
            // An order element names its two types by id, by label, or by both. When both are
            // given, the id is used.
            if (attr_id1 == null && attr_label1 == null) throw new Exception(
                    "'id1' and/or 'label1' attribute missing in concept type order definition");
            Attribute attr_id2 = element.attribute("id2");
            Attribute attr_label2 = element.attribute("label2");
            if (attr_id2 == null && attr_label2 == null) throw new Exception(
                    "'id2' and/or 'label2' attribute missing in concept type order definition");
            CGObject cog1 = null;
            if (attr_id1 != null)
            {
                cog1 = (CGObject) ctypes_by_id.get(attr_id1.getStringValue());
                if (cog1 == null) throw new Exception(
                        "Concept type order contains undefined concept type id " + attr_id1.getStringValue());
            }
            else
            {
                cog1 = (CGObject) ctypes_by_label.get(attr_label1.getStringValue());
                if (cog1 == null) throw new Exception("Concept type order contains undefined concept type label "
                        + attr_label1.getStringValue());
            }
            CGObject cog2 = null;
            if (attr_id2 != null)
            {
                cog2 = (CGObject) ctypes_by_id.get(attr_id2.getStringValue());
                if (cog2 == null) throw new Exception(
                        "Concept type order contains undefined concept type id " + attr_id2.getStringValue());
            }
            else
            {
                cog2 = (CGObject) ctypes_by_label.get(attr_label2.getStringValue());
                if (cog2 == null) throw new Exception("Concept type order contains undefined concept type label "
                        + attr_label2.getStringValue());
            }
            // The connection is built from the second type to the first, the reverse of the
            // attribute order, and is tagged like the other order links.
            CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
            cnx.addProperty(new NatureProperty(11));
            ctypes_order.addElement(cnx);
        }

        LinkedHashMap rtypes_by_id = new LinkedHashMap();
        Hashtable rtypes_by_label = new Hashtable();
        int nb_rt = 0;
        Iterator rtypeIt = relationTypeHierarchy.elementIterator("rtype");
        while (rtypeIt.hasNext())
        {
            nb_rt++;
            Element element = (Element) rtypeIt.next();
            CGObject cog = new CGObject();
            cog.addProperty(new NatureProperty(4));
            cog.addProperty(new StringProperty("LABEL", element.attribute("label")
                    .getStringValue(), null));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label")
                    .getStringValue(), null));
            cog.addProperty(new StringProperty("ID", element.attribute("id").getStringValue(),
                    null));
            Attribute attr_signature = element.attribute("idSignature");
            // idSignature is mandatory. The labelSignature branch below is reached only when
            // idSignature is present but null.
            if (attr_signature == null) throw new Exception(
                    "Signature is required in relation type definition");
            String idSignature = element.attribute("idSignature").getStringValue();
            Vector signature = new Vector();

            if (idSignature != null)
            {
                // The signature is split on whitespace, and each token must be a concept type id.
                // For example, "c1 c2" gives a signature [c1, c2], and an unknown token aborts the
                // vocabulary.
                StringTokenizer st = new StringTokenizer(idSignature);
                while (st.hasMoreTokens())
                {
                    String id = st.nextToken();
                    CGObject ctype = (CGObject) ctypes_by_id.get(id);
                    if (ctype == null) throw new Exception(
                            "Signature contain unreferenced concept type id " + id);
                    else
                        signature.addElement(ctype);
                }
            }
            else
            {
                String labelSignature = element.attribute("labelSignature").getStringValue();
                StringTokenizer st = new StringTokenizer(labelSignature);
                while (st.hasMoreTokens())
                {
                    String label = st.nextToken();
                    CGObject ctype = (CGObject) ctypes_by_label.get(label);
                    if (ctype == null) throw new Exception(
                            "Signature contain unreferenced concept type label " + label);
                    else
                        signature.addElement(ctype);
                }
            }
            // An empty or all-blank idSignature leaves no tokens and is rejected.
            if (signature.size() == 0) throw new Exception("No signature defined for relation type");
            cog.addProperty(new AssistedSignatureProperty(signature));

            Attribute attr_x = element.attribute("x");
            Attribute attr_y = element.attribute("y");
            if ((attr_x != null) && (attr_y != null))
            {
                cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
            }

            // traduction
            TranslationProperty transProp = new TranslationProperty("TRANSLATION");
            cog.addProperty(transProp);
            Iterator it = element.elementIterator("translation");
            while (it.hasNext())
            {
                Element elm_trans = (Element) it.next();
                transProp.addTranslation(elm_trans.attributeValue("lang"), elm_trans.attributeValue("label"),
                        elm_trans.attributeValue("descr"));
            }

            rtypes_by_id.put(element.attribute("id").getStringValue(), cog);
            // A repeated relation label silently replaces the earlier entry in the label table,
            // because only id duplicates are checked below.
            rtypes_by_label.put(element.attribute("label").getStringValue(), cog);
        }

        if (nb_rt != rtypes_by_id.size()) throw new Exception("Vocabulary contain duplicated relation type id");
        Vector rtypes_order = new Vector();
        // Relation orders follow the same id-or-label rules and the same reversed direction as
        // concept type orders.
        Iterator rtypeOrderIt = relationTypeHierarchy.elementIterator("order");
        while (rtypeOrderIt.hasNext())
        {
            nb_rt++;
            Element element = (Element) rtypeOrderIt.next();
            Attribute attr_id1 = element.attribute("id1");
            Attribute attr_label1 = element.attribute("label1");
            if (attr_id1 == null && attr_label1 == null) throw new Exception(
                    "'id1' and/or 'label1' attribute missing in relation type order definition");
            Attribute attr_id2 = element.attribute("id2");
            Attribute attr_label2 = element.attribute("label2");
            if (attr_id2 == null && attr_label2 == null) throw new Exception(
                    "'id2' and/or 'label2' attribute missing in relation type order definition");
            CGObject cog1 = null;
            if (attr_id1 != null)
            {
                cog1 = (CGObject) rtypes_by_id.get(attr_id1.getStringValue());
                if (cog1 == null) throw new Exception(
                        "Relation type order contain undefined relation type id " + attr_id1.getStringValue());
            }
            else
            {
                cog1 = (CGObject) rtypes_by_label.get(attr_label1.getStringValue());
                if (cog1 == null) throw new Exception("Relation type order contain undefined relation type label "
                        + attr_label1.getStringValue());
            }
            CGObject cog2 = null;
            if (attr_id2 != null)
            {
                cog2 = (CGObject) rtypes_by_id.get(attr_id2.getStringValue());
                if (cog2 == null) throw new Exception(
                        "Relation type order contain undefined relation type id " + attr_id2.getStringValue());
            }
            else
            {
                cog2 = (CGObject) rtypes_by_label.get(attr_label2.getStringValue());
                if (cog2 == null) throw new Exception("Relation type order contain undefined relation type label "
                        + attr_label2.getStringValue());
            }
            CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
            cnx.addProperty(new NatureProperty(11));
            rtypes_order.addElement(cnx);
        }

        LinkedHashMap ntypes_by_id = new LinkedHashMap();
        Hashtable ntypes_by_label = new Hashtable();
        int nb_nt = 0;

        // eventuellement pas de types d'imbrications
        if (nestedGraphTypeHierarchy != null)
        {
            // Nesting types need label and id, as concept types do. Their optional module
            // attribute becomes a DimensionProperty, which is null when absent.
            Iterator ntypeIt = nestedGraphTypeHierarchy.elementIterator("ntype");
            while (ntypeIt.hasNext())
            {
                nb_nt++;
                Element element = (Element) ntypeIt.next();
                CGObject cog = new CGObject();
                cog.addProperty(new NatureProperty(6));
                cog.addProperty(new StringProperty("LABEL", element.attribute("label")
                        .getStringValue(), null));
                cog.addProperty(new StringProperty("DISPLAY_TEXT", element.attribute("label")
                        .getStringValue(), null));
                cog.addProperty(new StringProperty("ID", element.attribute("id")
                        .getStringValue(), null));
                Attribute attr_x = element.attribute("x");
                Attribute attr_y = element.attribute("y");
                if ((attr_x != null) && (attr_y != null))
                {
                    cog.addProperty(new PositionProperty(attr_x.getStringValue(), attr_y.getStringValue()));
                }
                Attribute attr_dimension = element.attribute("module");
                if (attr_dimension != null) cog.addProperty(new DimensionProperty(attr_dimension.getStringValue()));
                else
                {
                    cog.addProperty(new DimensionProperty(null));
                }

                // traduction
                TranslationProperty transProp = new TranslationProperty("TRANSLATION");
                cog.addProperty(transProp);
                Iterator it = element.elementIterator("translation");
                while (it.hasNext())
                {
                    Element elm_trans = (Element) it.next();
                    transProp.addTranslation(elm_trans.attributeValue("lang"), elm_trans
                            .attributeValue("label"), elm_trans.attributeValue("descr"));
                }

                ntypes_by_id.put(element.attribute("id").getStringValue(), cog);
                ntypes_by_label.put(element.attribute("label").getStringValue(), cog);
            }

            // Only duplicate nesting type ids are rejected, and repeated labels overwrite each
            // other.
            if (nb_nt != ntypes_by_id.size()) throw new Exception(
                    "Vocabulary contain duplicated nesting type id");
        }

        // ajout d'un type d'imbrication générique si aucun type d'imbrication
        // n'a été défini
        if (nb_nt == 0)
        {
            // nb_nt is still zero when the section is missing or holds no ntype. In both cases a
            // single default type with id "_nt0" is added, so the nesting hierarchy is never
            // empty.
            CGObject cog = new CGObject();
            cog.addProperty(new NatureProperty(6));
            cog.addProperty(new StringProperty("LABEL", "Nested graph", "Label"));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", "Nested graph", null));
            cog.addProperty(new StringProperty("ID", "_nt0", null));
            ntypes_by_id.put("_nt0", cog);
            ntypes_by_label.put("Nested graph", cog);
        }

        // Parcours des relations d'ordre entre types d'imbrication
        // /////////////////////////////////////////////////
        Vector ntypes_order = new Vector();
        // An absent section is treated as having no order elements.
        Iterator ntypeOrderIt = nestedGraphTypeHierarchy != null
                ? nestedGraphTypeHierarchy.elementIterator("order") : new Vector().iterator();
        while (ntypeOrderIt.hasNext())
        {
            nb_nt++;
            Element element = (Element) ntypeOrderIt.next();
            Attribute attr_id1 = element.attribute("id1");
            Attribute attr_label1 = element.attribute("label1");
            if (attr_id1 == null && attr_label1 == null) throw new Exception(
                    "'id1' and/or 'label1' attribute missing in nesting type order definition");
            Attribute attr_id2 = element.attribute("id2");
            Attribute attr_label2 = element.attribute("label2");
            if (attr_id2 == null && attr_label2 == null) throw new Exception(
                    "'id2' and/or 'label2' attribute missing in nesting type order definition");
            CGObject cog1 = null;
            if (attr_id1 != null)
            {
                cog1 = (CGObject) ntypes_by_id.get(attr_id1.getStringValue());
                if (cog1 == null) throw new Exception(
                        "Nesting type order contain undefined nesting type id " + attr_id1.getStringValue());
            }
            else
            {
                cog1 = (CGObject) ntypes_by_label.get(attr_label1.getStringValue());
                if (cog1 == null) throw new Exception("Nesting type order contain undefined nesting type label "
                        + attr_label1.getStringValue());
            }
            CGObject cog2 = null;
            if (attr_id2 != null)
            {
                cog2 = (CGObject) ntypes_by_id.get(attr_id2.getStringValue());
                if (cog2 == null) throw new Exception(
                        "Nesting type order contain undefined nesting type id " + attr_id2.getStringValue());
            }
            else
            {
                cog2 = (CGObject) ntypes_by_label.get(attr_label2.getStringValue());
                if (cog2 == null) throw new Exception("Nesting type order contain undefined nesting type label "
                        + attr_label2.getStringValue());
            }
            CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
            cnx.addProperty(new NatureProperty(11));
            ntypes_order.addElement(cnx);
        }

        // création des marqueurs
        // /////////////////////
        LinkedHashMap markers_by_id = new LinkedHashMap();
        Hashtable markers_by_label = new Hashtable();

        int nb_markers = 0;
        if (markersElement != null)
        {
            // Global markers follow the same rules as the local markers in createGraphSet: label
            // required, id optional, type resolved by id then by label. They resolve directly
            // against the maps built above.
            Iterator markerIt = markersElement.elementIterator("marker");

            while (markerIt.hasNext())
            {
                nb_markers++;
                Element element = (Element) markerIt.next();
                CGObject marker = new CGObject();
                Attribute attr_id = element.attribute("id");
                if (attr_id != null) marker.addProperty(new StringProperty("ID", attr_id
                        .getStringValue(), null));
                Attribute attr_label = element.attribute("label");

                if (attr_label == null) throw new Exception("label attribute is required in marker definition");
                marker.addProperty(new StringProperty("LABEL", attr_label.getStringValue(), null));
                marker.addProperty(new NatureProperty(17));

                Attribute attr_idType = element.attribute("idType");
                Attribute attr_idLabel = element.attribute("labelType");
                boolean done = false;
                if (attr_idType != null)
                {
                    CGObject ct = (CGObject) ctypes_by_id.get(attr_idType.getStringValue());
                    if (ct != null)
                    {
                        marker.addProperty(new TypeProperty(ct, "type"));
                        done = true;
                    }
                }
                if (!done && attr_idLabel != null)
                {
                    CGObject ct = (CGObject) ctypes_by_label.get(attr_idLabel.getStringValue());
                    if (ct != null)
                    {
                        marker.addProperty(new TypeProperty(ct, "type"));
                        done = true;
                    }
                }
                if (attr_id != null) markers_by_id.put(element.attribute("id").getStringValue(), marker);
                markers_by_label.put(element.attribute("label").getStringValue(), marker);
            }
        }

        // gestion des modules
        // ////////////////////

        LinkedHashMap modules_by_id = new LinkedHashMap();
        Hashtable modules_by_label = new Hashtable();

        int nb_modules = 0;
        if (modulesElement != null)
        {
            // Each module needs id and label, and it must contain conceptTypes, relationTypes and
            // nestingTypes children, since these are read without a check.
            Iterator moduleIt = modulesElement.elementIterator("module");

            while (moduleIt.hasNext())
            {
                nb_modules++;
                Element element = (Element) moduleIt.next();

                CGObject module = new CGObject();
                Attribute attr_id = element.attribute("id");
                if (attr_id == null) throw new Exception("id attribute is required in module definition");
                module.addProperty(new StringProperty("ID", attr_id.getStringValue(), null));

                Attribute attr_label = element.attribute("label");
                if (attr_label == null) throw new Exception("label attribute is required in module definition");
                module.addProperty(new StringProperty("LABEL", attr_label.getStringValue(), null));

                module.addProperty(new NatureProperty(18));

                if (attr_id != null) modules_by_id.put(element.attribute("id").getStringValue(), module);
                modules_by_label.put(element.attribute("label").getStringValue(), module);

                Hashtable concepts = new Hashtable();
                Hashtable relations = new Hashtable();
                Hashtable nestings = new Hashtable();

                Element concept_list_elem = element.element("conceptTypes");
                Iterator ctypeListIt = concept_list_elem.elementIterator("ctype");
                while (ctypeListIt.hasNext())
                {
                    Element elem_type = (Element) ctypeListIt.next();
                    String idType = elem_type.attributeValue("id");
                    // Only ids defined in the vocabulary are kept, and unknown ones are dropped
                    // silently. The tables serve as sets, with an empty string as each value.
                    if (ctypes_by_id.containsKey(idType))
                    {
                        concepts.put(idType, "");
                    }
                }

                Element relation_list_elem = element.element("relationTypes");
                Iterator rtypeListIt = relation_list_elem.elementIterator("rtype");
                while (rtypeListIt.hasNext())
                {
                    Element elem_type = (Element) rtypeListIt.next();
                    String idType = elem_type.attributeValue("id");
                    if (rtypes_by_id.containsKey(idType))
                    {
                        relations.put(idType, "");
                    }
                }

                Element nesting_list_elem = element.element("nestingTypes");
                Iterator ntypeListIt = nesting_list_elem.elementIterator("ntype");
                while (ntypeListIt.hasNext())
                {
                    Element elem_type = (Element) ntypeListIt.next();
                    String idType = elem_type.attributeValue("id");
                    // The check uses ntypes_by_id, so a module may list the default "_nt0" when no
                    // nesting types were defined.
                    if (ntypes_by_id.containsKey(idType))
                    {
                        nestings.put(idType, "");
                    }
                }

                module.addProperty(new TypeListProperty("CONCEPT_TYPE", concepts));
                module.addProperty(new TypeListProperty("RELATION_TYPE", relations));
                module.addProperty(new TypeListProperty("NESTING_TYPE", nestings));

            }
        }

        Vocabulary vocabulary = new Vocabulary();
        // The mode is 1 when any translation was found and 0 otherwise.
        vocabulary.setMode(isMultiLingual ? 1 : 0);
        vocabulary.addProperty(new StringProperty("name", support_name, "vocabulary name"));
        vocabulary.addProperty(new NatureProperty(9));
        // The three hierarchies are built from the id tables and the order links. Only the concept
        // type hierarchy is created with the final flag set to true.
        HierarchyProperty hct = new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", ctypes_by_id, ctypes_order, true);
        vocabulary.addProperty(hct);
        HierarchyProperty hrt = new HierarchyProperty("RELATION_TYPE_HIERARCHY", rtypes_by_id, rtypes_order, false);
        vocabulary.addProperty(hrt);
        HierarchyProperty hnt = new HierarchyProperty("NESTING_TYPE_HIERARCHY", ntypes_by_id, ntypes_order, false);
        vocabulary.addProperty(hnt);

        if (isMultiLingual)
        {
            // Labels are translated into the editor's current language once, when the vocabulary
            // is built.
            hct.translateLabels(EditorManager.instance().getLanguage());
            hrt.translateLabels(EditorManager.instance().getLanguage());
            hnt.translateLabels(EditorManager.instance().getLanguage());
        }

        vocabulary.addProperty(new MarkerProperty("MARKERS", markers_by_id, markers_by_label));
        vocabulary.addProperty(new ModuleProperty("MODULES", modules_by_id, modules_by_label));

        // traitement des bannis
        Element bannedTypesXML = root.element("bannedTypes");
        // Banned types are optional. Each bannedType lists types by id, unknown ids are skipped,
        // and a bannedType whose ids are all unknown adds an empty list.
        if (bannedTypesXML != null)
        {
            BannedTypesProperty bannedTypes = null;
            Element primitiveType = null;
            Element bt = null;
            HierarchyProperty hprop = (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
            bannedTypes = new BannedTypesProperty(hprop);
            Iterator bannedIt = null;
            Iterator typeIt = null;
            ArrayList<CGObject> listOfTypes = null;
            bannedIt = bannedTypesXML.elementIterator("bannedType");
            while (bannedIt.hasNext())
            {
                bt = (Element) bannedIt.next();
                listOfTypes = new ArrayList<CGObject>();
                String typeId;
                CGObject type;

                typeIt = bt.elementIterator("type");
                while (typeIt.hasNext())
                {
                    primitiveType = (Element) typeIt.next();
                    typeId = primitiveType.attributeValue("id");
                    type = hprop.searchById(typeId);
                    if (type != null)
                    {
                        listOfTypes.add(type);
                    }
                }
                bannedTypes.addBannedType(listOfTypes);
            }
            // The banned sets are attached to the concept type hierarchy itself, not to the
            // vocabulary.
            hprop.setBannedTypes(bannedTypes);

            return vocabulary;
        }
        else
        {
            return vocabulary;
        }
    }

    /**
     * Renvoie le document xml chargé
     * 
     * @return Document le document xml
     */
    public Document getDocument()
    {
        // Returns the reader's current tree, which is null until a load succeeds, and is the
        // transformed tree after an OWL load.
        return doc;
    }

}
