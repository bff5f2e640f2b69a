/*
 * Serializes an XmlDoc to an XML string with Android's XmlSerializer, declaring UTF-8 and
 * standalone. pack writes the document prolog, then writeElement walks the tree depth-first,
 * emitting each tag's attributes, then its text, then its children in the maps' insertion order.
 * Any serializer exception is logged and whatever was written so far is returned, so a failure can
 * yield a partial or empty string.
 */
package com.iflytek.sdk.util.xml;

import android.util.Xml;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class XmlPacker {

	private static final String DEFALT_CHARSET = "utf-8";

	public static String pack(XmlDoc value) {
		StringWriter write = new StringWriter();
		XmlSerializer xml = Xml.newSerializer();
		try {
			xml.setOutput(write);
			xml.startDocument(DEFALT_CHARSET, true);
			// If no root was added this is null, and writeElement's getName throws a
			// NullPointerException that the catch below logs.
			XmlElement element = value.getRoot();
			writeElement(xml, element);
			xml.endDocument();
		} catch (Exception e) {
			Logging.d("", "", e);
		}
		return write.toString();
	}
	
	private static void writeElement(XmlSerializer xml,XmlElement element) throws IllegalArgumentException, IllegalStateException, IOException{
		String name = element.getName();
		String value = element.getValue();
		LinkedHashMap<String, XmlAttribute> attribute =  element.getAttributes();
		LinkedHashMap<String, List<XmlElement>> subElement = element.getSubElements();
		xml.startTag(null, name);
		// Attributes must be written right after startTag and before any text or child, which is
		// why this step comes first; entries with a null name or value are skipped.
		if(null != attribute && attribute.size()>0){
			Set<String> tmp_keys = attribute.keySet();
			for(String tmp_key:tmp_keys){
				XmlAttribute tmp_attr = attribute.get(tmp_key);
				if(tmp_attr == null || tmp_attr.getValue() == null || tmp_attr.getName() == null){
					continue;
				}
				xml.attribute(null, tmp_attr.getName(), tmp_attr.getValue());
			}
		}
		// Text always goes before children, so an element with both comes out as text first, e.g.
		// <a>hi<b/></a>.
		if(value != null){
			xml.text(value);
		}
		if(null != subElement && subElement.size()>0){
			Set<String> tmp_keys = subElement.keySet();
			for(String tmp_key:tmp_keys){
				List<XmlElement> tmp_elementList = subElement.get(tmp_key);
				if(tmp_elementList==null || tmp_elementList.size()<=0){
					continue;
				}
				for(XmlElement tmp_element:tmp_elementList){
					writeElement(xml, tmp_element);
				}
			}
		}
		xml.endTag(null, name);
	}

}
