/*
 * Panel that pairs a one-line label field with a word-wrapping, scrollable description area;
 * getLabel and getDescription read back whatever the user typed. Both constructors build the
 * widgets through initGUI. The two-argument constructor then overwrites the placeholder texts, so
 * it must run initGUI first or the fields would still be null. main shows the panel alone in a
 * frame.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LabelDescriptionPanel extends JPanel
{

	private JPanel jPanel1;
	private JTextField jTextFieldLabel;
	private JPanel jPanel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JTextArea jTextArea1;
	private JPanel jPanel2;
	/**
	 * A single 11-point font is shared by the label text, the field, the area and the description
	 * caption.
	 */
	private Font font = new Font("SansSerif", Font.PLAIN, 11);

	
/**
* Main method to display this JPanel inside a new JFrame.
*/
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.getContentPane().add(new LabelDescriptionPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public LabelDescriptionPanel()
	{
		super();		
		initGUI();
	}

	public LabelDescriptionPanel(String label, String description)
	{
		super();
		initGUI();
		jTextFieldLabel.setText(label);
		jTextArea1.setText(description);
	}

	/**
	 * Three sub-panels are added in order to this panel's default flow layout: the label column,
	 * the description area, and an empty panel. Any exception during construction is printed and
	 * the panel stays partly built.
	 */
	private void initGUI()
	{
		try
		{
			{
				jPanel1 = new JPanel();
				VerticalFlowLayout jPanel1Layout = new VerticalFlowLayout();
				jPanel1Layout.setVgap(0);
				this.add(jPanel1);
				jPanel1.setLayout(jPanel1Layout);
				{
					jLabel2 = new JLabel();
					jLabel2.setFont(font);
					jPanel1.add(jLabel2);
					jLabel2.setText("Label");
				}
				{
					jTextFieldLabel = new JTextField();
					jTextFieldLabel.setFont(font);
					jPanel1.add(jTextFieldLabel);
					jTextFieldLabel.setText("jTextField1");
					jTextFieldLabel.setPreferredSize(new Dimension(150, 20));
				}
			}
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				this.add(jPanel2);
				jPanel2.setLayout(jPanel2Layout);
				{
					jTextArea1 = new JTextArea();
					jTextArea1.setText("jTextArea1");
					jTextArea1.setFont(font);
					jTextArea1.setWrapStyleWord(true);
					jTextArea1.setLineWrap(true);
					// The vertical scrollbar is always shown and horizontal scrolling is off;
					// together with word wrapping, long text breaks at word boundaries within the
					// 200 by 55 viewport.
					JScrollPane scrollPane = new JScrollPane(jTextArea1,
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					scrollPane.setPreferredSize(new Dimension(200, 55));
					jPanel2.add(scrollPane, BorderLayout.CENTER);
				}
				{
					jLabel1 = new JLabel();
					jPanel2.add(jLabel1, BorderLayout.NORTH);
					jLabel1.setText("Description");
					jLabel1.setFont(font);
				}
			}
			{
				jPanel3 = new JPanel();
				this.add(jPanel3);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the field's current text, which is the placeholder "jTextField1" when the
	 * no-argument constructor was used and nothing was typed.
	 */
	public String getLabel()
	{
		return jTextFieldLabel.getText();
	}
	
	public String getDescription()
	{
		return jTextArea1.getText();
	}
	
	

}
