package fr.prineno.rcr.tallatec.appli;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A dialog that shows a message and a running progress bar while a work runs in its own thread.
 * Subclasses write the work in {@link #doWork()}; {@link #show(String)} runs it and returns its
 * result, or the exception that it threw.
 */
public abstract class WaitingDialog extends JDialog {

    private final JLabel messageLabel = new JLabel();

    private volatile Object result;

    /**
     * @param title
     *            the title of the dialog
     * @param modal
     *            true to block the input to the other windows while the work runs
     */
    public WaitingDialog(String title, boolean modal) {
        this(null, title, modal);
    }

    /**
     * @param owner
     *            the frame that the dialog is centred on, or null
     */
    protected WaitingDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        setContentPane(panel);
    }

    /**
     * The work to run while the dialog is shown.
     * 
     * @return the result handed back by {@link #show(String)}
     */
    protected abstract Object doWork() throws Exception;

    /**
     * Shows the dialog with the message, runs the work and closes the dialog when the work ends.
     * 
     * @return the result of the work, or the exception that it threw
     */
    public Object show(String message) {
        messageLabel.setText(message);
        pack();
        setLocationRelativeTo(getOwner());
        final Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    result = doWork();
                } catch (Exception e) {
                    result = e;
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dispose();
                        }
                    });
                }
            }
        }, getTitle());
        if (isModal()) {
            // The work starts once the dialog is open, so its end always finds a dialog to close;
            // setVisible returns when it is closed.
            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    worker.start();
                }
            });
            setVisible(true);
        } else {
            if (SwingUtilities.isEventDispatchThread()) {
                // The event thread keeps dispatching events while it waits for the dialog to close.
                final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
                addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        loop.exit();
                    }
                });
                setVisible(true);
                worker.start();
                loop.enter();
                return result;
            }
            setVisible(true);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                return e;
            }
        }
        return result;
    }
}
