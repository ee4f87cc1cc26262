package fr.prineno.rcr.tallatec.xml;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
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

/**
 * This client communicates with the Cogitant reasoner through a socket.
 * As a consequence, the reasoner server has to be running before the client connects.
 * <p>
 * Queries are sent in an XML-like format and the server gives an XML-like formatted reply.
 * <p>
 * Use static public members <CODE>COGITANT_IP</CODE> and <CODE>COGITANT_PORT</CODE> to specify the Cogitant server access (ip number and port number).
 * By default, these two variables are set to: <CODE>COGITANT_IP="127.0.0.1"</CODE> and <CODE> COGITANT_PORT=4246</CODE>.
 */
public class CogitantClient3 {


	//**************************************************************************//
	//********************************* Static variables ***********************//
	//**************************************************************************//

	public static String COGITANT_IP = "127.0.0.1";
	public static int COGITANT_PORT = 4246;

	//**************************************************************************//
	//********************************* Instance variables *********************//
	//**************************************************************************//

	public boolean connected=false;				// used to store connection state.  
	private boolean trace=false;				// indicates if the communications between Tallatec and Cogitant has to be printed

	private int currentEnvironment = -1;		// environment currently loaded (available)
	private CGObject current_vocabulary=null;		// vocbulary corresponding to the current environment

	private Hashtable idServerMap = new Hashtable();	// used to keep a correspondency between concept/relation types of
																					// current vocabulary and their server id:  serverId -> vocObjectId
	private Hashtable idTallatecMap = new Hashtable();	// used to keep a correspondency between concept/relation types of
																					// concept/relation types of current vocabulary and their server id:  vocObjectId -> serverId

	private Socket socket;										// socket for communication with cogitant server
	private PrintStream os;										// to write commands
	private BufferedReader is;								// to get answers






	/**********************************************************************************/
	//  Constructeur
	/**********************************************************************************/

	private static CogitantClient3 instance = null;

	public static CogitantClient3 getInstance() {
		if(instance == null)
			instance = new CogitantClient3();
		return instance;
	}

	private CogitantClient3(){
	}




	/**********************************************************************************/
	//  Connexions cogitant
	/**********************************************************************************/




	public synchronized boolean connect() throws Exception {

		// A second call while connected opens no new socket. The static address and port are read
		// only here, so changes made through setIp or setPort apply from the next connect.
		if (connected)
			return true;

		socket=new Socket(COGITANT_IP, COGITANT_PORT);
		os= new PrintStream(socket.getOutputStream());
		is= new BufferedReader(new InputStreamReader(socket.getInputStream()));

		connected = true;
		return connected;
	};




	public synchronized boolean isConnected() {
		return connected;
	}


