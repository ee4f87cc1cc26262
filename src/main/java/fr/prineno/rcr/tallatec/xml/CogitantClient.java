/*
 * Drives a conceptual-graph server over one TCP socket, using text XML queries and line-by-line
 * answers. The client is a single shared instance from getInstance, and connect must succeed
 * before any query, because sendQuery writes to the stream that connect opens. createServerSupport
 * or commitVocabulary first opens a server environment and loads the support (types and markers).
 * commitGraph and commitGraphs refuse to run until that has set current_vocabulary. Shared state
 * (the environment number, two id maps between server ids and local objects, and a per-graph
 * commit cache) lets getProjections turn server numbers back into local objects.
 */
package fr.prineno.rcr.tallatec.xml;

import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.pref.CogitantProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CogitantClient {

    /**
     * Static and shared by every caller; getInstance overwrites it from the profile and setIp
     * changes it, and connect reads it only when it opens the socket.
     */
    public static String  COGITANT_IP    = "127.0.0.1";

    /**
     * Static like the address, with the same override path through getInstance and setPort.
     */
    public static int     COGITANT_PORT  = 4246;

    /**
     * Set true only by connect and false only by disconnect; it does not follow the real state of
     * the socket.
     */
    public boolean        connected      = false;

    /**
     * When true, sendQuery and getAnswer echo each query and answer to standard output;
     * commitGraph, commitGraphs and commitVocabulary force it off.
     */
    private boolean       trace          = false;

    /**
     * -1 means no server environment; otherwise it holds the number parsed from the
     * qnewenvironment answer, and that number goes into every env attribute.
     */
    private int           currentEnvironment = -1;

    /**
     * Non-null only after a support load reaches its end; commitGraph and commitGraphs throw while
     * it is null.
     */
    private CGObject        current_vocabulary = null;

    /**
     * Server id in string form mapped to the local object; keys are built as int+"", so lookups
     * must use the same string form.
     */
    private Hashtable idServerMap    = new Hashtable();
    /**
     * Local type id, or marker label, mapped to the Integer server id; signatures, hierarchy edges
     * and graph commits read server ids from here.
     */
    private Hashtable idTallatecMap     = new Hashtable();
    private Socket        socket;
    private PrintStream   os;
    private BufferedReader is;

    /**
     * Local graph id mapped to the table that commitGraph returns; graphChanged,
     * resetCommitedCache and disconnect empty it or remove entries.
     */
    private Hashtable commited_graphs = new Hashtable();

	private static CogitantClient instance  = null;
	
	/**
	 * Only the first call creates the instance and reads the server name and port from the
	 * profile; any exception there is swallowed and the static defaults stay.
	 */
	static public CogitantClient getInstance() {
		if (instance == null) {
			instance = new CogitantClient();
			try {
				CogitantProperty cgprop=(CogitantProperty)ProfileHandler.instance().getProperty( "cogitant", "cogitant_server");
				COGITANT_IP=cgprop.getServerName();
				COGITANT_PORT=cgprop.getPort();
			} catch(Exception io) {}
		}
		return instance;
	}

	private CogitantClient() {}

	/**
	 * Returns early when already connected, so repeated calls keep one socket; if the Socket
	 * constructor throws, connected stays false.
	 */
	public  synchronized boolean connect() throws Exception {
		if (connected) return true; 
		socket = new Socket(COGITANT_IP, COGITANT_PORT);
		os = new PrintStream(socket.getOutputStream());
		is = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		connected = true;
		return connected;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * Only forgets the environment locally (no qdeleteenvironment is sent); a close error is
	 * printed and the fields are still reset.
	 */
	public synchronized void disconnect () {
	    try {
	        currentEnvironment = -1;
	
	        if (socket != null) {
	            socket.close();
	        }
	
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

		connected = false;
		current_vocabulary = null;
	    commited_graphs.clear();
	}

	/**
	 * Wraps the fragment in the XML header, DOCTYPE and cogitantquery envelope, then blocks in
	 * getAnswer until the whole answer has been read.
	 */
	public Vector sendQuery(String q) throws IOException {
	    os.println("<?xml version=\"1.0\" encoding=\"iso-8859-1\" standalone=\"no\"?>");
		os.println("<!DOCTYPE cogitantquery SYSTEM cogitant.cs.dtd>");
		os.println("<cogitantquery requiresheader=\"0\">");
		os.println(q);
		os.println("</cogitantquery>");
		if (trace) System.out.println("--> " + q);
		return getAnswer();
	}        

	/**
	 * Collects lines until one equals "</cogitantanswer>" exactly; if the stream ends first, the
	 * null from readLine is kept as the last element. Callers treat element 1 as the result line.
	 */
	public Vector getAnswer() throws IOException {
	    Vector answer  =new Vector();
	    String tmp;
	
	    do {
	        tmp = is.readLine();                
	        answer.add(tmp);
	    } while(tmp!=null && !tmp.equals("</cogitantanswer>"));

	    // Consumes one more character after the closing line; this blocks until the server sends
	    // it or the stream ends.
	    is.read();
	    if (trace) {
	        System.out.println("<-- " + answer.get(0));
	        for (int i = 1; i < answer.size(); i++) {
	            System.out.println("    " + answer.get(i));
	        }
	    }
	    return answer;
	}

	/**
	 * Clears both maps and the vocabulary even when there is no environment. Returns true only if
	 * a delete was sent and its result line has no "error"; after a failed delete,
	 * currentEnvironment keeps its value.
	 */
	public boolean closeServerSupport() throws Exception {

	    System.out.println("Closing current server ontology");

	    idServerMap.clear();
	    idTallatecMap.clear();
	    current_vocabulary = null;
	
		if (currentEnvironment != -1){
		    Vector answer = sendQuery("\n\t<qdeleteenvironment env=\"" + currentEnvironment + "\"/>");
		    if (((String) answer.get(1)).indexOf("error") == -1){
		        currentEnvironment = -1;
		        return true;
		    } else {
		    	return false;
		    }
		} else {
			return false;
		}
	}
	
	/**
	 * Case-sensitive substring test, so any result line containing "error" anywhere, even inside a
	 * value, counts as a failure.
	 */
	private boolean errorInAnswer(Object o) {
	    if (((String)o).indexOf("error") != -1) {
	        return true;
	    }
	
	    return false;
	}

	// Escapes a value for use inside an XML attribute
	private static String escapeXml(Object value) {
	    String s = String.valueOf(value);
	    // The & is replaced first so that the entities added by the later replacements are not
	    // escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Order matters. The old environment is deleted and a new one opened. Every concept type is
	 * created, then every relation type, whose signature needs the concept server ids already in
	 * idTallatecMap. Hierarchy edges follow once both ends have ids, then markers. A failed type
	 * or edge step calls closeServerSupport and throws.
	 */
	public void createServerSupport(final CGObject vocabulary, CGObject graphSet)
	throws Exception {

	    System.out.println("Creating new server ontology");

	    if (currentEnvironment != -1){
			sendQuery("\n\t<qdeleteenvironment env=\"" + currentEnvironment + "\"/>");
			currentEnvironment = -1;
		}

	    idServerMap.clear();
	    idTallatecMap.clear();
	
	    Vector answer = sendQuery("\n\t<qnewenvironment/>");
	
	    String answerLine = (String) answer.get(1);
	    if (errorInAnswer(answer.get(1))) {
	        closeServerSupport();
	        throw new Exception("error: " + answer.get(1));
	    }
	    // Takes the text between the first two double quotes of the result line, e.g. a value "12"
	    // gives environment 12; a line without quotes makes substring(0, -1) throw.
	    int quoteStart    = answerLine.indexOf("\"");
	    int quoteEnd      = answerLine.indexOf("\"", quoteStart+1);
	    currentEnvironment = Integer.parseInt(answerLine.substring(quoteStart+1, quoteEnd));	

	    HierarchyProperty ct_prop = (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
	    for (final Iterator ctIterator = ct_prop.getIterator(); ctIterator.hasNext();) {
	        CGObject ct = (CGObject)ctIterator.next();
	        if (trace) System.out.println(ct.getId());
	        
	        // Each type takes two round trips: qnewsupportobject reserves a server id, then
	        // qcommitsupportobject confirms it under that id.
	        answer = sendQuery("\t<qnewsupportobject env=\"" + currentEnvironment + "\" tp=\"c\"/>");
	        
	        if (errorInAnswer(answer.get(1))) {
	            closeServerSupport();
	            throw new Exception("error: " + answer.get(1));
	        }
	        	
	        answerLine = (String) answer.get(1);
	        quoteStart    = answerLine.indexOf("\"");
	        quoteEnd      = answerLine.indexOf("\"", quoteStart+1);
	        int ctId = Integer.parseInt(answerLine.substring(quoteStart+1, quoteEnd));
	        
	        answer = sendQuery("\t<qcommitsupportobject env=\"" + currentEnvironment + "\" tp=\"c\" id=\"" + ctId + "\"></qcommitsupportobject>");
	        if (errorInAnswer(answer.get(1))) {
	            closeServerSupport();
	            throw new Exception("error: " + answer.get(1));
	        }

	        // Both directions are recorded; idTallatecMap is what the later signatures, edges and
	        // graph commits use.
	        idServerMap.put(ctId+"",ct);
	        idTallatecMap.put(ct.getId(),new Integer(ctId));
	    }
	
	    HierarchyProperty cr_prop = (HierarchyProperty) vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
	    for (final Iterator rtIterator = cr_prop.getIterator(); rtIterator.hasNext();) {
	        CGObject rt = (CGObject)rtIterator.next();
	        if (trace) System.out.println(rt.getId());
	        
	        answer = sendQuery("\t<qnewsupportobject env=\"" + currentEnvironment + "\" tp=\"r\"/>");
	        if (errorInAnswer(answer.get(1))) {
	            closeServerSupport();
	            throw new Exception("error: " + answer.get(1));
	        }
	        
            answerLine = (String) answer.get(1);
            quoteStart    = answerLine.indexOf("\"");
            quoteEnd      = answerLine.indexOf("\"", quoteStart+1);
	        int rtId = Integer.parseInt(answerLine.substring(quoteStart+1, quoteEnd));
	        
	        String query = "\t<qcommitsupportobject env=\"" + currentEnvironment +"\" tp=\"r\" id=\"" + rtId + "\">";
	
	        query+="<properties>\n\t\t\t<property type=\"Signature\" value=\"";
	        SignatureProperty signProp = (SignatureProperty) rt.getProperty("signature");

	        // Signature positions are 1-based up to the arity inclusive, and the server ids are
	        // joined by spaces; arity 2 with types mapped to 4 and 9 gives value "4 9".
	        for (int k=1; k <= signProp.getArity(); k++) {
	            String idType = (String)signProp.getTypeIdAt(k);
	            if (idType == null) {
	                closeServerSupport();
	                throw new Exception("bad signature " + rt.getId());
	            }
	            query += idTallatecMap.get(idType);
	            if (k != signProp.getArity())
	                query += " ";
	        }
	        query += "\"/>\n\t\t</properties> \n\t</qcommitsupportobject>";
	        answer = sendQuery(query);
	        if (errorInAnswer(answer.get(1))) {
	            closeServerSupport();
	            throw new Exception("error: " + answer.get(1));
	        }

	        idServerMap.put(rtId+"",rt);
	        idTallatecMap.put(rt.getId(),new Integer(rtId));
	    }
	      
	    // A connection end with no server id in idTallatecMap makes the intValue unboxing throw a
	    // NullPointerException.
	    for (Iterator ctEdgeIterator = ct_prop.getEdgeIterator(); ctEdgeIterator.hasNext();) {
	        CGObjectConnection cnx = (CGObjectConnection)ctEdgeIterator.next();
	        int ct1Id = ((Integer)idTallatecMap.get(cnx.getSource().getId())).intValue();
	        int ct2Id = ((Integer)idTallatecMap.get(cnx.getTarget().getId())).intValue();
	
	        // Sends the order relation between the two server ids of this edge, with setunset "s".
	        answer = sendQuery("\t<qcommitimmediateless env=\"" + currentEnvironment +
	                "\" tp=\"c\"> \n\t\t<qilid id1=\"" + ct1Id + "\" id2=\"" + ct2Id +
	        "\" setunset=\"s\"/> \n\t</qcommitimmediateless>");

	        if (errorInAnswer(answer.get(1))) {
	            closeServerSupport();
	            throw new Exception("error: " + answer.get(1));
	        }
	    }
	
	    for (Iterator rtEdgeIterator = cr_prop.getEdgeIterator(); rtEdgeIterator.hasNext();) {
	        CGObjectConnection cnx = (CGObjectConnection)rtEdgeIterator.next();	
	        int rt1Id = ((Integer)idTallatecMap.get(cnx.getSource().getId())).intValue();
	        int rt2Id = ((Integer)idTallatecMap.get(cnx.getTarget().getId())).intValue();
	
	        answer = sendQuery("\t<qcommitimmediateless env=\"" + currentEnvironment +
	                "\" tp=\"r\"> \n\t\t<qilid id1=\"" + rt1Id + "\" id2=\"" + rt2Id +
	        "\" setunset=\"s\"/> \n\t</qcommitimmediateless>");

	        if (errorInAnswer(answer.get(1))) {
	            closeServerSupport();
	            throw new Exception("error: " + answer.get(1));
	        }
	    }

	    MarkerProperty mprop = (MarkerProperty) vocabulary
	    .getProperty("MARKERS");
	    // A refused marker is only logged; it does not stop the support load.
	    for (Iterator markerIterator = mprop.getIterator(); markerIterator
	    .hasNext();) {
	        CGObject marker = (CGObject) markerIterator.next();
	        if (!createServerIndividual(marker))
	            System.out.println("marker " + marker.getId() + " not accepted");
	    }
	
	    MarkerProperty locale_mprop = (MarkerProperty) graphSet
	    .getProperty("LOCALE_MARKERS");
	    // A graph set read from a file with no conformity section of its own has no LOCALE_MARKERS.
	    if (locale_mprop != null)
	    for (Iterator localeMarkerIterator = locale_mprop.getIterator(); localeMarkerIterator
	    .hasNext();) {
	        CGObject marker = (CGObject) localeMarkerIterator.next();
	        if (!createServerIndividual(marker))
	            System.out.println("marker " + marker.getId() + " not accepted");
	    }
	
	    // Reached only when every earlier step succeeded; from here on commitGraph accepts graphs.
	    current_vocabulary = vocabulary;
	
	}
	
	
	
	/**
	 * Reserves an individual id (tp "i"), then commits it with its LABEL and the server id of its
	 * first type. Returns false on either error line, and only registers the marker when both
	 * steps succeed.
	 */
	protected boolean createServerIndividual(CGObject individual) throws IOException {
	
	    Vector answer = sendQuery("\t<qnewsupportobject env=\"" + currentEnvironment + "\" tp=\"i\"/>");
	    if (((String)answer.get(1)).indexOf("error") != -1){
	        return false;
	    }
	    TypeProperty tprop = (TypeProperty) individual.getProperty("type");
	    Integer idType = (Integer)idTallatecMap.get(tprop.getTypes().get(0).getId());
	    // The reserved id is read from the id attribute of the result line, not from the first
	    // quoted value.
	    String id=getValueFromXMLLine((String)answer.get(1),"id");
	
	    String query= "\t<qcommitsupportobject env=\"" + currentEnvironment + "\" tp=\"i\" id=\"" + id + "\">" ;
	    query+="\n\t\t<properties> \n\t\t\t<property type=\"1001\" value=\""  ;
	    query+= escapeXml(individual.getPropertyValue("LABEL")) + "\"/>";
	    query+="\n\t\t\t<property type=\"3\" value=\"" + idType + "\"/> \n\t\t</properties>";
	    query+="\n\t</qcommitsupportobject>";
	
	    answer=sendQuery(query);
	
	    if (((String)answer.get(1)).indexOf("error") != -1){
	        return false;
	    }
	
	
	    idServerMap.put(id,individual);
	    // Keyed by the label text rather than getId, which is how commitGraph finds markers
	    // through getMarkerLabel; a null label becomes the key "null".
	    idTallatecMap.put(individual.getPropertyValue("LABEL")+"",new Integer(id));	
	
	    return true;
	}
	
	
	/**
	 * Finds the first occurrence of the name, skips it plus two characters for =", and reads up to
	 * the next quote. For <a id1="5"/> and "id1": start 3, value from 8, end 9, giving "5". The
	 * name also matches inside a longer name, and an empty value gives null.
	 */
	public static String getValueFromXMLLine(String line, String variable) {
	    if (line==null || variable==null)
	        return null;
	    int start=line.indexOf(variable);
	    if (start==-1)
	        return null;
	
	    int end=line.indexOf("\"",start+variable.length()+2);
	    if (end==-1)
	        return null;
	
	    if (end>start+variable.length()+2){
	        return line.substring(start+variable.length()+2, end);
	    } else {
	        return null;	
	    }
	}

	/**
	 * Without force, a cached table is returned and nothing is sent. Otherwise one server graph
	 * object is reserved and filled in a single query. The returned table holds "graph" mapped to
	 * the server graph id, and "1".."n" mapped to the local concepts and then relations in
	 * numbering order; getProjections resolves answer numbers with it.
	 */
	public Hashtable commitGraph(final CGObject g, boolean force, boolean cache) throws Exception {
	
		trace = false;
	    
	    if (current_vocabulary == null) {
	        throw new Exception("Vocabulary missing:  can't commit graph to cogitant server");
	    }
	    String idGraph=g.getId();
	    if (!force){
	        Hashtable commited_graph = (Hashtable)commited_graphs.get(idGraph);
	        if (commited_graph != null) {
	            return commited_graph;
	        }	
	    }
	
	    Hashtable result = new Hashtable();
	    Hashtable internalById = new Hashtable();
	    SGGraphProperty gprop = (SGGraphProperty) g
	    .getProperty("GRAPH_PROPERTY");
	
	    System.out.println("Commits graph " + g.getId());    

	    Vector answer = sendQuery("\t<qnewenvironmentobject env=\"" + currentEnvironment + "\" tp=\"g\"/>");
	    String answerLine = (String) answer.get(1);
	    int quoteStart    = answerLine.indexOf("\"");
	    int quoteEnd      = answerLine.indexOf("\"", quoteStart+1);
	    int gId = Integer.parseInt(answerLine.substring(quoteStart+1, quoteEnd));	
	    result.put("graph",new Integer(gId));
    
	    String query;
	    query = "\t<qcommitenvironmentobject env=\"" + currentEnvironment + "\"> \n\t\t<graph set=\"5\" id=\"" +
	    gId + "\" size=\"" + (gprop.getVertexCount()+1) + "\"> ";
	
	    query += "\n\t\t\t<properties> \n\t\t\t\t<property type=\"1040\" value=\"" + escapeXml(g.getId()) + "\"/> \n\t\t\t</properties>";
	
	     
	    int cpt=1;  //id=0 is reserved for graph
	    query += "\n\t\t\t<internalgraph id=\"0\">";
	    query += "\n\t\t\t\t<edge end=\"*\" label=\"P\"/>";
	
	    // Concepts are numbered first, then relations: 2 concepts and 1 relation give concepts 1
	    // and 2 and relation 3, stored both in result and in internalById.
	    for (final Iterator conceptIterator = gprop.getConceptIterator(); conceptIterator.hasNext();) {
	        CGObject c = (CGObject)conceptIterator.next();
	        result.put(cpt+"",c);
	        internalById.put(c.getId(), new Integer(cpt));
	        query += "\n\t\t\t\t<edge end=\"" + cpt  + "\" label=\"C\"/>";
	        cpt++;
	    }
	    for (final Iterator relationIterator = gprop
	    .getRelationIterator(); relationIterator.hasNext();) {
	        CGObject r = (CGObject)relationIterator.next();
	        result.put(cpt+"",r);
	        internalById.put(r.getId(), new Integer(cpt));
	        query += "\n\t\t\t\t<edge end=\"" + cpt + "\" label=\"C\"/>";
	        cpt++;
	    }
	
	    cpt=1;		// reset counter
	    query += "\n\t\t\t</internalgraph>";
	
	    for (final Iterator conceptIterator = gprop.getConceptIterator(); conceptIterator.hasNext();) {
	        CGObject c = (CGObject)conceptIterator.next();
	        TypeProperty tprop = (TypeProperty)c.getProperty("type");
	        Integer idType = (Integer)idTallatecMap.get(tprop.getTypes().get(0).getId());
	        CGObject ct = (CGObject)idServerMap.get(idType+"");	
		
	        query += "\n\t\t\t<concept id=\"" + internalById.get(c.getId()) + "\">";
	        query += "\n\t\t\t\t<properties> \n\t\t\t\t\t<property type=\"20\" value=\"" + idType + "\"/>";
	
	
	        // An "individual" referent sends property 21=1 and property 22 with the server id of
	        // the marker found by its label; "variable" sends neither; any other value sends 21=0.
	        if (c.getPropertyValue("referent").equals("individual")) {
	            ReferentProperty refprop = (ReferentProperty) c.getProperty("referent");
	            query += "\n\t\t\t\t\t<property type=\"21\" value=\"1\"/> \n\t\t\t\t\t<property type=\"22\" value=\"" +
	            idTallatecMap.get(refprop.getMarkerLabel()) +
	            "\"/> \n\t\t\t\t</properties>";
	        } else if (!c.getPropertyValue("referent").equals("variable")) {
	            query += "\n\t\t\t\t\t<property type=\"21\" value=\"0\"/> \n\t\t\t\t</properties>";
	        } else {
	            query += "\n\t\t\t\t</properties>";
	        }
	
	
	        query += "\n\t\t\t\t<edge end=\"0\" label=\"P\"/>";
	        // Each concept lists its edges to adjacent relations labelled with NUMORDER, and each
	        // relation below lists the same links back, so every link is written from both ends.
	        Vector linked_rel = gprop.getAdjacents(c);
	        for (Enumeration e = linked_rel.elements();e.hasMoreElements();) {
	            CGObject r = (CGObject)e.nextElement();
	            Vector vedges = gprop.getEdges(r, c);
	            for (int j = 0; j < vedges.size(); j++) {
	                CGObjectConnection cnx = (CGObjectConnection)vedges
	                .elementAt(j);
	                query += "\n\t\t\t\t<edge end=\"" + internalById.get(r.getId()) + "\" label=\"" +
	                cnx.getPropertyValue("NUMORDER") + "\"/>";
	            }
	        }
	        query += "\n\t\t\t</concept>";
	
	    }			//relations
	    for (final Iterator	relationIterator = gprop.getRelationIterator(); relationIterator.hasNext();) {
	        CGObject r = (CGObject)relationIterator.next();
	        TypeProperty tprop = (TypeProperty)r.getProperty("type");
	        Integer idType = (Integer)idTallatecMap.get(tprop.getTypes().get(0).getId());
	        CGObject rt = (CGObject)idServerMap.get(idType + "");
	        query += "\n\t\t\t<relation id=\"" + internalById.get(r.getId()) + "\">";
	        query += "\n\t\t\t\t<properties> \n\t\t\t\t\t<property type=\"20\" value=\"" + idType + "\"/>  \n\t\t\t\t</properties>";
	        query += "\n\t\t\t\t<edge end=\"0\" label=\"P\"/>";
	        Vector linked_c = gprop.getAdjacents(r);
	        for (Enumeration e = linked_c.elements();e.hasMoreElements();) {
	            CGObject c = (CGObject)e.nextElement();
	            Vector vedges = gprop.getEdges(c, r);
	            for (int j = 0; j < vedges.size(); j++) {
	                CGObjectConnection cnx = (CGObjectConnection)vedges
	                .elementAt(j);
	                query += "\n\t\t\t\t<edge end=\"" + internalById.get(c.getId()) + 
	                "\" label=\"" + cnx.getPropertyValue("NUMORDER") + "\"/>";
	            }
	        }
	        query += "\n\t\t\t</relation>";
	
	    }
	
	    query += "\n\t\t</graph> \n\t</qcommitenvironmentobject>";
	
	    answer = sendQuery(query);
	    
	    trace=false;

	    // On failure nothing is cached, so the next call reserves a fresh server graph object.
	    if (errorInAnswer(answer.get(1))) {
	        throw new Exception("error: " + answer.get(1));
	    }

	    // With cache false the table is returned but not kept, so later calls commit the graph
	    // again.
	    if (cache)
	        commited_graphs.put(idGraph,result);
	    System.out.println("graph " + idGraph + " commited directly with gId=" +
	            gId);    
	
	    return result;
	}

	/**
	 * The server loads the graphs from the file. Locally, each GRAPH_HIERARCHY root gets the same
	 * numbering tables as commitGraph, but none of it is sent. Every table is cached, so
	 * getProjections without force_commit uses these numbers as they are.
	 */
	public void commitGraphs(String fileName, CGObject graphSet) throws Exception {
      trace=false;
	    if (current_vocabulary == null) {
	        throw new Exception("Vocabulary missing:  can't commit graph to cogitant server");
	    }

	    Vector answer = sendQuery("\t<qloadgraphs env=\"" + currentEnvironment + "\" file=\"" + escapeXml(fileName) + "\"/>");
	    String answerLine=(String)answer.get(1);
	    System.out.println("commitGraphs return "+answerLine);
	    if (errorInAnswer(answerLine)) {
	        throw new Exception("error: " + answerLine);
	    }
      int quoteStart    = answerLine.indexOf("\"");
      int quoteEnd      = answerLine.indexOf("\"", quoteStart+1);
	   
	    HierarchyProperty hp=(HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");
	    Vector roots=hp.getRoots();
	    int gId=0;
	    // The server graph id is the root position: roots [a, b] give a the id 0 and b the id 1.
	    for (int rootIndex=0;rootIndex<roots.size();rootIndex++,gId++){
		    Hashtable result = new Hashtable();
		    Hashtable internalById = new Hashtable();
			CGObject g=(CGObject)roots.elementAt(rootIndex);
		    String idGraph=g.getId();
		    SGGraphProperty gprop = (SGGraphProperty)g.getProperty("GRAPH_PROPERTY");

		    int cpt=1;
	    	for (final Iterator conceptIterator = gprop.getConceptIterator(); conceptIterator.hasNext();) {
		        CGObject c = (CGObject)conceptIterator.next();
		        result.put(cpt+"",c);
		        internalById.put(c.getId(), new Integer(cpt));
		        cpt++;
			}	
			
		    for (final Iterator relationIterator = gprop.getRelationIterator(); relationIterator.hasNext();) {
		        CGObject r = (CGObject)relationIterator.next();
		        result.put(cpt+"",r);
		        internalById.put(r.getId(), new Integer(cpt));
		        cpt++;
			}	
			
			result.put("graph",new Integer(gId));	
			
		    System.out.println("graph " + idGraph + " commited by file gId=" +
		            gId);
		    commited_graphs.put(idGraph,result);
	    }
	
	}
	
	/**
	 * Opens a new environment as createServerSupport does, but the server reads the support from
	 * the file; both id maps stay empty on this path.
	 */
	public void commitVocabulary(String fileName, CGObject voc) throws Exception {
	   if (currentEnvironment != -1){
			sendQuery("\n\t<qdeleteenvironment env=\"" + currentEnvironment + "\"/>");
			currentEnvironment = -1;
		}
	    idServerMap.clear();
	    idTallatecMap.clear();
	
	    Vector answer = sendQuery("\n\t<qnewenvironment/>");
	    String answerLine = (String) answer.get(1);
	    if (errorInAnswer(answer.get(1))) {
	        closeServerSupport();
	        throw new Exception("error: " + answer.get(1));
	    }
	    int quoteStart    = answerLine.indexOf("\"");
	    int quoteEnd      = answerLine.indexOf("\"", quoteStart+1);
	    currentEnvironment = Integer.parseInt(answerLine.substring(quoteStart+1, quoteEnd));	

      trace=false;	
	    answer = sendQuery("\t<qloadsupport env=\"" + currentEnvironment + "\" file=\"" + escapeXml(fileName) + "\"/>");
	    answerLine=(String)answer.get(1);
	    System.out.println("commitVocabulary return "+answerLine);
	    if (errorInAnswer(answerLine)) {
	        closeServerSupport();
	        throw new Exception("error: " + answerLine);
	    }
      quoteStart    = answerLine.indexOf("\"");
      quoteEnd      = answerLine.indexOf("\"", quoteStart+1);
	    current_vocabulary = voc;
	}

	/**
	 * Drops the cached commit table so that the next commitGraph without force sends the graph
	 * again.
	 */
	public void graphChanged(CGObject graph) {
	    if (commited_graphs.get(graph.getId()) == null)
	        return;
	    String idGraph=graph.getId();
	    commited_graphs.remove(idGraph);        
        System.out.println("graph " + idGraph +" removed from commited graphs");        
	}
	
	/**
	 * Commits both graphs (each cached) and asks for the projections from g1 to g2. Each block
	 * between a "<projection" line and its "</projection" line becomes one DefaultProjection,
	 * holding the g1 object id mapped to the g2 object and the g2 objects in answer order.
	 */
	public Vector getProjections(CGObject g1, CGObject g2, boolean force_commit) throws Exception {
	    Hashtable h1=commitGraph(g1, force_commit, true);
	    Hashtable h2=commitGraph(g2, force_commit, true);
	
	    Vector result=new Vector();
	    int g1ServerId = ((Integer)h1.get("graph")).intValue();
	    int g2ServerId = ((Integer)h2.get("graph")).intValue();
	
	    String query="\t<qprojections env=\"" + currentEnvironment + "\" id1=\"" + g1ServerId + "\" id2=\"" + g2ServerId + "\"/>";
	    System.out.println(query);
	    Vector answer=sendQuery(query);
	
	    // A one-line answer counts as a failure; that line is put in the exception message.
	    if (answer.size() == 1){
	        throw new Exception("projection failed: "+ answer.elementAt(0));
	    }
	
	    int lineCpt=1;			//start to read answer from second line
	
	    String tmp=(String)answer.get(lineCpt);
	    // The size attribute on the result line is only printed; the loop counts the blocks
	    // itself.
	    int projNumber=Integer.parseInt(getValueFromXMLLine((String)answer.get(lineCpt),"size"));
	    System.out.println("projNumber="+projNumber);
	    for (lineCpt=2; lineCpt<answer.size();lineCpt++){
	        tmp=(String)answer.get(lineCpt);
	        if (tmp.indexOf("<projection")!=-1){
	            Vector targets=new Vector();
	            Hashtable sourceIndex=new Hashtable();
	            // The inner loop moves lineCpt to the closing line, and the outer increment then
	            // steps past it.
	            for (lineCpt++;((String)answer.get(lineCpt)).indexOf("</projection")==-1; lineCpt++){
	                tmp=(String)answer.get(lineCpt);
	                // A pair id1="2" id2="5" maps the g1 object numbered 2 in h1 to the g2 object
	                // numbered 5 in h2.
	                int id1=Integer.parseInt(getValueFromXMLLine(tmp,"id1"));
	                int id2=Integer.parseInt(getValueFromXMLLine(tmp,"id2"));
	                // id1 == 0 is the graph itself and is skipped
	                if (id1!=0){
	                    CGObject o1=(CGObject)h1.get(id1+"");
	                    CGObject o2=(CGObject)h2.get(id2+"");
	                    sourceIndex.put(o1.getId(),o2);
	                    targets.addElement(o2);
	                }
	            }	
	            result.add(new DefaultProjection(g1,g2,sourceIndex, targets));
	        }
	    }
	    return result;
	}
	
	public void setIp(String ip){
	    // Writes the static field, so it changes the address for every user and for the next
	    // connect.
	    this.COGITANT_IP=ip;
	}
	
	public void setPort(int port){
	    this.COGITANT_PORT=port;
	}

	public void resetCommitedCache(){
	    // Forces the next commitGraph of each graph to send it again, even without force.
	    commited_graphs.clear();
	}
	
}
