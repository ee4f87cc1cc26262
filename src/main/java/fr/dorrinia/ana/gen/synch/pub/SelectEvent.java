package fr.dorrinia.ana.gen.synch.pub;

import java.util.EventObject;

/**
 * Event thrown by the GUI after user has selected an element (e.g. by clicking on a segment)
 * @see ISynch
 * 
 */
public class SelectEvent extends EventObject {

	/**
	 * These values are the cases of the switch in Synch.updateSelectedElement. Each one selects
	 * which stored id an event replaces.
	 */
	public static final int DOMAIN = 0;
	public static final int STRATUM = 1;
	public static final int LINE = 2;
	public static final int SEGMENT = 3;
	
	// data
	private String selectedElementId = null;
	private int selectedElementType = -1;
	/**
	 * Synch does not read the semantic type; it only reaches listeners inside the forwarded event.
	 */
	private String semanticType = null;
	
	/**
	 * Constructor
	 * @param sender Object that sends the event
	 * @param selectedElementId Id of the Segment, Line, Stratum or Domain selected
	 * @param selectedElementType Type of element selected (constants are defined in the event)
	 * @param semanticType Semantic type of the selected element in the ontology	
	 */
    public SelectEvent(Object sender, String selectedElementId, int selectedElementType, String semanticType) {
        // The type is stored as given, without a range check. Values other than the four constants
        // reach listeners but change no selection in Synch.
        super(sender);
        this.selectedElementId = selectedElementId;
        this.selectedElementType = selectedElementType;
        this.semanticType = semanticType;
    }

    /**
     * Returns the id of the selected element (segment, line, stratum or domain)
     * @return the id of the selected element (segment, line, stratum or domain)
     */
    public String getSelectedElementId() {
    	 return selectedElementId;
    }

    /**
     * Returns the type of the selected element in the event
     * @return Type of the selected element in the event
     * @see #STRATUM
     * @see #LINE
     */
    public int getSelectedElementType() {
    	 // Returns the int passed to the constructor, normally one of DOMAIN, STRATUM, LINE or
    	 // SEGMENT.
    	 return selectedElementType;
    }
    
    /**
     * Returns the semantic type of the selected element
     * @return Semantic type of the selected element
     */
    public String getSemanticType() {
    	 return semanticType;
    }
    
}
