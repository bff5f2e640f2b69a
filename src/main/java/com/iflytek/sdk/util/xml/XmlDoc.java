/*
 * Holds at most one root XmlElement; addRoot replaces any earlier root, and removeRoot detaches
 * and returns it, leaving the root null.
 */
package com.iflytek.sdk.util.xml;

public class XmlDoc {
	private XmlElement mRoot;
	
	public XmlElement addRoot(String name){
		mRoot = new XmlElement(name);
		return mRoot;
	}
	
	public XmlElement getRoot(){
		return mRoot;
	}
	
	public XmlElement removeRoot(){
		XmlElement root = mRoot;
		mRoot = null;
		return root;
	}
	
	@Override
	public String toString() {
		return "XmlDoc [mRoot=" + mRoot + "]";
	}
	
}
