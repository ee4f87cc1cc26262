package fr.prineno.rcr.tallatec2.kernel.model;

/**
 * An edge between a concept and a relation of a graph, either way round, labelled by the
 * argument position (numOrder, from 1) of the concept in the relation. Two edges with the same
 * ends and number are equal.
 */
public class CREdge implements IEdge {

	protected String source;
	protected String target;
	protected int numOrder;

	public CREdge(String source, String target, int numOrder) {
		this.source = source;
		this.target = target;
		this.numOrder = numOrder;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public int getNumOrder() {
		return numOrder;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CREdge))
			return false;
		CREdge e = (CREdge) o;
		return source.equals(e.source) && target.equals(e.target) && numOrder == e.numOrder;
	}

	@Override
	public int hashCode() {
		return source.hashCode() * 31 + target.hashCode() + numOrder;
	}

	@Override
	public String toString() {
		return source + "-" + numOrder + "-" + target;
	}
}
