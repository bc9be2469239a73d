/*
 * Looks texts up by id in the shared text catalog and expands {n} references inside a string into
 * the catalog texts they name.
 */
package text;

import addin.Addin;
import localization.TextCatalog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The text addin: the game's text table for the engine and its scripts. */
public class TextAddin extends Addin {
	/**
	 * Matches a brace pair around one or more digits; group 1 is the id.
	 */
	private static final Pattern REFERENCE = Pattern.compile("\\{(\\d+)\\}");

	public String getText(int id) {
		return TextCatalog.getInstance().getText(id);
	}

	/**
	 * Replaces every {n} in the text with text n of the table.
	 */
	public String translate(String text) {
		Matcher matcher = REFERENCE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps any $ or backslash in the looked-up text literal. For
			// example, "Hi {2}" with text 2 equal to "A$B" becomes "Hi A$B". An id too large for
			// int throws NumberFormatException.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(getText(Integer.parseInt(matcher.group(1)))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
