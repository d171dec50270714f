/*
 * Builds one LBSEntity from LBS XML through SAX callbacks: the LBS element sets its id and name,
 * each Location element creates a LocationEntity that joins the entity's list on its end tag, and
 * Description text accumulates on the location currently open.
 */
package com.nordavex.mixobserver.xml;

import com.nordavex.mixobserver.entity.LBSEntity;
import com.nordavex.mixobserver.entity.LocationEntity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LBSHandler extends DefaultHandler {
	private LBSEntity entity;
	private LocationEntity location;
	/**
	 * Holds "Description" only while inside a Description element; every end tag resets it, so
	 * text anywhere else is ignored.
	 */
	private String name;
	
	public LBSHandler() {
		this.entity = new LBSEntity();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if("Description".equals(this.name)) {
			// The parser may deliver one text node in several chunks, so chunks are concatenated,
			// starting from an empty string.
			location.description = (location.description == null ? "" : location.description) + new String(ch,start,length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("Location")){
			this.entity.locations.add(location);
		}
		name = "";
	}


	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equals("LBS")) {
			this.entity.id = attributes.getValue("Id");
			this.entity.name = attributes.getValue("Name");
		}else if(localName.equals("Location")) {
			location = new LocationEntity();
			location.id = attributes.getValue("Id");
			location.name = attributes.getValue("Name");
			location.x = attributes.getValue("X");
			location.y = attributes.getValue("Y");
		}else if(localName.equals("Description")) {
			name = "Description";
		}

	}
	
	public LBSEntity getLbs() {
		return this.entity;
	}

}
