/*
 * Stand-in for the Array of the plist library longevitysoft.android.xml.plist.domain: a plist
 * <array> read through dd-plist's NSArray.
 */
package longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSArray;

public class Array {
	private final NSArray array;

	Array(NSArray array) {
		this.array = array;
	}

	public int size() {
		return array.count();
	}

	public Object get(int index) {
		return PList.wrap(array.objectAtIndex(index));
	}
}
