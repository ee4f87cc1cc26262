/*
 * Builds a small vocabulary and conceptual graphs as trees of property-bearing CGObjects, starts a
 * Cogitant server in this JVM on a free loopback port, and checks the projections CogitantClient
 * gets back. vocabulary() must run before graph(), since graph() looks up type and marker names in
 * the maps vocabulary() fills. graph() records its vertices in last, which projections() reads to
 * write each projection as position pairs. The shared client singleton is pointed at this server
 * and set back to its configured address and port in a finally block.
 */
package fr.prineno.rcr.tallatec.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import cogitant.server.CogitantServer;

/** The client of the Cogitant server against the stand-in, started here on a free loopback port. */
class CogitantClientTest {

	private final Map<String, CGObject> types = new LinkedHashMap<String, CGObject>();
	private final Map<String, CGObject> markers = new LinkedHashMap<String, CGObject>();
	/**
	 * Shared by every graph built, so vertex ids v0, v1 and so on and graph ids stay distinct
	 * across all graphs of one test.
	 */
	private int next = 0;

	private static CGObject object(String id, String label, int nature) {
		CGObject cog = new CGObject();
		cog.addProperty(new StringProperty("ID", id, null));
		cog.addProperty(new StringProperty("LABEL", label, "label"));
		cog.addProperty(new NatureProperty(nature));
		return cog;
	}

	/** the hierarchy of the types of this nature, each {parent, child} pair a kind-of edge */
	private HierarchyProperty hierarchy(String key, int nature, String[][] order) {
		// Only types of the requested nature go in, keyed by id in the order they were added.
		Map<String, CGObject> v = new LinkedHashMap<String, CGObject>();
		for (CGObject t : types.values())
			if (t.getNature() == nature)
				v.put(t.getId(), t);
		Vector<CGObjectConnection> e = new Vector<CGObjectConnection>();
		for (String[] o : order) {
			CGObjectConnection cnx = new CGObjectConnection(types.get(o[0]), types.get(o[1]));
			cnx.addProperty(new NatureProperty(11));
			e.add(cnx);
		}
		// The last argument is true only for the hierarchy of nature 2, the nature given to
		// Entity, Person, Student and City.
		return new HierarchyProperty(key, v, e, nature == 2);
	}

	/**
	 * Entity > Person > Student, Entity > City; Link(Entity, Entity) > LivesIn(Person, City);
	 * Bob a Student, Ann a Person, Paris a City.
	 */
	private Vocabulary vocabulary() {
		for (String t : new String[] { "Entity", "Person", "Student", "City" })
			types.put(t, object(t, t, 2));
		for (String[] r : new String[][] { { "Link", "Entity", "Entity" }, { "LivesIn", "Person", "City" } }) {
			CGObject rt = object(r[0], r[0], 4);
			rt.addProperty(new SignatureProperty(new Vector(List.of(types.get(r[1]), types.get(r[2])))));
			types.put(r[0], rt);
		}
		Vocabulary voc = new Vocabulary();
		voc.addProperty(hierarchy("CONCEPT_TYPE_HIERARCHY", 2,
				new String[][] { { "Entity", "Person" }, { "Person", "Student" }, { "Entity", "City" } }));
		voc.addProperty(hierarchy("RELATION_TYPE_HIERARCHY", 4, new String[][] { { "Link", "LivesIn" } }));
		MarkerProperty mp = new MarkerProperty("MARKERS", new LinkedHashMap(), new Hashtable());
		for (String[] m : new String[][] { { "Bob", "Student" }, { "Ann", "Person" }, { "Paris", "City" } }) {
			// Marker ids carry an "m" prefix, as in "mBob", while labels keep the bare name; the
			// type property ties each marker to its concept type.
			CGObject marker = object("m" + m[0], m[0], 17);
			marker.addProperty(new TypeProperty(types.get(m[1]), "type"));
			mp.addMarker(marker);
			markers.put(m[0], marker);
		}
		voc.addProperty(mp);
		return voc;
	}

	/** the vertices of the last graph made, in the order given */
	private Vector<CGObject> last;

