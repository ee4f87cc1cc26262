package fr.prineno.rcr.tallatec2.ui.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field whose document filters inserted text. It accepts decimal input and rejects minus
 * signs unless told otherwise.
 */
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
		super(text, columns);

		this.isFloat = isFloat;
		canBeNegative = isNeg;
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
		// Empty or non-numeric text throws NumberFormatException.
		return Double.valueOf(getText());
	}

	public int getIntValue() {
		int n = 0;

		try {
			// Any parse failure, including empty text or a decimal point, gives 0.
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
			// Null or whitespace-only inserts are ignored without a beep.
			if (value == null || value.trim().equals(""))
				return;

			char[] text = value.toCharArray();

			// Scanning stops at the first accepted character, and the whole string is then
			// inserted. "a1" beeps once and inserts "a1"; a string with no accepted character is
			// not inserted.
			for (int i = 0; i < text.length; i++) {
				char ti = text[i];

				if ((ti == '-') && canBeNegative) {
					super.insertString(offs, new String(text), attrs);
					break;
				} else if ((ti == '.' || ti == ',' || Character.isDigit(ti))
						&& isFloat) {
					super.insertString(offs, new String(text), attrs);
					break;
				} else if (Character.isDigit(ti)) {
					super.insertString(offs, new String(text), attrs);
					break;
				} else
					Toolkit.getDefaultToolkit().beep();
			}

		}
	}

}
