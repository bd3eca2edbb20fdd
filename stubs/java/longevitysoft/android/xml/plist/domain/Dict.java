/*
 * Stand-in for the Dict of the plist library longevitysoft.android.xml.plist.domain: a plist
 * <dict> read through dd-plist's NSDictionary.
 */
package longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSDictionary;

public class Dict {
	private final NSDictionary dict;

	Dict(NSDictionary dict) {
		this.dict = dict;
	}

	public PListString getConfiguration(String key) {
		return (PListString) getConfigurationObject(key);
	}

	public Object getConfigurationObject(String key) {
		return PList.wrap(dict.objectForKey(key));
	}
}
