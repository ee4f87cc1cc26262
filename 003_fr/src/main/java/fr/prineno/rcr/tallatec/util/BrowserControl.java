package fr.prineno.rcr.tallatec.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the system's browser.
 */
public class BrowserControl {

    /**
     * Shows the page in the browser of the desktop, or through xdg-open where the desktop offers
     * none. A failure is reported on the error output; nothing is thrown.
     */
    public static void displayURL(String url) {
        try {
            if (Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
            else
                new ProcessBuilder("xdg-open", url).start();
        } catch (Exception e) {
            System.err.println("Could not open " + url + " in a browser: " + e);
        }
    }
}
