/*
 * Stand-in for the PListXMLHandler of the plist library longevitysoft.android.xml.plist: holds
 * the PList that PListXMLParser.parse built.
 */
package longevitysoft.android.xml.plist;

import longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {
	PList plist;

	public PList getPlist() {
		return plist;
	}
}
