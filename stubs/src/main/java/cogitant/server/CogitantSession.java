/*
 * Local stand-in for the Cogitant CG server, for development and tests; not the real product.
 * The environments of one client session and the answers to its queries, shared by the TCP stand-in
 * (CogitantServer) and the HTTP one (CogServServer). A query is a <cogitantquery> document; the answer
 * is returned as lines, "<cogitantanswer>", the result from line 1 on, "</cogitantanswer>". A failure
 * answers <error message="..."/> on line 1.
 */
package cogitant.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CogitantSession {

	private final Map<Integer, CGStore> environments = new TreeMap<>();
	/** The last environment created, for the queries that name none. */
	private int current = -1;

	/** The queries and answers of the wire format; see the class comment. */
	public synchronized List<String> answer(String query) {
		List<String> lines = new ArrayList<>();
		lines.add("<cogitantanswer>");
		try {
			Node root = Node.parse(query);
			Node envelope = root.first("cogitantquery");
			for (Node q : (envelope == null ? root : envelope).children) {
				answer(q, lines);
			}
		} catch (RuntimeException | java.io.IOException e) {
			lines.subList(1, lines.size()).clear();
			lines.add("<error message=\"" + escape(String.valueOf(e.getMessage())) + "\"/>");
		}
		lines.add("</cogitantanswer>");
		return lines;
	}

	private void answer(Node q, List<String> lines) throws java.io.IOException {
		switch (q.name) {
		case "qnewenvironment": {
			int env = 0;
			while (environments.containsKey(env)) env++;
			environments.put(env, new CGStore());
			current = env;
			lines.add("<newenvironment env=\"" + env + "\"/>");
			break;
		}
		case "qdeleteenvironment": {
			int env = Integer.parseInt(q.attr("env"));
			if (environments.remove(env) == null) throw new IllegalArgumentException("no environment " + env);
			if (env == current) current = -1;
			lines.add("<deleteenvironment env=\"" + env + "\"/>");
			break;
		}
		case "qnewsupportobject":
			lines.add("<newsupportobject id=\"" + store(q).newSupportObject() + "\" tp=\"" + q.attr("tp") + "\"/>");
			break;
		case "qcommitsupportobject": {
			CGStore store = store(q);
			String id = q.attr("id");
			Map<String, String> props = new LinkedHashMap<>();
			for (Node p : q.all("property")) props.put(p.attr("type"), p.attr("value"));
			switch (q.attr("tp")) {
			case "c": store.addConceptType(id, props.get("1001")); break;
			case "r": store.addRelationType(id, props.get("1001"), words(props.get("Signature"))); break;
			case "i": store.addIndividual(id, props.get("1001"), props.get("3")); break;
			default: throw new IllegalArgumentException("unknown support object kind " + q.attr("tp"));
			}
			lines.add("<commitsupportobject id=\"" + id + "\"/>");
			break;
		}
		case "qcommitimmediateless": {
			// As the clients send it: id1 is the supertype (the kind-of link's source), id2 its immediate subtype.
			CGStore store = store(q);
			for (Node l : q.all("qilid")) {
				store.setKindOf("r".equals(q.attr("tp")), l.attr("id2"), l.attr("id1"), !"u".equals(l.attr("setunset")));
			}
			lines.add("<commitimmediateless/>");
			break;
		}
		case "qnewenvironmentobject":
			lines.add("<newenvironmentobject id=\"" + store(q).newGraph() + "\"/>");
			break;
		case "qcommitenvironmentobject": {
			CGStore store = store(q);
			Node g = q.first("graph");
			String name = g.attr("id");
			for (Node p : g.first("properties") == null ? List.<Node>of() : g.first("properties").all("property")) {
				if ("1040".equals(p.attr("type"))) name = p.attr("value");
			}
			CGStore.Graph graph = new CGStore.Graph(name);
			for (Node v : g.children) {
				if (!v.name.equals("concept") && !v.name.equals("relation")) continue;
				boolean relation = v.name.equals("relation");
				CGStore.Vertex vertex = graph.add(Integer.parseInt(v.attr("id")), relation);
				Map<String, String> props = new LinkedHashMap<>();
				for (Node p : v.all("property")) props.put(p.attr("type"), p.attr("value"));
				if (props.containsKey("20")) vertex.types.add(props.get("20"));
				if ("1".equals(props.get("21"))) vertex.marker = props.get("22");
				for (Node e : v.all("edge")) {
					String end = e.attr("end");
					if (end.equals("0")) continue;
					if (relation) vertex.args.add(List.of(e.attr("label"), end));
					else graph.add(Integer.parseInt(end), true).args.add(List.of(e.attr("label"), v.attr("id")));
				}
			}
			store.putGraph(Integer.parseInt(g.attr("id")), graph);
			lines.add("<commitenvironmentobject id=\"" + g.attr("id") + "\"/>");
			break;
		}
		case "qprojections": {
			CGStore store = store(q);
			List<Map<Integer, Integer>> found = store.projections(store.graph(Integer.parseInt(q.attr("id1"))),
					store.graph(Integer.parseInt(q.attr("id2"))));
			lines.add("<projections size=\"" + found.size() + "\">");
			for (Map<Integer, Integer> p : found) {
				lines.add("<projection>");
				p.forEach((a, b) -> lines.add("<couple id1=\"" + a + "\" id2=\"" + b + "\"/>"));
				lines.add("</projection>");
			}
			lines.add("</projections>");
			break;
		}
		case "qloadsupport":
			store(q).loadSupport(cogxml(q));
			lines.add("<loadsupport/>");
			break;
		case "qloadgraphs":
			lines.add("<loadgraphs>");
			for (int id : store(q).loadGraphs(cogxml(q), true, true)) lines.add("<loadedgraph id=\"" + id + "\"/>");
			lines.add("</loadgraphs>");
			break;
		case "qgraph": {
			CGStore.Graph graph = store(q).graph(Integer.parseInt(q.attr("id")));
			lines.add("<graph id=\"" + q.attr("id") + "\" size=\"" + (graph.vertices.size() + 1) + "\">");
			lines.add("<internalgraph id=\"0\">");
			lines.add("<edge end=\"*\" label=\"P\"/>");
			List<CGStore.Vertex> vertices = new ArrayList<>(graph.concepts());
			vertices.addAll(graph.relations());
			for (CGStore.Vertex v : vertices) lines.add("<edge end=\"" + v.id + "\" label=\"C\"/>");
			lines.add("</internalgraph>");
			lines.add("</graph>");
			break;
		}
		default:
			throw new IllegalArgumentException("unknown query " + q.name);
		}
	}

	/** The environment the query names, or the current one when it names none. */
	private CGStore store(Node q) {
		int env = q.attr("env") == null ? current : Integer.parseInt(q.attr("env"));
		CGStore store = environments.get(env);
		if (store == null) throw new IllegalArgumentException("no environment " + env);
		return store;
	}

	/** The CoGXML document a load query embeds (CDATA) or names (file, on this machine). */
	private static String cogxml(Node q) throws java.io.IOException {
		return q.attr("file") != null ? Files.readString(Path.of(q.attr("file")), StandardCharsets.UTF_8) : q.text.toString();
	}

	static List<String> words(String s) {
		return s == null || s.isBlank() ? List.of() : Arrays.asList(s.trim().split("\\s+"));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Summary of the environments, for the HTTP stand-in's monitor page. */
	public synchronized List<String> describe() {
		List<String> out = new ArrayList<>();
		environments.forEach((env, s) -> {
			out.add("environment " + env + ": " + s.conceptTypes.size() + " concept types, " + s.relationTypes.size()
					+ " relation types, " + s.individuals.size() + " individuals, " + s.graphs.size() + " graphs");
			s.conceptTypes.forEach((t, sup) -> out.add("  concept type " + t + " " + s.labels.getOrDefault(t, "") + " < " + sup));
			s.relationTypes.forEach((t, sup) -> out.add("  relation type " + t + " " + s.labels.getOrDefault(t, "") + " "
					+ s.signatures.getOrDefault(t, List.of()) + " < " + sup));
			s.individuals.forEach((i, t) -> out.add("  individual " + i + " " + s.labels.getOrDefault(i, "") + " : " + t));
			s.graphs.forEach((id, g) -> out.add("  graph " + id + " " + g.name + ": " + g.concepts().size() + " concepts, "
					+ g.relations().size() + " relations"));
		});
		return out;
	}

	/** The value following option name in a command line, or def. */
	static String option(String[] args, String name, String def) {
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals(name)) return args[i + 1];
		}
		return def;
	}

	/**
	 * An element of a query, read leniently: the clients' envelope holds an unquoted DOCTYPE and
	 * may leave a properties element open, so a closing tag closes every element opened inside it.
	 */
	static class Node {
		private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
		final String name;
		final Map<String, String> attributes = new LinkedHashMap<>();
		final List<Node> children = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		Node(String name) {
			this.name = name;
		}

		String attr(String a) {
			return attributes.get(a);
		}

		/** The first descendant of that name. */
		Node first(String n) {
			List<Node> all = all(n);
			return all.isEmpty() ? null : all.get(0);
		}

		/** The descendants of that name, in document order. */
		List<Node> all(String n) {
			List<Node> out = new ArrayList<>();
			for (Node c : children) {
				if (c.name.equals(n)) out.add(c);
				out.addAll(c.all(n));
			}
			return out;
		}

		static Node parse(String s) {
			Node root = new Node("");
			Deque<Node> open = new ArrayDeque<>(List.of(root));
			int i = 0;
			while (i < s.length()) {
				int lt = s.indexOf('<', i);
				if (lt < 0) lt = s.length();
				open.peek().text.append(unescape(s.substring(i, lt)));
				if (lt == s.length()) break;
				if (s.startsWith("<![CDATA[", lt)) {
					int end = s.indexOf("]]>", lt);
					if (end < 0) throw new IllegalArgumentException("unterminated CDATA");
					open.peek().text.append(s, lt + 9, end);
					i = end + 3;
					continue;
				}
				int gt = s.indexOf('>', lt);
				if (gt < 0) throw new IllegalArgumentException("unterminated tag");
				i = gt + 1;
				String tag = s.substring(lt + 1, gt).trim();
				if (tag.startsWith("?") || tag.startsWith("!")) continue;
				if (tag.startsWith("/")) {
					String n = tag.substring(1).trim();
					if (open.stream().anyMatch(o -> o.name.equals(n))) {
						while (!open.pop().name.equals(n)) {
						}
					}
					continue;
				}
				boolean empty = tag.endsWith("/");
				if (empty) tag = tag.substring(0, tag.length() - 1);
				String[] parts = tag.split("\\s", 2);
				Node node = new Node(parts[0]);
				if (parts.length > 1) {
					Matcher m = ATTRIBUTE.matcher(parts[1]);
					while (m.find()) node.attributes.put(m.group(1), unescape(m.group(3) != null ? m.group(3) : m.group(4)));
				}
				open.peek().children.add(node);
				if (!empty) open.push(node);
			}
			return root;
		}

		private static String unescape(String s) {
			return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
		}
	}
}
