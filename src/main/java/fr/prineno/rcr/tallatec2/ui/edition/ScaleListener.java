/*
 * Listener called with the JGraphEdition whose display scale changed.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import java.util.EventListener;

public interface ScaleListener extends EventListener {

    void scaleChanged(JGraphEdition edition);

}
