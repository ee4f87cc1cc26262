/*
 * Modal dialog that shows the state of the HTTP server connection held by the CogServClient
 * singleton. It has three rows: the current URL with a button that opens the monitor page in a
 * browser, the loaded vocabulary name with a button that resubmits it, and the count of committed
 * graphs with a button that clears that cache. Each component is built lazily by its own getter,
 * and the constructor triggers the whole tree once through initialize and getJContentPane. The ok
 * flag records how the dialog was left: show resets it, Disconnect sets it and Close clears it.
 * Callers read it through isOk once the modal show returns.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.BrowserControl;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;
import fr.prineno.rcr.tallatec.xml.CogServClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CogServDialog extends JDialog
{
  private JPanel jContentPane = null;

  private JScrollPane panelFields = null;

  private JPanel panelNorth = null;

  private JPanel panelSouth = null;

  private JButton jButtonServer = null;

  private JButton jButtonClearGraphs = null;

  private JButton jButtonReloadVoc = null;

  /**
   * Created in getJPanelFields and rewritten by the clear-cache listener; the listener can rely on
   * it because its button is only created after this label, in the same method.
   */
  private JLabel labelCache = null;
  
  private JButton jButtonDisconnect = null;

  private JButton jButtonCancel = null;

  private JTextField jTextFieldURL = null;

  private JTextField jTextFieldUserId = null;

  private JPasswordField jTextFieldPassword = null;

  /**
   * Outcome of the last showing, read through isOk and used by the three getters below to decide
   * whether to return anything.
   */
  private boolean ok = false;

  private JTextArea text = null;

  /**
   * This method initializes
   *  
   */
  public CogServDialog()
  {
    // The owner is the editor's main frame, and true makes the dialog modal, so show blocks the
    // caller until one of the buttons disposes it.
    super(EditorManager.instance().getFrame(), true);
    setTitle("Http cogserv connection");
    initialize();
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize()
  {
    // The size is fixed at 400x200; rows that do not fit in the centre are reached by scrolling,
    // because the centre is a scroll pane.
    setSize(400, 200);
    setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane()
  {
    // Lazy creation; repeated calls return the same panel, so the children are built and added
    // only once.
    if (jContentPane == null)
    {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      // Building the centre reads the client's URL, vocabulary and committed graphs now, so the
      // labels show the state at construction time.
      jContentPane.add(getJPanelFields(), BorderLayout.CENTER);
      jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
      jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes panelSouth
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelSouth()
  {
    if (panelSouth == null)
    {
      panelSouth = new JPanel();
      panelSouth.add(getJButtonDisconnect(), null);
      panelSouth.add(getJButtonCancel(), null);
    }
    return panelSouth;
  }

  /**
   * This method initializes jButtonDisconnect
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonDisconnect()
  {
    if (jButtonDisconnect == null)
    {
      jButtonDisconnect = new JButton();
      jButtonDisconnect.setText("Disconnect");
      jButtonDisconnect.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          // Nothing here contacts the server; the choice is only recorded in ok before the dialog
          // is disposed, which releases the blocked show.
          ok = true;
          CogServDialog.this.dispose();
        }
      });
    }
    return jButtonDisconnect;
  }

  /**
   * This method initializes jButtonServer
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonServer()
  {
    if (jButtonServer == null)
    {
      jButtonServer = new JButton();
      jButtonServer.setMargin(new java.awt.Insets(1, 1, 1, 1));
      jButtonServer.setText("more informations...");
      String url = "http://" + CogServClient.getInstance().getMonitorUrl();
      jButtonServer.setToolTipText(url);
      jButtonServer.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          BrowserControl.displayURL(url);
        }
      });
    }
    return jButtonServer;
  }

  /**
   * This method initializes jButtonServer
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonReloadVoc()
  {
    if (jButtonReloadVoc == null)
    {
      jButtonReloadVoc = new JButton();
      jButtonReloadVoc.setMargin(new java.awt.Insets(1, 1, 1, 1));
      jButtonReloadVoc.setText("submit again");
      jButtonReloadVoc.setToolTipText("this action will reload cogitant environment entirely");
      jButtonReloadVoc.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          // Resubmits the current vocabulary to the server; any exception is printed and the
          // dialog stays open. The button only exists when a vocabulary was loaded at build time,
          // and the committed-graph label is not refreshed here.
          try
          {
            // TODO reset le cache ?
            CogServClient.getInstance().createServerSupport(
                CogServClient.getInstance().getCurrentVocabulary());
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      });
    }
    return jButtonReloadVoc;
  }

  /**
   * This method initializes jButtonClearGraphs
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonClearGraphs()
  {
    if (jButtonClearGraphs == null)
    {
      jButtonClearGraphs = new JButton();
      jButtonClearGraphs.setMargin(new java.awt.Insets(1, 1, 1, 1));
      jButtonClearGraphs.setText("clear cache");
      jButtonClearGraphs.setToolTipText("this action will reload cogitant environment entirely");
      jButtonClearGraphs.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          try
          {
            // The reset comes first and the size is then re-read, so the label shows whatever
            // count the client reports after the reset. An exception in either call leaves the old
            // text.
            CogServClient.getInstance().resetCommitedCache();
            labelCache.setText(CogServClient.getInstance().getCommitedGraphs().size()
                + " graphs commited to cogitant server");
            // mettre ici une procedure de rechargement du vocabulaire voire une initialisation ?
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      });
    }
    return jButtonClearGraphs;
  }

  /**
   * This method initializes jButtonCancel
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonCancel()
  {
    if (jButtonCancel == null)
    {
      jButtonCancel = new JButton();
      jButtonCancel.setText("Close");
      jButtonCancel.addActionListener(new java.awt.event.ActionListener()
      {

        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          // Clears ok so that isOk reports false after Close, even if the flag had been set
          // earlier.
          ok = false;
          CogServDialog.this.dispose();
        }

      });
    }
    return jButtonCancel;
  }

  /**
   * This method initializes panelFields
   * 
   * @return javax.swing.JPanel
   */
  private JScrollPane getJPanelFields()
  {
    if (panelFields == null)
    {
      panelFields = new JScrollPane();

      JPanel panel = new JPanel();
      // Stacks the rows vertically; each row is its own left-aligned flow panel.
      panel.setLayout(new VerticalFlowLayout());

      // URL
      JPanel p1 = new JPanel();
      // One FlowLayout instance is shared by all three rows, so they share the same left
      // alignment.
      FlowLayout flowLayout = new java.awt.FlowLayout();
      flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
      p1.setLayout(flowLayout);
      JLabel label1 = new JLabel("URL: http://" + CogServClient.getInstance().getCurrentUrl());
      // The fixed 200x20 label width keeps each row's button at the same horizontal position.
      label1.setPreferredSize(new Dimension(200, 20));
      p1.add(label1);
      p1.add(getJButtonServer());
      panel.add(p1);

      // Vocabulaire
      JPanel p2 = new JPanel();
      p2.setLayout(flowLayout);
      CGObject voc = CogServClient.getInstance().getCurrentVocabulary();
      // With no vocabulary, only a notice is shown and the reload button is never created.
      if (voc != null)
      {
        JLabel label2 = new JLabel("vocabulary name: " + voc.getPropertyValue("name"));
        label2.setPreferredSize(new Dimension(200, 20));
        p2.add(label2);
        p2.add(getJButtonReloadVoc());
      }
      else
      {
        JLabel label2 = new JLabel("no vocabulary loaded");
        label2.setPreferredSize(new Dimension(200, 20));
        p2.add(label2);
      }
      panel.add(p2);

      //Cache
      labelCache = new JLabel(CogServClient.getInstance().getCommitedGraphs().size()
          + " graphs commited to cogitant server");
      labelCache.setPreferredSize(new Dimension(200, 20));
      JPanel p3 = new JPanel();
      p3.add(labelCache);
      p3.add(getJButtonClearGraphs());
      // The layout is set after the label and button are added, and they are still laid out
      // left-aligned because FlowLayout keeps no per-component constraints.
      p3.setLayout(flowLayout);
      panel.add(p3);
      
      

      // The stacked panel becomes the scroll pane's viewport view.
      panelFields.getViewport().add(panel, null);
    }
    return panelFields;
  }

  /**
   * This method initializes panelNorth
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelNorth()
  {
    if (panelNorth == null)
    {
      panelNorth = new JPanel();
      panelNorth.setLayout(new BorderLayout());

      // A wrapped text banner at the top describes the dialog's contents.
      String msg = "informations related to current connected http server";
      text = new JTextArea(msg);
      text.setBackground(new Color(150, 200, 250));
      text.setForeground(Color.blue);
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      panelNorth.add(text, BorderLayout.CENTER);

      JLabel label_signature = new javax.swing.JLabel();
      panelNorth.add(label_signature, BorderLayout.SOUTH);

    }
    return panelNorth;
  }

  /**
   * Use to check if the dialog as been quitted by a Cancel action
   *  
   */
  public boolean isOk()
  {
    // True only when the dialog was left through Disconnect since the last call to show; a close
    // from the window frame leaves it false.
    return ok;
  }

  public String getUserId()
  {
    // All three getters return null unless the dialog was closed with ok set and the field exists.
    if (!ok || jTextFieldUserId == null) return null;
    return jTextFieldUserId.getText().trim();
  }

  public String getPassword()
  {
    if (!ok || jTextFieldPassword == null) return null;
    return jTextFieldPassword.getText().trim();
  }

  public String getUrl()
  {
    if (!ok || jTextFieldURL == null) return null;
    return jTextFieldURL.getText().trim();
  }

  public void show()
  {
    // Resets the outcome before blocking, so a reused dialog does not report an earlier choice.
    ok = false;
    super.show();
  }

  private void mykeyPressed(KeyEvent e)
  {
    // Enter records acceptance and Escape records cancellation, in both cases disposing the
    // dialog.
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      ok = true;
      dispose();
    }
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      ok = false;
      dispose();
    }
  }

}
