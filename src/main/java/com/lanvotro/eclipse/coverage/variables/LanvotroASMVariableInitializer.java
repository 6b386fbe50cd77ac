/*
 * Points a JDT classpath variable at a file found inside an installed plugin. When JDT calls
 * initialize, the constant strings supply the lookup arguments, PluginUtils resolves them to a
 * Path, and JavaCore records that path under the name held in AGITATOR_ASM_VARIABLE. Every
 * constant is built when the class loads by passing its literal through prepare and then decode.
 */
package com.lanvotro.eclipse.coverage.variables;

import com.lanvotro.eclipse.core.util.PluginUtils;
import com.lanvotro.lib.NoObfuscation;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;

/**
 * Initializes the Lanvotro ASM classpath variable.
 */
public class LanvotroASMVariableInitializer extends ClasspathVariableInitializer implements NoObfuscation {
	private static final String AGITATOR_ASM_VARIABLE = decode(prepare(""));
	/**
	 * Index 0 and index 1 are the two alternative first arguments to findFileInPlugin, and index 2
	 * is the second argument shared by both lookups.
	 */
	private static String[] strings = {
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};

	
	/**
	 * Constructor for VariableInitializer.
	 */
	public LanvotroASMVariableInitializer () {
		super();
	}

	/**
	 * Sets the classpath variable to a file found in the plugin, trying a
	 * second plugin if the first lookup fails.
	 * @see org.eclipse.jdt.core.ClasspathVariableInitializer#initialize(java.lang.String)
	 */
	public void initialize(String variable) {
		try {
			Path path = PluginUtils.findFileInPlugin(strings[0], strings[2]);
			if (path != null) {
				JavaCore.setClasspathVariable(AGITATOR_ASM_VARIABLE, path , new NullProgressMonitor());
			}
		} catch (Exception e) {
			// Runs only when the first lookup throws; a null path from the first lookup leaves the
			// variable unset without trying this one. If this lookup also throws, the exception
			// from the first lookup is the one logged.
			try {
				Path path = PluginUtils.findFileInPlugin(strings[1], strings[2]);
				if (path != null) {
					JavaCore.setClasspathVariable(AGITATOR_ASM_VARIABLE, path , new NullProgressMonitor());
				}
			} catch (Exception e1) {
				PluginUtils.logExceptionInfo(e, strings[0]);
			}
		}
	}

	/**
	 * Only a one-character string gets this extra XOR; empty or longer strings pass to decode
	 * unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x62;
		}
		return chars;
	}

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(char[] chars) {
		// Each character is XORed in place with one of five keys chosen by index modulo 5, so
		// index 7 uses key 36; the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 98;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
