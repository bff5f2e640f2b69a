/*
 * Represents one XML tag as a name, an optional text value, attributes keyed by name, and child
 * elements grouped by tag name. Both maps are LinkedHashMaps, so they keep attribute order and the
 * order in which each child tag name first appears, and XmlPacker writes them in that order.
 * Children with the same name share one list in the order they were added.
 */
package com.iflytek.sdk.util.xml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmlElement {
	private String mName;
	private String mValue;
	/**
	 * Adding an attribute whose name already exists replaces the earlier entry but keeps its
	 * original position in the map.
	 */
	private LinkedHashMap<String, XmlAttribute> mAttribute;
	private LinkedHashMap<String, List<XmlElement>> mSubElements;
	
	public XmlElement(String tagName){
		this.mAttribute = new LinkedHashMap<String, XmlAttribute>();
		this.mSubElements = new LinkedHashMap<String, List<XmlElement>>();
		this.mName = tagName;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setValue(String value){
		mValue = value;
	}
	
	public String getValue(){
		return mValue;
	}
	
	public XmlAttribute addAttribute(String name,String value){
		XmlAttribute attribute = new XmlAttribute(name, value);
		mAttribute.put(name, attribute);
		return attribute;
	}
	
	public XmlAttribute getAttribute(String name){
		return mAttribute.get(name);
	}
	
	/**
	 * Returns the live map, so changes made through it alter this element directly.
	 */
	public LinkedHashMap<String, XmlAttribute> getAttributes(){
		return mAttribute;
	}
	
	public XmlAttribute removeAttribute(String name){
		return mAttribute.remove(name);
	}
	
	/**
	 * Creates and appends a new child; a second child with the same name, e.g. two "item" tags,
	 * goes after the first in the existing list rather than replacing it.
	 */
	public XmlElement addSubElement(String name){
		XmlElement element = new XmlElement(name);
		List<XmlElement> elements = mSubElements.get(name);
		if (elements == null) {
			// A CopyOnWriteArrayList lets a list be iterated while elements are removed from it
			// without a ConcurrentModificationException.
			elements = new CopyOnWriteArrayList<XmlElement>();
			elements.add(element);
		}else {
			elements.add(element);
		}
		mSubElements.put(name, elements);
		return element;
	}
	
	/**
	 * Uses the same grouping as above for an element built elsewhere; a null element is ignored.
	 */
	public void addSubElement(XmlElement element) {
		if(null == element){
			return;
		}
		List<XmlElement> elements = mSubElements.get(element.getName());
		if (elements == null) {
			elements = new CopyOnWriteArrayList<XmlElement>();
			elements.add(element);
		}else {
			elements.add(element);
		}
		mSubElements.put(element.getName(), elements);
	}
	
	public List<XmlElement> getSubElement(String name){
		return mSubElements.get(name);
	}
	
	public LinkedHashMap<String, List<XmlElement>> getSubElements(){
		return mSubElements;
	}
	
	/**
	 * Drops every child with this tag name at once and returns their list, or null if there are
	 * none.
	 */
	public List<XmlElement> removeSubElement(String tagName){
		return mSubElements.remove(tagName);
	}
	
	/**
	 * Removes one specific child from its name's list by equals, which is identity here since
	 * XmlElement does not override it; an emptied list stays in the map, and the packer skips it.
	 */
	public boolean removeSubElement(XmlElement subElement){
		if(subElement == null){
			return false;
		}
		List<XmlElement> elements = mSubElements.get(subElement.getName());
		if (elements != null && !elements.isEmpty()) {
			return elements.remove(subElement);
		}else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return "XmlElement [mName=" + mName + ", mValue=" + mValue
				+ ", mAttribute=" + mAttribute + ", mSubElements="
				+ mSubElements + "]";
	}
	
}
