package fr.prineno.rcr.tallatec.model;

/**
 * The module of a nesting type, under the key DIMENSION: the module id, or null (or "") when the
 * nesting type belongs to no module.
 */
public class DimensionProperty extends StringProperty {

	public DimensionProperty(String module_id) {
		super("DIMENSION", module_id, "module");
	}
}
