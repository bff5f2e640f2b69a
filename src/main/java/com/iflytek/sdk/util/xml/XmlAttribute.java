/*
 * Name/value pair for one XML attribute; both values are stored as given, null included, and no
 * method changes them afterwards.
 */
package com.iflytek.sdk.util.xml;

public class XmlAttribute {

	private String mName;
	private String mValue;

	public XmlAttribute(String name, String value) {
		this.mName = name;
		this.mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
