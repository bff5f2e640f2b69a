/*
 * Parses XML strings into XmlDoc trees with Android's pull parser, and separately extracts the
 * text of selected tags without building a tree. parse keeps a one-entry cache of the last string
 * and its document, read and written through synchronized accessors, so repeating the same string
 * returns the same XmlDoc instance, shared and mutable by every caller. parserXmlTag recurses on
 * each start tag, consuming events up to the matching end tag.
 */
package com.iflytek.sdk.util.xml;

import android.util.Xml;

import com.iflytek.recinbox.sdk.log.Logging;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	
	private static final String DEFALT_CHARSET = "utf-8";
	private static String mLastXmlStr = null;
	private static XmlDoc mLastXmlDoc = null;
	
	public static XmlDoc parse(String xmlString){
		XmlDoc ret_doc = getCache(xmlString);
		if(null != ret_doc){
			return ret_doc;
		}
		ret_doc = new XmlDoc();
		XmlPullParser xml = Xml.newPullParser();
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(xmlString.getBytes());
			xml.setInput(input, DEFALT_CHARSET);
			int eventType = xml.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				// parserXmlTag consumes the root's whole subtree, so after it returns the loop
				// only sees events after the root's end tag.
				case XmlPullParser.START_TAG:
					ret_doc.addRoot(xml.getName());
					parserXmlTag(xml, ret_doc.getRoot());
					break;
				}
				eventType = xml.next();
			}
			// The cache is set only after a parse finishes without an exception; on failure the
			// partly built document is returned uncached.
			setCache(ret_doc, xmlString);
			input.close();
		} catch (Exception e) {
			Logging.d("", "", e);
		}
		return ret_doc;
	}
	
	/**
	 * Returns an array parallel to keys, with unmatched slots left null; e.g. keys {"a","b"} on
	 * <r><a>1</a><b>2</b></r> gives {"1","2"}. It returns as soon as the last key's tag is
	 * matched, so a key whose tag appears only after that stays null, and a repeated earlier tag
	 * overwrites its slot.
	 */
	public static String[] getElementText(String xmlString,String[] keys){
		if(null == keys){
			return null;
		}
		String[] ret_text = new String[keys.length];
		XmlPullParser xml = Xml.newPullParser();
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(xmlString.getBytes());
			xml.setInput(input, DEFALT_CHARSET);
			int eventType = xml.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				String name = xml.getName();
				// Events without a name, such as TEXT or the document start, are skipped here.
				if(null == name ||name.length()<=0){
					eventType = xml.next();
					continue;
				}
				switch(eventType){
				case XmlPullParser.START_TAG:
					for(int i=0;i<keys.length;i++){
						String key = keys[i];
						if(name.equals(key)){
							ret_text[i] = getTextValue(xml, keys[i]);
							if(i == keys.length-1){
								return ret_text;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xml.next();
			}
			input.close();
		} catch (Exception e) {
			Logging.d("", "", e);
		}
		return ret_text;
	}
	
	/**
	 * Advances to the next TEXT event or the end tag of tag, returning that text or null for an
	 * empty element like <a></a>; for <a><b>x</b></a> it returns the child's "x" as a's text.
	 */
	private static String getTextValue(XmlPullParser xml,String tag) throws XmlPullParserException, IOException{
		while(xml.getEventType() != XmlPullParser.TEXT && (xml.getName() == null || !xml.getName().equals(tag) || xml.getEventType() != XmlPullParser.END_TAG)){
			xml.next();
		}
		if(xml.getEventType() == XmlPullParser.TEXT){
			return xml.getText();
		}else {
			return null;
		}
	}
	
	private static synchronized XmlDoc getCache(String xmlString){
		if(null != mLastXmlStr && mLastXmlStr.equals(xmlString)){
			return mLastXmlDoc;
		}
		return null;
	}
	
	private static synchronized void setCache(XmlDoc xmlDoc,String xmlString){
		mLastXmlDoc = xmlDoc;
		mLastXmlStr = xmlString;
	}
	
	private static void parserXmlTag(XmlPullParser xml, XmlElement element) throws XmlPullParserException, IOException{
		parserXmlAttribute(xml, element);
		// Attributes are read while the parser still sits on the START_TAG, before next() moves
		// past it.
		int eventType = xml.next();
		// Stops at the first END_TAG at this level, because nested end tags are consumed by the
		// recursive calls.
		while(eventType != XmlPullParser.END_TAG){
			switch(eventType){
			case XmlPullParser.TEXT:
				// Each TEXT event overwrites the value, so with mixed content only the last text
				// segment is kept.
				element.setValue(xml.getText());
				break;
			case XmlPullParser.START_TAG:
				XmlElement sub_element = element.addSubElement(xml.getName());
				parserXmlTag(xml, sub_element);
				break;
			};
			eventType = xml.next();
		}
	}
	
	private static void parserXmlAttribute(XmlPullParser xml,XmlElement root_element){
		int tmp_count = xml.getAttributeCount();
		for(int i=0;i<tmp_count;i++){
			root_element.addAttribute(xml.getAttributeName(i), xml.getAttributeValue(i));
		}
	}
	
}
