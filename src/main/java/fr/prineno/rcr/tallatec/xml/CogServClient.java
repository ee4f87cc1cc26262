/*
 * Talks to a Cogitant server over HTTP to mirror an editor's vocabulary and graphs and to ask it
 * for projections between two graphs. A single shared instance holds the login addresses, the
 * number of the server environment in use, maps between local and server ids, and a cache of
 * committed graphs keyed by graph id. Callers log in first, because every query is posted to the
 * address built by login. A support (vocabulary) must then exist, built type by type or in one
 * embedded load. Graphs can then be committed, and getProjections commits both graphs and turns
 * the server's couples back into local objects.
 */
package fr.prineno.rcr.tallatec.xml;

import fr.prineno.rcr.tallatec.appli.EditorManager;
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
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CogServClient {

	/**
	 * Both are built by login from the session answer and hold no scheme; the scheme is added in
	 * front of them when a request is made.
	 */
	private String encodedCogitantUrl = null, encodedMonitorUrl = null;

	/** the scheme of the server address given at login, "http://" when it names none */
	private String scheme = "http://";

	/**
	 * Set to true only by login and reset by disconnect; connect itself only reports it.
	 */
	public boolean connected = false;

	private String idSession = null;

	private String current_url = null;

	/**
	 * Last server graph id this client knows of; fastCommitGraphs numbers each new graph from the
	 * value after it.
	 */
	private int last_attributed_gId = -1;

	/**
	 * Server environment that holds the support and the graphs; -1 means there is none, and the
	 * commit methods then build one before going on.
	 */
	private int currentEnvironment = -1;

	/**
	 * Vocabulary last sent to the server; the commit methods refuse to run while it is null.
	 */
	private CGObject current_vocabulary = null;

	/**
	 * Server support-object id, as a decimal string, to the local type or marker object that was
	 * sent for it.
	 */
	private Hashtable idServerMap = new Hashtable(); // <String, CGObject>

	/**
	 * Local type id, or marker label for individuals, to the Integer id the server gave it;
	 * commitGraph reads it to turn types and referents into server ids.
	 */
	private Hashtable idTallatecMap = new Hashtable(); // <String, Integer>

	/**
	 * Graph id to the table a commit returned, so a graph already sent is not sent again unless
	 * force is set.
	 */
	private Hashtable commited_graphs = new Hashtable(); // <String, Hashtable>

	private static CogServClient instance = null;

	/**
	 * Lazily creates the one shared instance on first use.
	 */
	public static CogServClient getInstance() {
		if (instance == null) {
			instance = new CogServClient();
		}
		return instance;
	}

	private CogServClient() {

	}

	// ===================================================================================

	public synchronized boolean connect() throws Exception {
		// Returns the current state; this method opens no connection of its own.
		if (connected) {
			return true;
		}

		return connected;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized void disconnect() {
		// The environment number is forgotten before logging out; logout reports its own failures,
		// so the catch only sees errors thrown around it.
		try {
			currentEnvironment = -1;
			logout();

		} catch (Exception e) {
			e.printStackTrace();
		}
		connected = false;
		// Cached commits refer to the old session, so they are dropped together with it.
		commited_graphs.clear();
	}

	/**
	 * Escapes a value so that it can be placed inside an XML attribute
	 * 
	 * @param value the raw value
	 * @return the escaped value, or null if value is null
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Wraps and sends a query q to the cogitant Server by making the Http connection
	 * 
	 * @param q the unprefixed query
	 * @return the answer from server
	 */
	public String sendQuery(String q) throws Exception {
		// Posts q, wrapped in a cogitantquery element, as an iso-8859-1 XML body to the cogitant
		// address, then reads the whole answer. Lines are joined with no separator, so the
		// returned text is a single line. It needs login to have set encodedCogitantUrl.
		StringBuffer sb = new StringBuffer();
		URL url = new URL(scheme + encodedCogitantUrl + "?what=cogitantcs");
		URLConnection con = url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", "text/xml;charset=iso-8859-1");
		con.connect();
		PrintStream prtStream = new PrintStream(con.getOutputStream());
		String sdoc = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?> <cogitantquery requiresheader=\"0\">" + q + "</cogitantquery>";
		prtStream.print(sdoc);
		prtStream.flush();
		// The request body must be closed before the input stream is read, or the server may still
		// be waiting for the rest of the query.
		prtStream.close();

		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line;
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}

	public boolean closeServerSupport() throws Exception {
		// Local maps, cache and vocabulary are cleared before the server is asked anything, so
		// they are reset even when the delete query fails or no environment exists.
		idServerMap.clear();
		idTallatecMap.clear();
		commited_graphs.clear();
		current_vocabulary = null;
		last_attributed_gId = -1;
		if (currentEnvironment != -1) {
			System.out.println("Closing current support on server");
			String resp = sendQuery("\n\t<qdeleteenvironment env=\"" + currentEnvironment + "\"/>");
			// Returns true only when an environment existed and its deletion answer holds no
			// "error"; on a failed deletion currentEnvironment keeps its number.
			if (resp.indexOf("error") == -1) {
				currentEnvironment = -1;
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Verifies correct server answer
	 * 
	 * @param s Server answer as XML
	 * @return true if some error detected
	 */
	private boolean errorInAnswer(String s) {
		// Any answer containing the text "error", as well as a null or empty one, counts as a
		// failure.
		if (s == null || s.length() == 0 || s.indexOf("error") > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Send Vocabulary to Cogitant Server
	 * 
	 * @param vocabulary
	 * @param graphSet
	 */
	public void createServerSupport(CGObject vocabulary, CGObject graphSet) throws Exception {

		// An existing environment is deleted first, so each call starts from an empty support.
		if (currentEnvironment != -1) {
			closeServerSupport();
		}
		System.out.println("Creating new server support");

		String s = sendQuery("\n\t<qnewenvironment/>");
		if (errorInAnswer(s)) {
			closeServerSupport();
			throw new Exception("error: " + s);
		}

		Document doc = DocumentHelper.parseText(s);
		Element env_elem = (Element) doc.selectSingleNode("//cogitantanswer/newenvironment");
		// The env attribute of the newenvironment answer becomes the number that every later query
		// carries.
		currentEnvironment = Integer.parseInt(env_elem.attribute("env").getStringValue());

		{
			// concept type
			HierarchyProperty ct_prop = (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");

			// Each concept type takes two round trips: one to get a fresh server id and one to
			// commit it. The new id is then recorded in both maps.
			Iterator ctIt = ct_prop.getIterator();
			while (ctIt.hasNext()) {
				CGObject ct = (CGObject) ctIt.next();
				String req = "\t<qnewsupportobject env=\"" + currentEnvironment + "\" tp=\"c\"></qnewsupportobject>";
				
				s = sendQuery(req);
				if (errorInAnswer(s)) {
					// Every failure in this method deletes the partly built support and clears the
					// maps before throwing, so no half-built support is left.
					closeServerSupport();
					throw new Exception("error: " + s);
				}
				
				doc = DocumentHelper.parseText(s);
				Element elem = (Element) doc.selectSingleNode("//cogitantanswer/newsupportobject");

				int ctId = Integer.parseInt(elem.attribute("id").getStringValue());

				s = sendQuery("\t<qcommitsupportobject env=\"" + currentEnvironment + "\" tp=\"c\" id=\"" + ctId + "\"/>");

				if (errorInAnswer(s)) {
					closeServerSupport();
					throw new Exception("error: " + s);
				}
				idServerMap.put(new Integer(ctId) + "", ct);
				idTallatecMap.put(ct.getId(), new Integer(ctId));
			}

			// Relation type
			HierarchyProperty cr_prop = (HierarchyProperty) vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
			// Relation types come after concept types because their signatures are written with
			// the server ids of the concept types.
			Iterator rtIt = cr_prop.getIterator();
			while (rtIt.hasNext()) {
				CGObject rt = (CGObject) rtIt.next();

				s = sendQuery("\t<qnewsupportobject env=\"" + currentEnvironment + "\" tp=\"r\"/>");
				if (errorInAnswer(s)) {
					closeServerSupport();
					throw new Exception("error: " + s);
				}
				doc = DocumentHelper.parseText(s);
				Element elem = (Element) doc.selectSingleNode("//cogitantanswer/newsupportobject");

				int rtId = Integer.parseInt(elem.attribute("id").getStringValue());
				String query = "\t<qcommitsupportobject env=\"" + currentEnvironment + "\" tp=\"r\" id=\"" + rtId
						+ "\">" + "<properties>\n\t\t\t<property type=\""
						+ "Signature" + "\" value=\"";

				SignatureProperty signProp = (SignatureProperty) rt.getProperty("signature");
				// Signature positions run from 1 to the arity and are written as server concept
				// type ids separated by spaces; with arity 2 and types mapped to 4 and 7 the value
				// is "4 7".
				for (int k = 1; k <= signProp.getArity(); k++) {
					String idType = (String) signProp.getTypeIdAt(k);
					if (idType == null) {
						throw new Exception("bad signature " + rt.getId());
					}
					// If a signature type has no server id yet, the text "null" is written into
					// the value.
					query += idTallatecMap.get(idType);
					if (k != signProp.getArity()) {
						query += " ";
					}
				}
				query += "\"/>\n\t\t</properties> \n\t</qcommitsupportobject>";

				s = sendQuery(query);
				if (errorInAnswer(s)) {
					closeServerSupport();
					throw new Exception("error: " + s);
				}

				idServerMap.put(new Integer(rtId) + "", rt);
				idTallatecMap.put(rt.getId(), new Integer(rtId));
			}

			// concept type edges
			Iterator ctEdgeIt = ct_prop.getEdgeIterator();
			// Subtype edges are sent only once every type has a server id; the source and target
			// of each edge are looked up in idTallatecMap, which fails if either type was not
			// sent.
			while (ctEdgeIt.hasNext()) {
				CGObjectConnection cnx = (CGObjectConnection) ctEdgeIt.next();
				int ct1Id = ((Integer) idTallatecMap.get(cnx.getSource().getId())).intValue();
				int ct2Id = ((Integer) idTallatecMap.get(cnx.getTarget().getId())).intValue();
				s = sendQuery("\t<qcommitimmediateless env=\"" + currentEnvironment + "\" tp=\"c\"> \n\t\t<qilid id1=\"" + ct1Id + "\" id2=\""
						+ ct2Id + "\" setunset=\"s\"/> \n\t</qcommitimmediateless>");
				if (errorInAnswer(s)) {
					closeServerSupport();
					throw new Exception("error: " + s);
				}
			}
			// relation type edges
			Iterator rtEdgeIt = cr_prop.getEdgeIterator();
			while (rtEdgeIt.hasNext()) {
				CGObjectConnection cnx = (CGObjectConnection) rtEdgeIt.next();
				int rt1Id = ((Integer) idTallatecMap.get(cnx.getSource().getId())).intValue();
				int rt2Id = ((Integer) idTallatecMap.get(cnx.getTarget().getId())).intValue();
				s = sendQuery("\t<qcommitimmediateless env=\"" + currentEnvironment + "\" tp=\"r\"> \n\t\t<qilid id1=\"" + rt1Id + "\" id2=\""
						+ rt2Id + "\" setunset=\"s\"/> \n\t</qcommitimmediateless>");
				if (errorInAnswer(s)) {
					closeServerSupport();
					throw new Exception("error: " + s);
				}
			}
		}

		// Marker (individuals)
		MarkerProperty mprop = (MarkerProperty) vocabulary.getProperty("MARKERS");
		// Individuals need the server id of their type, so they are created after all types. A
		// marker the server refuses is only reported, and creating the support still succeeds.
		Iterator markerIt = mprop.getIterator();
		while (markerIt.hasNext()) {
			CGObject marker = (CGObject) markerIt.next();
			if (!createServerIndividual(marker)) {
				System.out.println("marker " + marker.getId() + " not accepted");
			}
		}
		// Local marker (individuals)
		MarkerProperty locale_mprop = (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
		// The graph set may have no local markers; a null property simply skips this loop.
		Iterator localeMarkerIt = locale_mprop == null ? null : locale_mprop.getIterator();
		while (localeMarkerIt != null && localeMarkerIt.hasNext()) {
			CGObject marker = (CGObject) localeMarkerIt.next();
			if (!createServerIndividual(marker)) {
				System.out.println("marker " + marker.getId() + " not accepted");
			}
		}
		// Recorded last, so a vocabulary that failed part way is never left as the current one.
		current_vocabulary = vocabulary;
	}

	/**
	 * Creates one individual on the server and commits its label and the server id of its first
	 * type. It returns false, without throwing, when either query's answer holds "error".
	 */
	protected boolean createServerIndividual(CGObject individual) throws Exception {
		String s = sendQuery("\t<qnewsupportobject env=\"" + currentEnvironment + "\" tp=\"i\"/>");

		if (errorInAnswer(s)) {
			return false;
		}

		TypeProperty tprop = (TypeProperty) individual.getProperty("type");
		Integer idType = (Integer) idTallatecMap.get(tprop.getTypes().get(0).getId());

		// The id is cut out of the raw answer text rather than parsed as XML; see
		// getValueFromXMLLine.
		String id = getValueFromXMLLine(s, "id");
		String query = "\t<qcommitsupportobject env=\"" + currentEnvironment + "\" tp=\"i\" id=\"" + id + "\">";
		query += "\n\t\t<properties> \n\t\t\t<property type=\"" + "1001" + "\" value=\""
				+ escapeXml(String.valueOf(individual.getPropertyValue("LABEL"))) + "\"/>";
		query += "\n\t\t\t<property type=\"" + "3" + "\" value=\"" + idType + "\"/> \n\t\t</properties>";
		query += "\n\t</qcommitsupportobject>";

		s = sendQuery(query);
		if (errorInAnswer(s)) {
			return false;
		}
		idServerMap.put(id, individual);
		// The individual is keyed by its label, not its object id, because commitGraph looks
		// referents up by marker label.
		idTallatecMap.put(individual.getPropertyValue("LABEL") + "", new Integer(id));
		return true;
	}

	/**
	 * Get variable of XML line
	 * 
	 * Usage:
	 * <ul>
	 * <li>getValueFromXMLLine("&lt;concept valuie=\"0\"/&gt;" , "valuie" ) return 0</li>
	 * </ul>
	 * 
	 * @param line     The line with variable
	 * @param variable The variable to get [~ XML attribute name]
	 * @return null if variable not in line or empty
	 */
	public static String getValueFromXMLLine(String line, String variable) {
		// Takes the first place the name appears in the line and skips two characters past it, for
		// the equals sign and the opening quote. The value is the text up to the next quote. In
		// `<x id="12"/>` with "id" the name starts at 3, the value at 7 and the closing quote is
		// at 9, giving "12". An empty value such as id="" also yields null.
		if (line == null || variable == null) {
			return null;
		}

		int i = line.indexOf(variable);
		if (i != -1) {
			int j = line.indexOf("\"", i + variable.length() + 2);
			if (j != -1 && j > i + variable.length() + 2) {
				return line.substring(i + variable.length() + 2, j);
			}

		} else {
			return null;
		}
		return null;
	}

	/**
	 * формируем на сервере цога граф
	 * 
	 * @param g     граф
	 * @param force true если надо загнать граф заново, не глядя в кеш
	 * @param cache true если надо сохранить результат в кеш
	 * @return : в Hashtable связки <внутренний id, объект графа> и <graph, id графа на сервере>
	 * @throws Exception
	 */
	public Hashtable commitGraph(CGObject g, boolean force, boolean cache) throws Exception {
		// Builds the whole graph as one hand-written commit query. Vertices get local numbers:
		// concepts take 1..n in iterator order, then relations take n+1..n+m, and 0 is the
		// internalgraph element. With 2 concepts and 1 relation the concepts are 1 and 2 and the
		// relation is 3. The returned table maps each number, as a string, to its object, and
		// "graph" to the server graph id. getProjections relies on these keys.
		if (current_vocabulary == null) {
			throw new Exception("Vocabulary missing:  can't commit graph to cogitant server");
		}
		if (currentEnvironment < 0) {
			// With no environment the support is rebuilt from the current vocabulary and the
			// editor's graph set before the graph is sent.
			createServerSupport(current_vocabulary, EditorManager.instance().getGraphSet());
		}

		String idGraph = g.getId();

		if (!force) { // если не требуется загнать все
			Hashtable commited_graph = (Hashtable) commited_graphs.get(idGraph); // вытащим из кеша
			if (commited_graph != null) {
				return commited_graph; // вернем что достали из кеша
			}
		}

		Hashtable result = new Hashtable();

		Hashtable internalById = new Hashtable();

		SGGraphProperty gprop = (SGGraphProperty) g.getProperty("GRAPH_PROPERTY");

		// creation graph id
		String s = sendQuery("\t<qnewenvironmentobject env=\"" + currentEnvironment + "\" tp=\"g\"/>");
		Document doc = DocumentHelper.parseText(s);
		Element elem = (Element) doc.selectSingleNode("//cogitantanswer/newenvironmentobject");
		// The server graph id is reserved before the graph content is committed.
		int gId = Integer.parseInt(elem.attribute("id").getStringValue());
		result.put("graph", new Integer(gId));

		// commit graph
		String query = "\t<qcommitenvironmentobject env=\"" + currentEnvironment + "\"> \n\t\t<graph set=\"5\" id=\"" + gId + "\" size=\""
				+ (gprop.getVertexCount() + 1) + "\"> ";

		query += "\n\t\t\t<properties> \n\t\t\t\t<property type=\"" + "1040" + "\" value=\""
				+ escapeXml(g.getId()) + "\"/> \n\t\t\t</properties>";

		int cpt = 1;
		{ // internal graph
			query += "\n\t\t\t<internalgraph id=\"0\">";
			// The internal graph lists an edge to every concept and relation number, plus one "*"
			// edge labelled P.
			query += "\n\t\t\t\t<edge end=\"*\" label=\"P\"/>";

			Iterator conceptIt = gprop.getConceptIterator();
			while (conceptIt.hasNext()) {
				CGObject c = (CGObject) conceptIt.next();
				result.put(new Integer(cpt) + "", c);
				internalById.put(c.getId(), new Integer(cpt));
				query += "\n\t\t\t\t<edge end=\"" + cpt + "\" label=\"C\"/>";
				cpt++;
			}
			Iterator relationIt = gprop.getRelationIterator();
			while (relationIt.hasNext()) {
				CGObject r = (CGObject) relationIt.next();
				result.put(new Integer(cpt) + "", r);
				internalById.put(r.getId(), new Integer(cpt));
				query += "\n\t\t\t\t<edge end=\"" + cpt + "\" label=\"C\"/>";
				cpt++;
			}
			cpt = 1;

			query += "\n\t\t\t</internalgraph>";
		}

		// concepts
		Iterator conceptPassIt = gprop.getConceptIterator();
		while (conceptPassIt.hasNext()) {
			CGObject c = (CGObject) conceptPassIt.next();

			TypeProperty tprop = (TypeProperty) c.getProperty("type");
			Integer idType = (Integer) idTallatecMap.get(tprop.getTypes().get(0).getId());
			CGObject ct = (CGObject) idServerMap.get(idType + "");

			// Concepts are written with the local number given in the internal graph pass, so both
			// passes must walk concepts in the same order.
			query += "\n\t\t\t<concept id=\"" + internalById.get(c.getId()) + "\">";
			query += "\n\t\t\t\t<properties> \n\t\t\t\t\t<property type=\"" + "20" + "\" value=\"" + idType
					+ "\"/>";

			// Individual referents carry the server id of the marker, found under the marker
			// label; variable referents add no referent property; any other referent gets the
			// value 0.
			if (c.getPropertyValue("referent").equals("individual")) {
				ReferentProperty refprop = (ReferentProperty) c.getProperty("referent");
				query += "\n\t\t\t\t\t<property type=\"" + "21"
					+ "\" value=\"1\"/> \n\t\t\t\t\t<property type=\""
					+ "22" + "\" value=\""
						+ idTallatecMap.get(refprop.getMarkerLabel()) + "\"/> \n\t\t\t\t</properties>";

			} else if (c.getPropertyValue("referent").equals("variable")) {
				// only close the properties
				query += "\n\t\t\t\t</properties>";
			} else {
				query += "\n\t\t\t\t\t<property type=\"" + "21"
						+ "\" value=\"0\"/> \n\t\t\t\t</properties>";
			}

			// Each concept links back to node 0 with label P, then to every adjacent relation,
			// with each edge labelled by its NUMORDER value.
			query += "\n\t\t\t\t<edge end=\"0\" label=\"P\"/>";

			Vector linked_rel = gprop.getAdjacents(c);
			for (Enumeration e = linked_rel.elements(); e.hasMoreElements();) {
				CGObject r = (CGObject) e.nextElement();
				Vector vedges = gprop.getEdges(r, c);
				for (int j = 0; j < vedges.size(); j++) {
					CGObjectConnection cnx = (CGObjectConnection) vedges.elementAt(j);
					query += "\n\t\t\t\t<edge end=\"" + internalById.get(r.getId()) + "\" label=\""
							+ cnx.getPropertyValue("NUMORDER") + "\"/>";
				}
			}
			query += "\n\t\t\t</concept>";
		}

		// relation
		Iterator relationPassIt = gprop.getRelationIterator();
		while (relationPassIt.hasNext()) {

			CGObject r = (CGObject) relationPassIt.next();

			TypeProperty tprop = (TypeProperty) r.getProperty("type");
			Integer idType = (Integer) idTallatecMap.get(tprop.getTypes().get(0).getId());
			CGObject rt = (CGObject) idServerMap.get(idType + "");

			query += "\n\t\t\t<relation id=\"" + internalById.get(r.getId()) + "\">";
			query += "\n\t\t\t\t<properties> \n\t\t\t\t\t<property type=\"" + "20" + "\" value=\"" + idType
					+ "\"/>  \n\t\t\t\t</properties>";
			query += "\n\t\t\t\t<edge end=\"0\" label=\"P\"/>";
			// Relations mirror the concept pass: an edge to node 0, then one edge per connection
			// to each adjacent concept, labelled by NUMORDER.
			Vector linked_c = gprop.getAdjacents(r);
			for (Enumeration e = linked_c.elements(); e.hasMoreElements();) {
				CGObject c = (CGObject) e.nextElement();
				Vector vedges = gprop.getEdges(c, r);
				for (int j = 0; j < vedges.size(); j++) {
					CGObjectConnection cnx = (CGObjectConnection) vedges.elementAt(j);
					query += "\n\t\t\t\t<edge end=\"" + internalById.get(c.getId()) + "\" label=\""
							+ cnx.getPropertyValue("NUMORDER") + "\"/>";
				}
			}
			query += "\n\t\t\t</relation>";
		}

		query += "\n\t\t</graph> \n\t</qcommitenvironmentobject>";
		s = sendQuery(query);
		if (errorInAnswer(s)) {
			throw new Exception("error: " + s);
		}

		// Only a successful commit reaches the cache; a failed one throws first.
		if (cache) {
			commited_graphs.put(idGraph, result); // сохраним в кеш
		}
		return result;
	}

	/**
	 * commiting graph
	 * 
	 * @param g
	 * @return
	 * @throws Exception
	 */
	public Hashtable fastCommitGraph(CGObject g, boolean force, boolean cache) throws Exception {

		// Sends the graph as embedded CoGXML in a single load query. It then asks the server for
		// the loaded graph so that it can learn which server vertex numbers were given to which
		// vertices. The returned table has the same shape as the one from commitGraph.
		if (current_vocabulary == null) {
			throw new Exception("Vocabulary missing:  can't commit graph to cogitant server");
		}
		if (currentEnvironment < 0) // no support
		{
			// With no environment the support is built with the embedded load rather than type by
			// type.
			fastCreateServerSupport(current_vocabulary);
		}

		String idGraph = g.getId();

		if (!force) {
			Hashtable commited_graph = (Hashtable) commited_graphs.get(idGraph);
			if (commited_graph != null) {
				return commited_graph;
			}
		}

		Document qdoc = DocumentHelper.createDocument();
		Element root = qdoc.addElement("qloadgraphs");
		root.addAttribute("embedded", "cogxml");

		Element cogxml_elem = DocumentHelper.createElement("cogxml");

		Element graph_elem = CoGXMLWriter.instance().createGraphElement(g, g, true);
		cogxml_elem.add(graph_elem);

		root.addCDATA(cogxml_elem.asXML());

		String s = sendQuery(root.asXML());

		if (errorInAnswer(s)) {
			// A failed load ends the whole session, not only this commit.
			disconnect();
			throw new Exception("error: " + s);
		}

		Document doc = DocumentHelper.parseText(s);
		Element elem_idgraph = (Element) doc.selectSingleNode("//cogitantanswer/loadgraphs/loadedgraph");
		int cogitantGraphId = Integer.parseInt(elem_idgraph.attribute("id").getStringValue());
		last_attributed_gId = cogitantGraphId;
		Hashtable result = new Hashtable();

		/*
		 * Maps id:String (id chosen by user to identify graph vertex) to
		 * serverGraphElementId:Integer
		 */
		Hashtable internalById = new Hashtable();
		SGGraphProperty gprop = (SGGraphProperty) g.getProperty("GRAPH_PROPERTY");

		qdoc.clearContent();
		Element qroot = qdoc.addElement("qgraph");
		qroot.addAttribute("env", 0 + "");
		qroot.addAttribute("id", new Integer(cogitantGraphId) + "");
		s = sendQuery(qroot.asXML());

		System.out.println("qgraph=" + s);

		doc = DocumentHelper.parseText(s);
		Element elem = (Element) doc.selectSingleNode("//cogitantanswer/graph");
		int graphSize = Integer.parseInt(elem.attribute("size").getStringValue());

		// Collects the ends of the internal graph's edges in server order, skipping the "*" end.
		// They are then matched by position: the first ends go to concepts in iterator order and
		// the remaining ones to relations.
		int[] serverId = new int[graphSize];

		elem = (Element) doc.selectSingleNode("//cogitantanswer/graph/internalgraph");
		Iterator edgeIt = elem.elementIterator("edge");
		int cpt = 0;
		while (edgeIt.hasNext()) {
			Element edge_element = (Element) edgeIt.next();
			String end = edge_element.attribute("end").getStringValue();
			if (!end.equals("*")) {
				serverId[cpt++] = Integer.parseInt(end);
			}
		}
		cpt = 0;

		Iterator conceptIt = gprop.getConceptIterator();
		while (conceptIt.hasNext()) {
			CGObject c = (CGObject) conceptIt.next();
			result.put(serverId[cpt] + "", c);
			internalById.put(c.getId(), new Integer(serverId[cpt]));
			cpt++;
		}

		Iterator relationIt = gprop.getRelationIterator();
		while (relationIt.hasNext()) {
			CGObject r = (CGObject) relationIt.next();
			result.put(serverId[cpt] + "", r);
			internalById.put(r.getId(), new Integer(serverId[cpt]));
			cpt++;
		}

		// The server graph id is stored under the same "graph" key that getProjections reads.
		result.put("graph", new Integer(cogitantGraphId));
		if (cache) {
			commited_graphs.put(idGraph, result);
		}
		return result;

	}

	/**
	 * commiting graph
	 * 
	 * @param graphSet
	 * @throws Exception
	 */
	public void fastCommitGraphs(CGObject graphSet) throws Exception {

		// Sends every graph of the set in one embedded load and does not read the answer. Server
		// ids are then assumed: graph ids continue from last_attributed_gId, one per root of the
		// graph hierarchy, in root order. If last_attributed_gId is 4 and there are three roots,
		// they get 5, 6 and 7, and 7 is kept. Vertices are numbered 1..n+m per graph as in
		// commitGraph. Every graph is cached, whatever any cache flag elsewhere says.
		if (current_vocabulary == null) {
			throw new Exception("Vocabulary missing:  can't commit graph to cogitant server");
		}
		if (currentEnvironment < 0) {
			fastCreateServerSupport(current_vocabulary);
		}

		System.out.println("Creating graph set with fast method");

		Document qdoc = DocumentHelper.createDocument();
		Element root = qdoc.addElement("qloadgraphs");
		root.addAttribute("embedded", "cogxml");

		Element cogxml_elem = DocumentHelper.createElement("cogxml");

		CoGXMLWriter.instance().createGraphSetElements(cogxml_elem, graphSet);

		root.addCDATA(cogxml_elem.asXML());

		sendQuery(root.asXML());

		HierarchyProperty hp = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");

		Vector roots = hp.getRoots();
		int gId = last_attributed_gId + 1;
		for (int j = 0; j < roots.size(); j++) {
			Hashtable result = new Hashtable();
			Hashtable internalById = new Hashtable();

			CGObject g = (CGObject) roots.elementAt(j);
			String idGraph = g.getId();
			SGGraphProperty gprop = (SGGraphProperty) g.getProperty("GRAPH_PROPERTY");

			int cpt = 1;
			Iterator conceptIt = gprop.getConceptIterator();
			while (conceptIt.hasNext()) {
				CGObject c = (CGObject) conceptIt.next();
				result.put(new Integer(cpt) + "", c);
				internalById.put(c.getId(), new Integer(cpt));
				cpt++;
			}
			Iterator relationIt = gprop.getRelationIterator();
			while (relationIt.hasNext()) {
				CGObject r = (CGObject) relationIt.next();
				result.put(new Integer(cpt) + "", r);
				internalById.put(r.getId(), new Integer(cpt));
				cpt++;
			}
			result.put("graph", new Integer(gId));
			last_attributed_gId = gId;
			commited_graphs.put(idGraph, result);
			gId++;
		}

	}

	/**
	 * Loads a vocabulary on the server by sending its file location to server
	 * 
	 * @param fileName
	 * @param voc
	 * @throws Exception
	 */
	public void commitVocabulary(String fileName, CGObject voc) throws Exception{
	
		// Any previous environment is deleted without checking the answer, and the id maps are
		// cleared because the server ids they held are gone.
		if (currentEnvironment != -1) {
			sendQuery("\n\t<qdeleteenvironment env=\""+currentEnvironment+"\"/>");
		}
		idServerMap.clear();
		idTallatecMap.clear();
		
		String s = sendQuery("\n\t<qnewenvironment/>");
		if (errorInAnswer(s)) {
			closeServerSupport();
			throw new Exception("error: " + s);
		}
		
		// The environment number is the text between the first two quotes of the answer.
		int quoteStart = s.indexOf("\"");
		int quoteEnd   = s.indexOf("\"",quoteStart + 1);
		currentEnvironment= Integer.parseInt( s.substring(quoteStart + 1, quoteEnd) );
		
		// The server reads the support from fileName itself. Nothing is sent type by type, so
		// idServerMap and idTallatecMap stay empty after this call.
		s = sendQuery("\t<qloadsupport env=\""+currentEnvironment+"\" file=\"" + escapeXml(fileName) + "\"/>");
		if (errorInAnswer(s)) {
			closeServerSupport();
			throw new Exception("error: " + s);
		}
		quoteStart = s.indexOf("\"");
		quoteEnd = s.indexOf("\"", quoteStart + 1);
		
		current_vocabulary = voc;
		
		
	}
	
	public void fastCreateServerSupport(CGObject voc) throws Exception{
		// Replaces any current support with a new environment loaded from a CoGXML rendering of
		// voc sent inside the query. Like commitVocabulary, it leaves the id maps empty.
		if (currentEnvironment != -1) {
			closeServerSupport();
		}
		System.out.println("Creating support with fast method");

		//Create new environment
		String s = sendQuery("\n\t<qnewenvironment/>");
		if (errorInAnswer(s)) {
			closeServerSupport();
			throw new Exception("error: " + s);
		}
		
		Document doc = DocumentHelper.parseText(s);
		Element env_elem = (Element)doc.selectSingleNode("//cogitantanswer/newenvironment");
		currentEnvironment = Integer.parseInt(env_elem.attribute("env").getStringValue());


		Document qdoc = DocumentHelper.createDocument();
		Element root = qdoc.addElement("qloadsupport");
		root.addAttribute("embedded", "cogxml");
		Element support_elem = CoGXMLWriter.instance().createSupportElement(voc, true);
		Element cogxml_elem = DocumentHelper.createElement("cogxml");
		cogxml_elem.add(support_elem);
		root.addCDATA(cogxml_elem.asXML());
		s = root.asXML();

		s = sendQuery(s);
		if (errorInAnswer(s)) {
			closeServerSupport();
			throw new Exception("error: " + s);
		}

		// Set only after the load answer holds no "error".
		current_vocabulary = voc;
		
	}
	
	/**
	 * Dropping the cache entry makes the next commit of this graph send it again.
	 */
	public void graphChanged(CGObject graph) {
		if (commited_graphs.get(graph.getId()) != null) { // если граф есть в кеше
			String idGraph = graph.getId();
			commited_graphs.remove(idGraph); // убираем из кеша
		}
	}
	
	/**
	 * Both graphs are committed with caching, so repeated calls reuse their server ids unless
	 * force_commit is set. Each projection element becomes a DefaultProjection that maps source
	 * object ids to target objects and keeps the targets in couple order. If the same source
	 * appears twice, the map keeps the later target while the list keeps both. Couples whose
	 * numbers are not in the commit tables are reported and left out.
	 */
	public Vector getProjections(CGObject g1, CGObject g2, boolean force_commit) throws Exception {
		/*
		 * before asking for projections commit graph (will use cache if graph has
		 * already been commited)
		 */
		Hashtable h1 = fastCommitGraph(g1, force_commit, true);
		Hashtable h2 = fastCommitGraph(g2, force_commit, true);

		Vector result = new Vector(); // will contains found projections

		// These are the "graph" entries placed in the tables by the commit methods.
		int g1ServerId = ((Integer) h1.get("graph")).intValue();
		int g2ServerId = ((Integer) h2.get("graph")).intValue();

		String query = "\t<qprojections env=\"" + currentEnvironment + "\" id1=\"" + g1ServerId + "\" id2=\"" + g2ServerId + "\"/>";

		String s = sendQuery(query);
		System.out.println(s);
		if (errorInAnswer(s)) {
			throw new Exception("projection failed: " + s);
		}

		Document doc = DocumentHelper.parseText(s);
		Element projections_elem = (Element) doc.selectSingleNode("//cogitantanswer/projections");
		int nb_projs = Integer.parseInt(projections_elem.attribute("size").getStringValue());

		Iterator projectionIt = projections_elem.elementIterator("projection");

		while (projectionIt.hasNext()) {
			Element projection = (Element) projectionIt.next();
			Vector targets = new Vector();
			Hashtable sourceIndex = new Hashtable();
			Iterator coupleIt = projection.elementIterator("couple");
			while (coupleIt.hasNext()) {
				Element couple = (Element) coupleIt.next();
				int id1 = Integer.parseInt(couple.attributeValue("id1"));
				int id2 = Integer.parseInt(couple.attributeValue("id2"));
				if (id1 != 0) { // top not mapped
					CGObject o1 = (CGObject) h1.get(id1 + "");
					CGObject o2 = (CGObject) h2.get(id2 + "");
					if (o1 == null || o2 == null) {
						System.out.println("mapping pb with couple id1=" + id1 + " id2=" + id2);
					} else {
						sourceIndex.put(o1.getId(), o2);
						targets.addElement(o2);
					}
				}
			}
			result.add(new DefaultProjection(g1, g2, sourceIndex, targets));
		}
		return result;
	}

	public void resetCommitedCache() {
		// Forgets every committed graph without touching the server, so all graphs are sent again
		// on their next commit.
		commited_graphs.clear();
	}

	public void logout() {
		// Failures are only printed, so disconnect always goes on to reset its state.
		System.out.println("logout");
		try {
			URL url = new URL(scheme + encodedCogitantUrl + "?what=logout");
			url.openStream().close();
		} catch (Exception e) {
			System.out.println("can't logout correctly: " + e.getMessage());
		}
	}

	/**
	 * приконнектится к серверу
	 * 
	 * @param surl
	 * @param userId
	 * @param passWord
	 */
	public void login(String surl, String userId, String passWord) throws Exception {

		surl = surl.trim();
		int i = surl.indexOf("://");
		scheme = "http://";
		if (i > -1) {
			scheme = surl.substring(0, i + 3);
			surl = surl.substring(i + 3);
		}
		if (!surl.endsWith("/")) {
			surl += "/";
		}

		// Credentials are sent in the pw parameter as userId:passWord, each URL-encoded on its own
		// so that a colon inside either one stays apart from the separator.
		URL url = new URL(scheme + surl + "login" + "?pw=" + URLEncoder.encode(userId, "UTF-8") + ":" + URLEncoder.encode(passWord, "UTF-8"));
		URLConnection con = url.openConnection();

		con.setDoInput(true);
		con.setDoOutput(false);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", "text/xml");
		con.connect();

		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line;
		StringBuffer sb = new StringBuffer();
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		in.close();

		Document doc = DocumentHelper.parseText(sb.toString());
		// An answer without a session element is taken as a refused login.
		Element elem = (Element) doc.selectSingleNode("//session");

		if (elem == null) {
			throw new Exception("Identification failed on " + surl);
		}
		encodedCogitantUrl = elem.attribute("encodedUrl").getStringValue();
		// The text after "login" in the encoded address is kept and put after "monitor" and
		// "cogitant" under the base address, giving the two addresses used later.
		int idx = encodedCogitantUrl.indexOf("login");

		encodedMonitorUrl = surl + "monitor" + encodedCogitantUrl.substring(idx + "login".length());
		encodedCogitantUrl = surl + "cogitant" + encodedCogitantUrl.substring(idx + "login".length());
		current_url = surl;
		idSession = elem.attribute("id").getStringValue();
		connected = true;
	}

	public String getCurrentUrl() {
		// Returns the placeholder text "no connection" rather than null when not logged in.
		if (!connected) {
			return "no connection";
		}
		return current_url;
	}

	public String getMonitorUrl() {
		if (!connected) {
			return "no connection";
		}
		return encodedMonitorUrl;
	}

	public CGObject getCurrentVocabulary() {
		return current_vocabulary;
	}

	public Hashtable getCommitedGraphs() {
		return commited_graphs;
	}

	/**
	 * Sets the vocabulary only if no vocabulary is current
	 * 
	 * @param new_voc
	 */
	public void setNewVocabulary(CGObject new_voc) {
		// Leaves an existing vocabulary untouched; only the support-building methods replace it.
		if (current_vocabulary == null) {
			current_vocabulary = new_voc;
		}
	}

}