	/**
	 * A graph from concepts "Type" or "Type:Marker" and relations "Type(i j)" over the positions of
	 * the concepts, as the CoGXML reader builds it.
	 */
	private CGObject graph(String... vertices) {
		Hashtable concepts = new Hashtable(), relations = new Hashtable();
		Vector edges = new Vector();
		last = new Vector<CGObject>();
		for (String s : vertices) {
			// Splitting on runs of ':', '(', ')' and space turns "LivesIn(0 1)" into [LivesIn, 0,
			// 1] and "Student:Bob" into [Student, Bob].
			String[] p = s.split("[:() ]+");
			CGObject v = new CGObject();
			v.addProperty(new StringProperty("ID", "v" + next++, null));
			v.addProperty(new TypeProperty(types.get(p[0]), "type"));
			last.add(v);
			if (!s.contains("(")) {
				v.addProperty(new NatureProperty(1));
				v.addProperty(p.length > 1 ? new ReferentProperty(markers.get(p[1])) : new ReferentProperty("generic"));
				concepts.put(v.getId(), v);
				continue;
			}
			v.addProperty(new NatureProperty(3));
			relations.put(v.getId(), v);
			// Argument k, counted from 1, joins the relation to the vertex at the given position
			// in this same call, so positions can only name vertices listed earlier.
			for (int k = 1; k < p.length; k++) {
				CGObjectConnection cnx = new CGObjectConnection(v, last.get(Integer.parseInt(p[k])));
				cnx.addProperty(new StringProperty("NUMORDER", "" + k, "num order"));
				cnx.addProperty(new NatureProperty(12));
				edges.add(cnx);
			}
		}
		CGObject g = object("g" + next++, "", 7);
		g.addProperty(new SGGraphProperty("GRAPH_PROPERTY", concepts, relations, new Hashtable(), edges));
		return g;
	}

	/** each projection of the query as "i>j ..." from positions in the query to positions in the fact */
	private List<String> projections(CogitantClient client, CGObject fact, Vector<CGObject> inFact, String... query)
			throws Exception {
		// Building the query replaces last with the query's vertices, so callers pass the fact's
		// vertex list separately as inFact.
		CGObject q = graph(query);
		List<String> found = new ArrayList<String>();
		for (Object o : client.getProjections(q, fact, false)) {
			DefaultProjection p = (DefaultProjection) o;
			assertSame(q, p.getSourceGraph());
			assertSame(fact, p.getTargetGraph());
			StringBuilder images = new StringBuilder();
			for (int i = 0; i < last.size(); i++)
				images.append(i == 0 ? "" : " ").append(i + ">" + inFact.indexOf(p.getTarget(last.get(i).getId())));
			found.add(images.toString());
		}
		// Sorting makes the result independent of the order in which the server returns
		// projections.
		Collections.sort(found);
		return found;
	}

	@Test
	void projectionsComputedByTheServerFollowTheOrdersReferentsAndArguments() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed at once so the server can
		// bind that number.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		Thread server = new Thread(() -> {
			try {
				CogitantServer.main(new String[] { "-port", "" + port, "-address", "127.0.0.1" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// As a daemon, the server thread does not keep the JVM running after the test.
		server.setDaemon(true);
		server.start();

		CogitantClient client = CogitantClient.getInstance();
		String ip = CogitantClient.COGITANT_IP;
		int programPort = CogitantClient.COGITANT_PORT;
		client.setIp("127.0.0.1");
		client.setPort(port);
		// The server starts asynchronously, so refused connections are retried every 100 ms; the
		// refusal at tries = 51, the 52nd, is rethrown, after about five seconds of waiting.
		for (int tries = 0; !client.isConnected(); tries++) {
			try {
				client.connect();
			} catch (java.net.ConnectException e) {
				if (tries > 50)
					throw e;
				Thread.sleep(100);
			}
		}
		try {
			Vocabulary voc = vocabulary();
			CGObject graphSet = new CGObject();
			graphSet.addProperty(new MarkerProperty("LOCALE_MARKERS", new LinkedHashMap(), new Hashtable()));
			client.createServerSupport(voc, graphSet);

			// Positions in f: 0 Bob, 1 Paris, 2 the LivesIn relation, 3 a generic Person.
			CGObject fact = graph("Student:Bob", "City:Paris", "LivesIn(0 1)", "Person");
			Vector<CGObject> f = last;
			// a generic concept maps into a more specific type, a relation into a subtype, argument for argument
			assertEquals(List.of("0>0 1>1 2>2"), projections(client, fact, f, "Person", "City", "Link(0 1)"));
			// Link's first argument is now a City, which would have to map to LivesIn's first
			// argument, Bob, a Student.
			assertEquals(List.of(), projections(client, fact, f, "City", "Person", "Link(0 1)"));
			// A lone generic Person maps onto Bob at 0 or onto the generic Person at 3.
			assertEquals(List.of("0>0", "0>3"), projections(client, fact, f, "Person"));
			// an individual only into itself
			assertEquals(List.of("0>0"), projections(client, fact, f, "Person:Bob"));
			assertEquals(List.of(), projections(client, fact, f, "Person:Ann"));
			// none into a type that is not a subtype
			assertEquals(List.of("0>0"), projections(client, fact, f, "Student"));
			CGObject linked = graph("Person:Ann", "City:Paris", "Link(0 1)");
			// The fact has only the broader Link, so the query's LivesIn finds no image.
			assertEquals(List.of(), projections(client, linked, last, "Person", "City", "LivesIn(0 1)"));
			assertTrue(client.closeServerSupport());
		} finally {
			client.disconnect();
			// back to the server the started program was pointed at
			client.setIp(ip);
			client.setPort(programPort);
		}
		assertFalse(client.isConnected());
	}
}
