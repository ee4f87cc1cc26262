package fr.prineno.rcr.tallatec2.ui.edition.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Wrapper class to put individual tallatec2 object at the core of the dnd
 * process. Object can put this wrapper into a transferable and then
 * give it to a transferHandler.
 */
public class IndividualTransferable implements Transferable {

  // Flavor carrying a local JVM object reference
  public static final DataFlavor MARKER_FLAVOR;

  static {
    // The javaJVMLocalObjectMimeType flavor hands the object over as a reference inside the same
    // JVM. It is not serialized, so the wrapped object need not be Serializable.
    MARKER_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Marker");
  }

  // Object to be hold into the wrapper
  private Object o;

  /**
   * Builds the wrapper object in which object o is hold
   * @param o original object
   */
  public IndividualTransferable(final Object o) {
    super();
    this.o = o;
  }

  /**
   * Gets the data which is carried by the current transferable object.
   *
   * @return the data
   */
  public Object getData() {
    // Returns the wrapped object exactly as it was given to the constructor, including null.
    return o;
  }

  // Define the flavors used
  private DataFlavor[] flavors = { MARKER_FLAVOR };

  /**
   * Gets the possible data flavors used into this object
   *
   * @return array of object transfer data flavors
   * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
   */
  public DataFlavor[] getTransferDataFlavors() {
    // Returns the internal array itself, so a caller that writes into it changes the flavors this
    // object reports.
    return flavors;
  }

  /**
   * Determines whether the data flavor <code>flavor</code> is supported by
   * the current transferable object
   *
   * @return <code>true</code> if and only if this data flavour is handled
   * from the wrapper, <code>false</code> otherwise
   * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
   */
  public boolean isDataFlavorSupported(final DataFlavor flavor) {
    return Arrays.asList(flavors).contains(flavor);
  }

  /**
   * Gets transferable content according to the specified data flavor
   *
   * @param flavor
   *          data flavor used
   * @return transferable content according to data flavor used
   * @exception UnsupportedFlavorException
   *              if <code>flavor</code> is not supported
   * @exception IOException
   *              Not implemented
   * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
   */
  public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    // The flavor is compared by identity, so callers must pass MARKER_FLAVOR itself.
    // isDataFlavorSupported compares with equals instead.
    if (flavor == MARKER_FLAVOR) {
      return o;
    } else {
      throw new UnsupportedFlavorException(flavor);
    }
  }
}
