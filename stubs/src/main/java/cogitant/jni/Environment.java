/*
 * Stand-in for the native Cogitant binding (cogitant.jni), for development; not the real product. Its
 * work is done by a native library (cogitant_jni), which cannot be had here: loading the class fails
 * with UnsatisfiedLinkError, and the editors then use the Cogitant server or CogServ instead.
 */
package cogitant.jni;

import cogitant.base.Graph;
import cogitant.base.IOHandler;
import cogitant.base.Projection;

import java.io.InputStream;
import java.util.Collection;

public class Environment extends cogitant.base.Environment {
	static {
		System.loadLibrary("cogitant_jni");
	}

	public native void setIOConfig(IOHandler.ConfigPropertyBool property, boolean value);

	public native void loadSupport(InputStream input, IOHandler.Format format) throws Exception;

	public native void loadGraphs(InputStream input, IOHandler.Format format) throws Exception;

	public native Graph findGraph(String name);

	public native Collection<Graph> graphs();

	public native void deleteGraph(Graph graph);

	public native int projectionNum(Graph query, Graph graph);

	public native Collection<Projection> projectionFind(Graph query, Graph graph);
}
