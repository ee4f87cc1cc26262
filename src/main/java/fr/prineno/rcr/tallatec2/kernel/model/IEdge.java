package fr.prineno.rcr.tallatec2.kernel.model;

/**
 * A directed edge between two objects named by their ids.
 */
public interface IEdge {

	public String getSource();

	public String getTarget();
}
