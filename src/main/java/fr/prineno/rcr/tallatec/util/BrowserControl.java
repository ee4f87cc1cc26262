package fr.prineno.rcr.tallatec.util;

import java.awt.Desktop;
import java.net.URI;
import java.util.function.Consumer;

/**
 * Opens web pages in the system's browser.
 */
public class BrowserControl {

    /** what hands a page to the platform: browse, unless another is put in its place */
    public static Consumer<String> browser = BrowserControl::browse;

    /** Shows the page through the browser. */
    public static void displayURL(String url) {
        browser.accept(url);
    }

    /**
     * Shows the page in the browser of the desktop, or through xdg-open where the desktop offers
     * none. A failure is reported on the error output; nothing is thrown.
     */
    public static void browse(String url) {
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
