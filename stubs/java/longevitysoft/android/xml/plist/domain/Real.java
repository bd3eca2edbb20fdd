/*
 * Stand-in for the Real of the plist library longevitysoft.android.xml.plist.domain: a plist
 * number.
 */
package longevitysoft.android.xml.plist.domain;

public class Real {
	private final Float value;

	Real(float value) {
		this.value = value;
	}

	public Float getValue() {
		return value;
	}
}
