/*
 * Stateless string helpers: joining, trimming and splitting on whitespace.
 */
package alt.dev.szfoundation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public final class SZString {
	private SZString() {
		super();
	}

	public static String componentsJoinedByString(List someComponents,String aSeparator) {
		StringBuilder aBuilder = new StringBuilder();
		// The separator goes only between elements: ["a","b","c"] joined with ", " gives "a, b,
		// c", and an empty list gives "".
		for (Iterator anIterator = someComponents.iterator(); anIterator.hasNext(); ) {
			aBuilder.append(anIterator.next());
			if (anIterator.hasNext()) {
				aBuilder.append(aSeparator);
			}
		}
		return aBuilder.toString();
	}

	public static String trimWhitespace(String aString) {
		return aString.trim();
	}

	/**
	 * Returns the whitespace-separated words of aString in a list the caller may change.
	 */
	public static List componentsSeparatedBySpace(String aString) {
		List someComponents = new ArrayList();
		// The default delimiters are space, tab, newline, carriage return and form feed; runs of
		// them count as one break, so " a  b " gives ["a","b"] and a blank string gives an empty
		// list.
		StringTokenizer aTokenizer = new StringTokenizer(aString);
		while (aTokenizer.hasMoreTokens()) {
			someComponents.add(aTokenizer.nextToken());
		}
		return someComponents;
	}
}
