/*
 * Filters every insertion into the field so that only digits, plus decimal separators when isFloat
 * is set and minus signs when canBeNegative is set, reach the document. The flags are read at each
 * insertion, so changing them later affects only future input. Values are read back from the text:
 * getDoubleValue accepts a comma as decimal separator, while getIntValue falls back to 0.
 */
package fr.prineno.rcr.tallatec2.ui.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumericTextField extends JTextField {
	private boolean isFloat = true;
	private boolean canBeNegative = false;

	public NumericTextField(int columns) {
		this(columns, true, false);
	}

	public NumericTextField(String text, int columns) {
		this(text, columns, true, false);
	}

	public NumericTextField(int columns, boolean isFloat, boolean isNeg) {
		super(columns);

		this.isFloat = isFloat;
		canBeNegative = isNeg;
	}

	public NumericTextField(String text, int columns, boolean isFloat,
			boolean isNeg) {
		super(columns);

		this.isFloat = isFloat;
		canBeNegative = isNeg;
		// Flags are assigned before setText so the initial text is filtered by them.
		setText(text);
	}

	@Override
	protected Document createDefaultModel() {
		return new NumericDocument();
	}

	public boolean getFloat() {
		return isFloat;
	}

	public void setFloat(boolean isFloat) {
		this.isFloat = isFloat;
	}

	public boolean getNegative() {
		return canBeNegative;
	}

	public void setNegative(boolean isNeg) {
		canBeNegative = isNeg;
	}

	public double getFloatValue() {
		return getDoubleValue();
	}

	public double getDoubleValue() {
		// Replacing ',' lets "1,5" parse as 1.5; empty or non-numeric text makes Double.valueOf
		// throw.
		return Double.valueOf(getText().replace(',', '.'));
	}

	public int getIntValue() {
		int n = 0;

		try {
			// Text such as "1.5" or "" fails to parse and yields 0.
			n = Integer.parseInt(getText());
		} catch (Exception ex) {
			return 0;
		}

		return n;
	}

	class NumericDocument extends PlainDocument {

		@Override
		public void insertString(int offs, String value, AttributeSet attrs)
				throws BadLocationException {
			// Null or whitespace-only input is ignored without a beep.
			if (value == null || value.trim().equals(""))
				return;

			char[] text = value.toCharArray();

			// Rejected characters are dropped with a beep and only the accepted ones are
			// inserted. "a1" beeps once and inserts "1"; a string with no accepted character is
			// not inserted.
			StringBuilder accepted = new StringBuilder();
			for (int i = 0; i < text.length; i++) {
				char ti = text[i];

				// A minus is accepted at any position, not only first.
				if ((ti == '-') && canBeNegative) {
					accepted.append(ti);
				} else if ((ti == '.' || ti == ',' || Character.isDigit(ti))
						&& isFloat) {
					accepted.append(ti);
				} else if (Character.isDigit(ti)) {
					accepted.append(ti);
				} else
					Toolkit.getDefaultToolkit().beep();
			}
			if (accepted.length() > 0)
				super.insertString(offs, accepted.toString(), attrs);

		}
	}

}
