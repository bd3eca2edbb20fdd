/*
 * Stand-in for the PListXMLParser of the Android plist library longevitysoft.android.xml.plist,
 * which no registry here serves. The parsing is handed on to dd-plist (com.dd.plist); the result
 * goes to the handler as a PList of the domain classes. The DOCTYPE line of an Apple plist may be
 * there or not: dd-plist resolves Apple's plist DTD without the network.
 */
package longevitysoft.android.xml.plist;

import com.dd.plist.XMLPropertyListParser;

import longevitysoft.android.xml.plist.domain.PList;

public class PListXMLParser {
	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	public void parse(String xml) {
		try {
			handler.plist = new PList(XMLPropertyListParser.parse(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
