/*
 * Builds a LayoutEntity from layout XML through SAX: startDocument creates the layout, the layout
 * element fills its attributes, and object, rectangle, parameters and resource elements are built
 * as they open and attached to the object or layout in progress. The public callbacks forward only
 * localName to private overloads, which share the current object, rectangle and parameter map as
 * fields, so the document order of elements decides where each piece lands. Read the result with
 * getLayout after parsing.
 */
package com.nordavex.mixobserver.xml;

import com.nordavex.mixobserver.entity.LayoutEntity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.RectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LayoutXMLHandler extends DefaultHandler{
	private LayoutEntity layout;
	private static final int RECT_TYPE_NONE = 0;	
	private static final int RECT_TYPE_OBJECT = 2;	
	@Override
    public void startDocument() throws SAXException {
        layout = new LayoutEntity();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Matching uses localName, which SAX fills only when the parser does namespace processing.
        endElement(localName);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        startElement(localName,attributes);
    }

    public LayoutEntity getLayout(){
        // Null until startDocument has run; each new parse replaces it with a fresh layout.
        return layout;
    }

    private int rectType = RECT_TYPE_NONE;
    private RectEntity rect;
    private ObjectEntity object;
    private Map<String,String> params;
    private ResourceEntity resource;
    /**
     * True between an object's start and end tags; it decides whether a resource belongs to that
     * object or to the layout.
     */
    private boolean isInObject;
    private void startElement(String name,Attributes attributes){
        try {
            if (name.equals("layout")) {
                layout.id = attributes.getValue("id");
                layout.orientation = attributes.getValue("orientation");
                layout.resource = attributes.getValue("resource");
                layout.width = attributes.getValue("width");
                layout.height = attributes.getValue("height");
                layout.bgColor = attributes.getValue("color");
            } else if (name.equals("object")) {
                isInObject = true;
                object = new ObjectEntity();
                // Once an object has started, rectType stays RECT_TYPE_OBJECT, so every later
                // rectangle is attached to the most recent object; rectangles before the first
                // object are built but not stored.
                rectType = RECT_TYPE_OBJECT;
                object.id = attributes.getValue("id");
                object.type = attributes.getValue("type");
                object.lastModifiedTime = attributes.getValue("lastModifiedTime");
            } else if (name.equals("pRectangle") || name.equals("lRectangle")) {
                rect = new RectEntity();
                rect.x = attributes.getValue("x");
                rect.y = attributes.getValue("y");
                rect.w = attributes.getValue("width");
                rect.h = attributes.getValue("height");
                if (rectType == RECT_TYPE_OBJECT) {
                    object.rect = rect;
                }
            } else if (name.equals("parameters")) {
                params = new HashMap<String, String>();
            } else if (name.equals("parameter")) {
                // A parameter is recorded only after a parameters element has created the map; a
                // repeated name keeps the last value.
                params.put(attributes.getValue("name"), attributes.getValue("value"));
            } else if (name.equals("resource")) {
                resource = new ResourceEntity();
                resource.id = attributes.getValue("id");
                resource.src = attributes.getValue("src");
                resource.type = attributes.getValue("type");
                resource.orientation = attributes.getValue("orientation");
                resource.width = attributes.getValue("width");
                resource.height = attributes.getValue("height");
                // A top-level resource keeps x and y only when its type contains "text"; one
                // without a type throws here, is reported by the catch and is not added.
                if (isInObject) {
                    object.resources.add(resource);
                } else {
                    //handle the text pos and size
                	if(resource.type.contains("text")) {
                		resource.x = attributes.getValue("x");
                		resource.y = attributes.getValue("y");
                    }
                    layout.resources.add(resource);
                }
            }
        } catch (Exception ex) {
            Util.printExceptionInfo(ex);
        }
    }

    private void endElement(String name){
        if(name.equals("object")){
            isInObject = false;
            // Objects join the layout when they close, so the list follows end-tag order.
            layout.objects.add(object);
        }else if(name.equals("parameters")) {
            // The map built since parameters opened is attached to the current object.
            object.params = params;
        }
    }
}
