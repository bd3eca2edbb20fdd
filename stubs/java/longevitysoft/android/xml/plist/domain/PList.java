/*
 * Stand-in for the PList of the plist library longevitysoft.android.xml.plist.domain: a parsed
 * plist over dd-plist's objects. A <dict> comes out as Dict, an <array> as Array, a number as
 * Real and anything else as PListString.
 */
package longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

public class PList {
	private final Object root;

	public PList(NSObject root) {
		this.root = wrap(root);
	}

	public Object getRootElement() {
		return root;
	}

	static Object wrap(NSObject o) {
		if (o == null)
			return null;
		if (o instanceof NSDictionary)
			return new Dict((NSDictionary) o);
		if (o instanceof NSArray)
			return new Array((NSArray) o);
		// Integers and booleans become Real too, unlike the library.
		if (o instanceof NSNumber)
			return new Real(((NSNumber) o).floatValue());
		return new PListString(o.toString());
	}
}
