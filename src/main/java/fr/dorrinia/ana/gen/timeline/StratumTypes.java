package fr.dorrinia.ana.gen.timeline;

/**
 * Container for stratum types.
 * 
 * Stratum types are available as static constants. For example, SHOT-
 * typed stratum is available via the constant StratumTypes.SHOT.
 * 
 * 	StratumTypes.getInstance().types[StratumTypes.FREE].name 
 * 	 -> "Free"
 *  StratumTypes.getInstance().types[StratumTypes.FREE].code
 *   -> 0
 * 
 */

public class StratumTypes {

	public static final int FREE = 0;
	public static final int HIERARCHICAL = 1;
	public static final int SHOT = 2;
		
	/**
	 * The array is indexed by the constants above, so adding a type needs both a new constant and
	 * a larger array.
	 */
	public SType[] types = new SType[3];
	
	private static StratumTypes instance = null;
	
	/** Constructor */
	private StratumTypes() {
		// Each code equals its index, so types[code].code == code holds for all three entries.
		types[FREE] = new SType(FREE, "Free");
		types[HIERARCHICAL] = new SType(HIERARCHICAL, "Hierarchical");
		types[SHOT] = new SType(SHOT, "Shot");
	}

	// singleton
	public static StratumTypes getInstance() {
		if(instance == null) {
			instance = new StratumTypes();
		}
		return instance;
	}
	
	// ==========================================================================
	//                                     BEAN                                     
	// ==========================================================================
	public class SType {
		
		public int code = -1;
		public String name = null;
		
		/**
		 * SType is an inner class, so an instance needs an enclosing StratumTypes object.
		 */
		public SType(int code, String name) {
			this.code = code;
			this.name = name;
		}
		
	}
}
