package fr.prineno.rcr.tallatec2.kernel.model;

/**
 * Base of every object of the model that has an id: graphs, graph objects, graph sets, modules,
 * vocabularies and type hierarchies.
 */
public class CgObject implements Cloneable {

	protected String id;

	public CgObject() {
	}

	public CgObject(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The name shown to a user; the id unless a subclass has its own name.
	 */
	public String getName() {
		return id;
	}

	/**
	 * The type ids of the object; none unless the subclass is typed.
	 */
	public String[] getType() {
		return new String[0];
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		return getName();
	}
}
