/*
 * Stand-in for the string element of the plist library longevitysoft.android.xml.plist.domain:
 * what Dict.getConfiguration gives, a plist <string>.
 */
package longevitysoft.android.xml.plist.domain;

public class PListString {
	private final String value;

	PListString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
