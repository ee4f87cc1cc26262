package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Stand-in for the Windows look and feel of the JDK, which only the JDK for Windows holds. JIDE's
 * StyledLabel asks whether the current look and feel is this one each time it paints (and fails
 * where the class is missing); here it never is, as nothing makes one.
 */
public abstract class WindowsLookAndFeel extends BasicLookAndFeel {

	/** whether the mnemonics are hidden until Alt is pressed */
	public static boolean isMnemonicHidden() {
		return true;
	}
}
