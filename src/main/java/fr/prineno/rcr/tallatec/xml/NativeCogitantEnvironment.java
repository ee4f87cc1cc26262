/*
 * Loads the in-memory CGObject model into a native cogitant environment and runs projection
 * queries there, mapping the results back to model objects. Vocabulary, graph sets and single
 * graphs are written as CoGXML text by CoGXMLWriter, encoded as UTF-8 and loaded into the
 * environment. One lazily created instance holds the environment and a connected flag. Most
 * methods do nothing, or return 0 or null, until connect succeeds. Model objects and cogitant
 * objects are matched by the model id.
 */
package fr.prineno.rcr.tallatec.xml;

import cogitant.base.Graph;
import cogitant.base.GraphObject;
import cogitant.base.IOHandler;
import cogitant.base.Projection;
import cogitant.jni.Environment;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class NativeCogitantEnvironment
{
	private boolean connected = false;

	/**
	 * Typed as Object and cast to cogitant.base.Environment at each use; connect sets it to a JNI
	 * environment and disconnect clears it.
	 */
	private Object environment;

	private static NativeCogitantEnvironment instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static NativeCogitantEnvironment instance()
	{
		if (instance == null)
			instance = new NativeCogitantEnvironment();
		return instance;
	}

	private NativeCogitantEnvironment()
	{
	}

	public boolean connect() throws Exception
	{
		// Catching Throwable also traps Errors such as a failed native link, not only Exceptions;
		// the flag is reset and the cause is rethrown inside a checked Exception.
		try
		{
			// Keeping graph object identifiers lets findGraph and findByIdentifier later locate
			// loaded objects by the model ids.
			environment = new Environment();
			((cogitant.base.Environment) environment).setIOConfig(
					IOHandler.ConfigPropertyBool.AUTOCREATEINDIVIDUALS, true);
			((cogitant.base.Environment) environment).setIOConfig(
					IOHandler.ConfigPropertyBool.KEEPGRAPHOBJECTIDENTIFIERS,
					true);

			connected = true;
		}
		catch (Throwable t)
		{
			connected = false;
			System.out.println("native cogitant library can't be used");
			throw new Exception(t);
		}
		return connected;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void disconnect()
	{
		environment = null;
		connected = false;
	}

	public void commitVocabulary(CGObject vocabulary) throws Exception
	{
		if (connected)
		{
			StringWriter stringWriter = new StringWriter();
			CoGXMLWriter.instance().writeVocabulary(stringWriter, vocabulary,
					true);
			((cogitant.base.Environment) environment).loadSupport(new ByteArrayInputStream(
					stringWriter.toString().getBytes("UTF-8")),
					IOHandler.Format.COGXML);
		}
	}

	public void commitGraphs(CGObject graphSet) throws Exception
	{
		if (connected)
		{
			StringWriter stringWriter = new StringWriter();
			CoGXMLWriter.instance().writeGraphSet(stringWriter, graphSet, true);
			try
			{
				((cogitant.base.Environment) environment).loadGraphs(new ByteArrayInputStream(
						stringWriter.toString().getBytes("UTF-8")),
						IOHandler.Format.COGXML);
			}
			catch (Exception e)
			{
				System.out.println("can't load graph ");
				throw e;
			}
		}
	}

	/**
	 * Sums the projections of the graph into every other loaded graph. If the graph is not loaded
	 * it is committed first; if it still can't be found, 0 is returned. For example, 2 projections
	 * into A and 0 into B give 2.
	 */
	public int nbProjection(CGObject graph) throws Exception
	{
		int nb_proj = 0;
		if (connected)
		{
			Graph q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			if (q == null)
			{
				commitGraph(graph);
			}
			q = ((cogitant.base.Environment) environment).findGraph(graph.getId());

			if (q != null)
			{
				for (Graph g : ((cogitant.base.Environment) environment).graphs())
				{
					// The query is skipped by name, so any other loaded graph with the same name
					// is skipped too.
					if (!q.name().equals(g.name()))
					{
						int n = ((cogitant.base.Environment) environment).projectionNum(q, g);
						nb_proj = nb_proj + n;
						if (n > 0)
						{
							System.out.println("proj " + q + " in " + g + " "
									+ n + " times");
							System.out.println("query size=" + q.size()
									+ " graph size=" + g.size());
						}
					}
				}
			}
		}
		return nb_proj;
	}

	/**
	 * Deleting the loaded copy first makes a reload replace the graph with the same id rather than
	 * add a second one.
	 */
	public void commitGraph(CGObject graph) throws Exception
	{
		if (connected)
		{
			Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			if (g != null) ((cogitant.base.Environment) environment).deleteGraph(g);

			StringWriter stringWriter = new StringWriter();
			CoGXMLWriter.instance().writeGraph(stringWriter, graph, true);
			((cogitant.base.Environment) environment).loadGraphs(new ByteArrayInputStream(
					stringWriter.toString().getBytes("UTF-8")),
					IOHandler.Format.COGXML);
		}
	}

	public void removeGraph(CGObject graph)
	{
		if (connected)
		{
			Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			if (g != null) ((cogitant.base.Environment) environment).deleteGraph(g);
		}
	}

	/**
	 * Prints every loaded graph's nodes: type and referent for concepts, type only for relations.
	 */
	public void test()
	{
		for (Graph g : ((cogitant.base.Environment) environment).graphs())
		{
			System.out.println("***********" + g + "*******************");
			for (GraphObject v : g.nodes())
			{
				if (v.objectType() == GraphObject.Type.CONCEPT)
				{
					System.out.println(v.typeAsString() + " : "
							+ v.referentAsString());
				}
				else if (v.objectType() == GraphObject.Type.RELATION)
				{
					System.out.println(v.typeAsString());
				}

				System.out.println("name=" + v.toString());
			}
		}
	}

	/**
	 * Exceptions are printed here and not passed on to the caller.
	 */
	public void graphChanged(CGObject graph)
	{
		try
		{
			removeGraph(graph);
			commitGraph(graph);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Deletes every loaded graph, but not the loaded vocabulary.
	 */
	public void resetCommitedCache()
	{
		for (Graph g : ((cogitant.base.Environment) environment).graphs())
		{
			((cogitant.base.Environment) environment).deleteGraph(g);
		}
	}

	/**
	 * Returns one DefaultProjection per projection of g1 into g2, or null when not connected.
	 * force_commit reloads g1, and reloads g2 only when its id differs, so a graph compared with
	 * itself is loaded once.
	 */
	public Vector getProjections(CGObject g1, CGObject g2, boolean force_commit)
			throws Exception
	{
		if (connected)
		{
			Vector result = new Vector();

			Graph cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1
					.getId());
			if (cogitant_g1 == null || force_commit)
			{
				commitGraph(g1);

				cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
			}

			Graph cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2
					.getId());

			if (cogitant_g2 == null
					|| (force_commit && !g2.getId().equals(g1.getId())))
			{
				commitGraph(g2);

				cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
			}

			// Maps the string form of each cogitant object of g1 back to its model concept or
			// relation, so projection antecedents can be turned into model ids.
			HashMap<String, CGObject> query_index = new HashMap<String, CGObject>();

			SGGraphProperty gp = ((SGGraphProperty) g1
					.getProperty("GRAPH_PROPERTY"));
			Iterator<CGObject> ic = gp.getConceptIterator();
			while (ic.hasNext())
			{
				CGObject concept = ic.next();
				GraphObject o1 = cogitant_g1.findByIdentifier(concept.getId());
				if (o1 != null)
				{
					query_index.put(o1 + "", concept);
				}
			}

			Iterator<CGObject> ir = gp.getRelationIterator();
			while (ir.hasNext())
			{
				CGObject relation = ir.next();
				GraphObject o1 = cogitant_g1
						.findByIdentifier(relation.getId());
				if (o1 != null)
				{
					query_index.put(o1 + "", relation);
				}
			}

			Collection<Projection> projs = ((cogitant.base.Environment) environment)
					.projectionFind(cogitant_g1, cogitant_g2);
			SGGraphProperty gp2 = ((SGGraphProperty) g2
					.getProperty("GRAPH_PROPERTY"));
			// For each projection, every target concept and relation whose antecedent exists is
			// paired with that antecedent's model id. If query concept c1 maps onto target t5,
			// sourceIndex gets c1's id to t5 and t5 is appended to targets.
			for (Projection proj : projs)
			{
				Vector targets = new Vector();
				Hashtable sourceIndex = new Hashtable();

				Iterator<CGObject> ic2 = gp2.getConceptIterator();
				while (ic2.hasNext())
				{
					CGObject concept = ic2.next();
					GraphObject o2 = cogitant_g2
							.findByIdentifier(concept.getId());
					if (o2 == null)
					{
						// the target graph was committed, so a missing
						// concept means cogitant is out of sync
						System.out.println("can't find " + concept.getId()
								+ " graph MUST be reloaded in cogitant");
						continue;
					}
					GraphObject o1 = proj.antecedentOf(o2);
					if (o1 != null)
					{
						String id = query_index.get(o1.toString()).getId();
						sourceIndex.put(id, concept);
						targets.addElement(concept);
					}
				}

				Iterator<CGObject> ir2 = gp2.getRelationIterator();
				while (ir2.hasNext())
				{
					CGObject relation = ir2.next();

					GraphObject o2 = cogitant_g2.findByIdentifier(relation
							.getId());
					if (o2 == null)
					{
						// the target graph was committed, so a missing
						// relation means cogitant is out of sync
						System.out.println("can't find " + relation.getId()
								+ " graph MUST be reloaded in cogitant");
						continue;
					}
					GraphObject o1 = proj.antecedentOf(o2);
					if (o1 != null)
					{
						String id = query_index.get(o1.toString()).getId();
						sourceIndex.put(id, relation);
						targets.addElement(relation);
					}
				}

				// With no projections the returned vector is empty rather than null.
				result.add(new DefaultProjection(g1, g2, sourceIndex, targets));
			}

			return result;
		}
		return null;
	}
}
