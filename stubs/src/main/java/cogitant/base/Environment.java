/*
 * Stand-in for the Java side of the native Cogitant binding (cogitant.base), for development; not the
 * real product. Only the members the editors call; the only implementation, cogitant.jni.Environment,
 * needs the native library, which is absent, so these calls are never reached here.
 */
package cogitant.base;

import java.io.InputStream;
import java.util.Collection;

public abstract class Environment {
	public abstract void setIOConfig(IOHandler.ConfigPropertyBool property, boolean value);

	public abstract void loadSupport(InputStream input, IOHandler.Format format) throws Exception;

	public abstract void loadGraphs(InputStream input, IOHandler.Format format) throws Exception;

	public abstract Graph findGraph(String name);

	public abstract Collection<Graph> graphs();

	public abstract void deleteGraph(Graph graph);

	public abstract int projectionNum(Graph query, Graph graph);

	public abstract Collection<Projection> projectionFind(Graph query, Graph graph);
}