	public synchronized void disconnect(){
		try {
			// Resetting the environment id prevents createServerSupport from deleting an
			// environment on a later connection. The id maps are left as they are.
			currentEnvironment = -1;
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The client is marked disconnected even if closing the socket threw.
		connected = false;
	}



	/**
	 * Sends a request to the cogitant server and returns its answer.
	 */

	public Vector sendQuery(String q) throws IOException{
		// Each query is wrapped in a fresh prolog and cogitantquery element. The call then blocks
		// until the full answer has been read.
		os.println("<?xml version=\"1.0\" encoding=\"iso-8859-1\" standalone=\"no\"?>");
		os.println("<!DOCTYPE cogitantquery SYSTEM cogitant.cs.dtd>");
		os.println("<cogitantquery requiresheader=\"0\">");
		os.println(q);
		os.println("</cogitantquery>");
		if (trace) System.out.println("--> "+q);
		return getAnswer();
	}


	/**
	 * Reads answer coming from the server.
	 */

	public Vector getAnswer() throws IOException{
		// Lines are collected until the closing answer tag, or until null at end of stream, and
		// that null is added too. Line 0 is the answer header, so callers read the first body line
		// at index 1.
		Vector v = new Vector();
		String tmp;
		do {
			tmp = is.readLine();
			v.add(tmp);

		} while (tmp != null && !tmp.equals("</cogitantanswer>"));
		// One extra character after the closing tag is consumed before the next query is sent.
		is.read(); // skip the character following the answer
		if (trace){
			System.out.println("<-- "+v.get(0));
			for (int i=1;i<v.size();i++)
				System.out.println("    "+v.get(i));
		}
		return v;
	}



	public void test() throws Exception{
		System.out.println("*** Demande du nombre d'environnements dispo sur le serveur");
		sendQuery("qserver");

		System.out.println("*** Cr\u00ef\u00bf\u00bdation d'un nouvel environnement");
		sendQuery("qnewenvironment");
		// The environment and graph ids are assumed to be 0 and are not read from the answers.
		int idenv=0;

		System.out.println("*** Chargement d'un support");
		sendQuery("qloadsupport env=\""+idenv+"\" file=\"bcgct/bucolic/bucolic.bcs\"");

		System.out.println("*** Chargement d'un graphe");
		sendQuery("qloadgraphs env=\""+idenv+"\" file=\"bcgct/bucolic/simplequery.bcg\"");
		int idgra=0;

		System.out.println("*** R\u00ef\u00bf\u00bdcup\u00ef\u00bf\u00bdration de ce graphe");
		sendQuery("qenvironmentobject env=\""+idenv+"\" idgra=\""+idgra+"\"");

		System.out.println("*** Suppression de l'environnement");
		sendQuery("qdeleteenvironment env=\"0\"");

	}



	//**********************************************************************************/
	//  Exploitation du serveur 
	//**********************************************************************************/
	/**
	 * Try to free the cogitant's memory used by the current ontology.
	 * @return  true if the current environment was deleted from cogitant's server
	 */
	public boolean closeServerSupport() throws Exception{
		System.out.println("Closing current server ontology");
		// The maps and vocabulary are cleared even when no environment is loaded. In that case
		// false is returned without contacting the server.
		idServerMap.clear();
		idTallatecMap.clear();
		current_vocabulary=null;
		if (currentEnvironment==-1) return false;

		Vector v = sendQuery("\n\t<qdeleteenvironment env=\""+currentEnvironment+"\"/>");
		// Success means that answer line 1 has no "error" text. On refusal, currentEnvironment
		// keeps its value.
		if (((String)v.get(1)).indexOf("error") == -1){
			currentEnvironment = -1;
			return true; // a current vocabulary was deleted
		}
		else
			return false; // the server refused the deletion
	}

	/**
	 * Checks if an error was returned by the server.
	 * @return true if the string contains an "error" message.
	 */
	private boolean errorInAnswer(Object o){
		// Any occurrence of the substring "error" anywhere in the line counts as an error.
		if (((String)o).indexOf("error")!=-1)
			return true;
		else return false;
	}



	/** 
	 * Creates a new ontology on the connected server.
	 * If an ontology was already loaded then it is destroyed first.
	 * Then vocabulary is commited through a sequence of primitive cogitant calls:
	 * <ul>
	 * <li>qnewenvironment
	 * <li>for all concept in concept type vocabulary:  qnewsupportobject env=... tp="c" and qcommitsupportobject tp="c".
	 * <li>for all r in relation type vocabulary:      qnewsupportobject env=... tp="r" and qcommitsupportobject tp="r" with an adequate signature.
	 * <li>qcommitimmediateless for the concept and relation type hierarchies.
	 * <li>one individual for each marker.
	 * </ul>
	 * 
	 * @param vocabulary the VocabularyGraph object to transfer into Cogitant.
	 */
	public boolean createServerSupport(CGObject vocabulary) throws Exception{
		int ctId;							// id of cogitant concept type
		int rtId;							// id of cogitant relation type
		CGObject ct;						// a concept type
		CGObject rt;						// a relation type
		Vector v;						// the cogitant answer
		String s;						// an element of the answer

		System.out.println("Creating new server ontology");

		// The previous environment is deleted without checking the server's answer. The maps are
		// then cleared so that ids from the old environment cannot leak in.
		if (currentEnvironment != -1){
			sendQuery("\n\t<qdeleteenvironment env=\""+currentEnvironment+"\"/>");
		}
		idServerMap.clear();
		idTallatecMap.clear();

		//-- Creates a new environment --
		v = sendQuery("\n\t<qnewenvironment/>");
		if (errorInAnswer(v.get(1))) {
			currentEnvironment = -1;
			closeServerSupport();
			throw new Exception("error: "+v.get(1));
		}
		s = (String)v.get(1);
		// The new id is taken from the text between the first two quotes of answer line 1.
		int quoteStart = s.indexOf("\"");
		int quoteEnd = s.indexOf("\"",quoteStart+1);
		currentEnvironment = Integer.parseInt(s.substring(quoteStart+1,quoteEnd));

		//-- transcodes concept types-- 
		HierarchyProperty ct_prop=(HierarchyProperty)vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
		Iterator ctl=ct_prop.getIterator();
		while (ctl.hasNext()){
			ct = (CGObject)ctl.next();
			if (trace)
				System.out.println(ct.getId());

			// creates a new concept type object in the server:
			v = sendQuery("\t<qnewsupportobject env=\""+currentEnvironment+"\" tp=\"c\"/>");
			if (errorInAnswer(v.get(1))) {
				// Every failure path deletes the partial environment and clears both maps before
				// throwing. Because of this, current_vocabulary stays null and commitGraph refuses
				// to run.
				closeServerSupport();
				throw new Exception("error: "+v.get(1));
			}
			s = (String)v.get(1);
			quoteStart = s.indexOf("\"");
			quoteEnd = s.indexOf("\"",quoteStart+1);
			ctId = Integer.parseInt(s.substring(quoteStart+1,quoteEnd));
			// no properties are set for a concept type, so it is committed directly
			v = sendQuery("\t<qcommitsupportobject env=\""+currentEnvironment+"\" tp=\"c\" id=\""+ctId+"\"></qcommitsupportobject>");
			if (errorInAnswer(v.get(1))) {
				closeServerSupport();
				throw new Exception("error: "+v.get(1));
			}
			// idServerMap is keyed by the server id as a string, and idTallatecMap holds the server
			// id as an Integer. commitGraph relies on both key forms.
			idServerMap.put(""+ctId, ct);
			idTallatecMap.put(ct.getId(),new Integer(ctId));
		}

		//-- Transcodes relation types --
		HierarchyProperty cr_prop=(HierarchyProperty)vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
		Iterator crl=cr_prop.getIterator();
		String query;
		while (crl.hasNext()){
			rt = (CGObject)crl.next();
			if (trace)
				System.out.println(rt.getId());
			// creates a new relation type object in the server:
			v = sendQuery("\t<qnewsupportobject env=\""+currentEnvironment+"\" tp=\"r\"/>");
			if (errorInAnswer(v.get(1))) {
				closeServerSupport();
				throw new Exception("error: "+v.get(1));
			}
			s = (String)v.get(1);
			quoteStart = s.indexOf("\"");
			quoteEnd = s.indexOf("\"",quoteStart+1);
			rtId = Integer.parseInt(s.substring(quoteStart+1,quoteEnd));
			query="\t<qcommitsupportobject env=\""+this.currentEnvironment+"\" tp=\"r\" id=\""+rtId+"\">";
			query+="<properties>\n\t\t\t<property type=\"Signature\" value=\"";
			// sets the signature property, signature positions are read from 1 to arity
			SignatureProperty signProp= (SignatureProperty)rt.getProperty("signature");
			// Signature positions run from 1 to arity and are sent space-separated. For arity 2,
			// with types mapped to 3 and 5, the value is "3 5".
			for (int argIndex=1; argIndex<=signProp.getArity(); argIndex++){
				String idType=(String)signProp.getTypeIdAt(argIndex);
				if (idType==null){
					closeServerSupport();
					throw new Exception("bad signature "+rt.getId());
				}
				query+=idTallatecMap.get(idType);
				if (argIndex!=signProp.getArity())
					query += " ";

			}

			query +="\"/>\n\t\t</properties> \n\t</qcommitsupportobject>";
			v= sendQuery(query);
			if (errorInAnswer(v.get(1))) {
				closeServerSupport();
				throw new Exception("error: "+v.get(1));}

			idServerMap.put(""+rtId, rt);
			idTallatecMap.put(rt.getId(),new Integer(rtId));
		}

		//-- Conceptual hierarchy transcoding --
		CGObjectConnection cnx;
		int ct1Id,ct2Id,rt1Id,rt2Id;
		Iterator ctconnectionl=ct_prop.getEdgeIterator();
		while (ctconnectionl.hasNext()){
			cnx = (CGObjectConnection)ctconnectionl.next();
			ct1Id= ((Integer)idTallatecMap.get(cnx.getSource().getId())).intValue();
			ct2Id= ((Integer)idTallatecMap.get(cnx.getTarget().getId())).intValue();
			v= sendQuery("\t<qcommitimmediateless env=\""+this.currentEnvironment+"\" tp=\"c\"> \n\t\t<qilid id1=\""+ct1Id+"\" id2=\""+ct2Id+"\" setunset=\"s\"/> \n\t</qcommitimmediateless>");
			


			if (errorInAnswer(v.get(1))) {
				closeServerSupport();
				throw new Exception("error: "+v.get(1));}
		}

		//-- Relations hierarchy transcoding --
		Iterator crconnectionl=cr_prop.getEdgeIterator();
		while (crconnectionl.hasNext()){
			cnx = (CGObjectConnection)crconnectionl.next();
			rt1Id= ((Integer)idTallatecMap.get(cnx.getSource().getId())).intValue();
			rt2Id= ((Integer)idTallatecMap.get(cnx.getTarget().getId())).intValue();
			v= sendQuery("\t<qcommitimmediateless env=\""+this.currentEnvironment+"\" tp=\"r\"> \n\t\t<qilid id1=\""+rt1Id+"\" id2=\""+rt2Id+"\" setunset=\"s\"/> \n\t</qcommitimmediateless>");
			if (errorInAnswer(v.get(1))) {
				closeServerSupport();
				throw new Exception("error: "+v.get(1));}
		}

		//-- Marker transcoding --
		MarkerProperty mprop=(MarkerProperty)vocabulary.getProperty("MARKERS");
		CGObject marker;
		Iterator markerl = mprop.getIterator();
		while (markerl.hasNext()){
			marker = (CGObject)markerl.next();
			System.out.println("submit "+marker+" as individual");
			if (!createServerIndividual(marker)){
				closeServerSupport();
				throw new Exception("can't create marker "+marker.getId());
			}
		}

		// The vocabulary is recorded only after every step has succeeded.
		current_vocabulary=vocabulary; 

		return true;
	}



	/**
	 * Creates a Cogitant individual description corresponding to the TallaTec marker.
	 * First create a new object in the server with the "qnewsupportobject" command.
	 * Than commit the individual support object with "qcommitsupportobject" command,
	 * the individual's concept type is retrieved from the idCoguimap hashtable. 
	 * 
	 * @param individual a marker object 
	 * @return true if the server accepted both commands
	 */
	protected boolean createServerIndividual(CGObject individual) throws java.io.IOException{
		String query;
		String id;
		Vector v;
		v = sendQuery("\t<qnewsupportobject env=\""+currentEnvironment+"\" tp=\"i\"/>");
		if (((String)v.get(1)).indexOf("error")!=-1) return false;
		TypeProperty tprop=(TypeProperty)individual.getProperty("type");
		// Only the first type of the marker is sent as the individual's concept type.
		Integer idType = (Integer)idTallatecMap.get(tprop.getTypes().get(0));
		id = getValueFromXMLLine((String)v.get(1),"id");
		query = "\t<qcommitsupportobject env=\""+currentEnvironment+"\" tp=\"i\" id=\""+id+"\">";
		query += "\n\t\t<properties> \n\t\t\t<property type=\"1001\" value=\""+individual.getPropertyValue("LABEL")+ "\"/>";
		query += "\n\t\t\t<property type=\"3\" value=\""+idType+"\"/> \n\t\t</properties>";
		query += "\n\t</qcommitsupportobject>";
		v = sendQuery(query);
		if (((String)v.get(1)).indexOf("error")!=-1) return false;
		idServerMap.put(id,individual);
		// Individuals are keyed by their label, not by their object id. commitGraph looks them up
		// through the referent's marker label.
		idTallatecMap.put(individual.getPropertyValue("LABEL")+"",new Integer(id));
		return true;
	}


	/**
	 * Get the value X in the string Y associated with a variable name V.
	 * <p>
	 * <pre>
	 * Format of the string Y : ...V="X"...
	 * Example Y = &lt;answer id="12"/&gt;
	 *     V = "id", 
	 *     X = "12"
	 * </pre>
	 */
	public static String getValueFromXMLLine(String line,String variable){
		// Returns null for a null argument, a name not found, or an empty value. The name is
		// matched as a plain substring at its first occurrence, and the value is assumed to start
		// two characters after it, just past the =". For line <answer id="12"/> and name "id", the
		// key is found at 8, the value starts at 12, the closing quote is at 14, and "12" is
		// returned.
		if ((line==null) || (variable==null)) return null;
		int keyIndex = line.indexOf(variable);
		if (keyIndex ==-1) return null;
		int valueEnd = line.indexOf("\"",keyIndex+variable.length()+2);
		if ((valueEnd == -1) || (valueEnd<=keyIndex+variable.length()+2)) return null;
		return line.substring(keyIndex+variable.length()+2,valueEnd); 
	}


	/**
	 * Commits a conceptual graph to the cogitant server. commitGraph returns information to link a local graph g to the
	 * possible response he'll receive from the server.
	 * return a Hashtable h containing adequate fields.
	 * <ul>
	 * <li> h.get("graph")      gives us the graph server id
	 * <li> h.get(""+i)         gives us the original object of internal index i
	 * </ul>
	 */
	protected Hashtable commitGraph(CGObject g) throws Exception{
		Vector v; // response to qnewenvironmentobject
		// Tracing is forced off both before and after the graph commit, whatever value it had on
		// entry.
		trace=false;

		if (current_vocabulary==null){
			throw new Exception("Vocabulary missing:  can't commit graph to cogitant server");
		}

		int gId; // graph id in server
		String s;
		int quoteStart;
		int quoteEnd;

		Hashtable result = new Hashtable(); // the returning result
		Hashtable internalById = new Hashtable(); // a map tallatec_id -> internal index

		SGGraphProperty gprop = (SGGraphProperty)g.getProperty("GRAPH_PROPERTY");
		MarkerProperty mprop=(MarkerProperty)current_vocabulary.getProperty("MARKERS");

		System.out.println("Commits graph "+g.getId());

		// Creates a new environment object
		v = sendQuery("\t<qnewenvironmentobject env=\""+currentEnvironment+"\" tp=\"g\"/>");
		s=(String)v.get(1); // id
		quoteStart=s.indexOf("\"");
		quoteEnd=s.indexOf("\"",quoteStart+1);
		gId = Integer.parseInt(s.substring(quoteStart+1,quoteEnd));
		result.put("graph",new Integer(gId));

		// Commits the graph object with id=gId
		String query = "\t<qcommitenvironmentobject env=\""+currentEnvironment+
		"\"> \n\t\t<graph set=\"5\" id=\""+gId+"\" size=\""+(gprop.getVertexCount()+1)+"\"> ";
		query += 	"\n\t\t\t<properties> \n\t\t\t\t<property type=\"1040\" value=\""+g.getId()+"\"/> \n\t\t\t</properties>";

		// calcul des index des concepts et relations
		int cpt=1;		
		query += "\n\t\t\t<internalgraph id=\"0\">";
		query += "\n\t\t\t\t<edge end=\"*\" label=\"P\"/>";
		CGObject c;
		Iterator conceptl = gprop.getConceptIterator();
		while (conceptl.hasNext()){
			c = (CGObject)conceptl.next();
			// The index is stored as a string key so that getProjections can map a server id2 back
			// to this object.
			result.put(""+cpt,c);
			internalById.put(c.getId(),new Integer(cpt));
			query += "\n\t\t\t\t<edge end=\""+cpt+"\" label=\"C\"/>";
			cpt++;
		}
		CGObject r;
		Iterator relationl = gprop.getRelationIterator();
		while (relationl.hasNext()){
			r = (CGObject)relationl.next();
			result.put(""+cpt,r);
			internalById.put(r.getId(),new Integer(cpt));
			query += "\n\t\t\t\t<edge end=\""+cpt+"\" label=\"C\"/>";
			cpt++;
		}
		cpt = 1;
		query +=  "\n\t\t\t</internalgraph>";

		CGObjectConnection cnx;

		// transcodage des concepts
		conceptl = gprop.getConceptIterator();
		while (conceptl.hasNext()){
			c = (CGObject)conceptl.next();
			TypeProperty tprop=(TypeProperty)c.getProperty("type");
			Integer idType = (Integer)idTallatecMap.get(tprop.getTypes().get(0));
			CGObject ct = (CGObject)idServerMap.get(""+idType);

			query += "\n\t\t\t<concept id=\""+internalById.get(c.getId())+"\">";
			query += "\n\t\t\t\t<properties> \n\t\t\t\t\t<property type=\"20\" value=\""+idType+"\"/>";
			// valeur de la property "referent"
			if (c.getPropertyValue("referent").equals("individual")){
				ReferentProperty refprop = (ReferentProperty)c.getProperty("referent");
				query +="\n\t\t\t\t\t<property type=\"21\" value=\"1\"/> \n\t\t\t\t\t<property type=\"22\" value=\""+idTallatecMap.get(refprop.getMarkerLabel())+ "\"/> \n\t\t\t\t</properties>";
			}
			else if (!c.getPropertyValue("referent").equals("variable")){ // generic
				query +="\n\t\t\t\t\t<property type=\"21\" value=\"0\"/> \n\t\t\t\t</properties>";
			}
			else {
				query +="\n\t\t\t\t</properties>";
			}
			// relations adjacentes
			query += "\n\t\t\t\t<edge end=\"0\" label=\"P\"/>";
			Vector linked_rel = gprop.getAdjacents(c);

			Vector vedges;
			for (Enumeration e = linked_rel.elements(); e.hasMoreElements();) {
				r = (CGObject)e.nextElement();
				vedges = gprop.getEdges(r, c);
				for (int j=0; j<vedges.size();j++){
					cnx = (CGObjectConnection)vedges.elementAt(j);
					// The edge label is the connection's NUMORDER, which gives the argument
					// position of the concept in the relation.
					query += "\n\t\t\t\t<edge end=\""+internalById.get(r.getId())+"\" label=\""+cnx.getPropertyValue("NUMORDER")+"\"/>";
				}
			}
			query += "\n\t\t\t</concept>";
		}

		// transcodage des relations
		relationl = gprop.getRelationIterator();
		while (relationl.hasNext()){
			r = (CGObject)relationl.next();
			TypeProperty tprop=(TypeProperty)r.getProperty("type");
			Integer idType = (Integer)idTallatecMap.get(tprop.getTypes().get(0));
			CGObject rt = (CGObject)idServerMap.get(""+idType);

			query += "\n\t\t\t<relation id=\""+internalById.get(r.getId())+"\">";
			query += "\n\t\t\t\t<properties> \n\t\t\t\t\t<property type=\"20\" value=\""+idType+"\"/>  \n\t\t\t\t</properties>";
			query += "\n\t\t\t\t<edge end=\"0\" label=\"P\"/>";

			// concepts adjacents
			Vector linked_c = gprop.getAdjacents(r);
			Vector vedges;
			for (Enumeration e = linked_c.elements(); e.hasMoreElements(); ){
				c = (CGObject)e.nextElement();
				vedges = gprop.getEdges(c, r);
				for (int j=0; j<vedges.size();j++){
					cnx = (CGObjectConnection)vedges.elementAt(j);
					query += "\n\t\t\t\t<edge end=\""+internalById.get(c.getId())+"\" label=\""+cnx.getPropertyValue("NUMORDER")+"\"/>";
				}
			}
			query += "\n\t\t\t</relation>";
		}

		query +="\n\t\t</graph> \n\t</qcommitenvironmentobject>";
		// The server's answer to the commit is not inspected. The caller receives only the index
		// table.
		v = sendQuery(query);

		trace=false;
		return result;
	}



	/**
	 * Computes projection of a graph g1 into a graph g2 by the following:
	 * <ul>
	 * <li>transcodage du graphe g1 (générique)
	 * <li>transcodage du graphe g2
	 * <li>qprojections   
	 * </ul>
	 *
	 * @param g1 the generic graphe, the source of the projection
	 * @param g2 the specialized graph, the target of the projection
	 *
	 * @return the vector of projections  (each item is a set of C/R where the generic object is mapped onto)
	 */
	public Vector getProjections(CGObject g1, CGObject g2) throws Exception{
		Vector result = new Vector(); // Chaque element contient un vecteur des objets de G2 (images) associé à chaque objet de G1 (prémage)
		Hashtable h1 = commitGraph(g1);
		Hashtable h2 = commitGraph(g2);
		Vector concerned_obj; // one projection optional objects
		int g1ServerId = ((Integer)h1.get("graph")).intValue();
		int g2ServerId = ((Integer)h2.get("graph")).intValue();

		String query = "\t<qprojections env=\""+currentEnvironment+"\" id1=\""+g1ServerId+"\" id2=\""+g2ServerId+"\"/>";
		Vector res=sendQuery(query);

		if (res.size()==1) // no answer body
			throw new Exception("projection failed: "+res.elementAt(0));

		// Line 1 of the answer carries the projection count in its size attribute. The following
		// lines are read as blocks that open with a line containing "<projection" and close with
		// one containing "</projection".
		int projNumber=Integer.parseInt(getValueFromXMLLine((String)res.get(1),"size")); // number of projections
		for (int i=2; i<res.size(); i++){
			if (((String)res.get(i)).indexOf("<projection")==-1) continue;
			concerned_obj = new Vector();
			i++;
			int id1,id2; // id of the back projection between server object and local client object
			// Each line inside a block pairs an internal index in g1 (id1) with one in g2 (id2).
			// Pairs with id1 equal to 0 are dropped, because index 0 is the graph node. The image
			// is looked up in h2, the index table returned by commitGraph.
			while (((String)res.get(i)).indexOf("</projection")==-1) {
				id1=Integer.parseInt(getValueFromXMLLine((String)res.get(i),"id1"));
				id2=Integer.parseInt(getValueFromXMLLine((String)res.get(i),"id2"));
				if (id1!=0)
					concerned_obj.addElement(h2.get(id2+""));
				i++;
			}
			result.add(concerned_obj);
		}
		System.out.println("Getting projections from "+g1+" into "+g2+" : "+projNumber+" projections");
		return result;
	}



	/**
	 * This changes a static field, so every user of the class sees the new address.
	 */
	public void setIp(String ip){
		COGITANT_IP=ip;
	}
	public void setPort(int port){
		COGITANT_PORT=port;
	}
}
