package fr.prineno.rcr.tallatec2.kernel.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A projection given by the images of the source objects: sourceIndex maps each source object id
 * to its image, targets lists the images.
 */
public class DefaultProjection implements Projection {

	protected CGraph source;
	protected CGraph target;
	protected HashMap<String, CgObject> sourceIndex;
	protected ArrayList<CgObject> targets;

	public DefaultProjection(CGraph source, CGraph target, HashMap<String, CgObject> sourceIndex,
			ArrayList<CgObject> targets) {
		this.source = source;
		this.target = target;
		this.sourceIndex = sourceIndex;
		this.targets = targets;
	}

	public CGraph getTargetGraph() {
		return target;
	}

	public ArrayList<CgObject> getTargetVertices() {
		return targets;
	}
}
