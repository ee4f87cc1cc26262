package fr.prineno.rcr.tallatec2.kernel.model;

/**
 * A projection (graph homomorphism) of a source graph into a target graph.
 */
public interface Projection {
}
