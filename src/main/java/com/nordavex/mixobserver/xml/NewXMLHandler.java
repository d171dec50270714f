/*
 * Parses publication XML through SAX into a PublicationEntity whose contents hold metadata,
 * catalogs, layouts and overlays, with objects and resources under each layout. Every start tag
 * passes first through parseBookAttribute, which fills the publication's own fields, then through
 * the private startElement, which builds the piece in progress; the private endElement attaches
 * finished pieces to their parents. Pieces in progress are shared fields, so elements must nest in
 * document order, with publication before any resource and each content around its metadata,
 * catalogs and layouts. getBook returns the result, getLayout only the last layout parsed.
 */
package com.nordavex.mixobserver.xml;

import com.nordavex.mixobserver.entity.CatalogEntity;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.LayoutEntity;
import com.nordavex.mixobserver.entity.MetaEntity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.entity.RectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.util.EncodeBase64;
import com.nordavex.mixobserver.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewXMLHandler extends DefaultHandler{
	private PublicationEntity entity;
	private static final int RECT_TYPE_NONE = 0;	
	private static final int RECT_TYPE_META = 1;	
	private static final int RECT_TYPE_OBJECT = 2;
	/**
	 * Supplied by the caller and copied into the publication's book_id when the publication
	 * element opens.
	 */
	private String book_id;
	
	public NewXMLHandler(String book_id){
        this.book_id = book_id;
    }
	
	@Override
    public void startDocument() throws SAXException {
        // The entity exists from the start of the document, so publication attributes and contents
        // can be added as elements arrive.
        this.entity = new PublicationEntity();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        endElement(localName);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
    	parseBookAttribute(localName, attributes);
        startElement(localName,attributes);
    }

    public PublicationEntity getBook(){
        return this.entity;
    }
    
    public LayoutEntity getLayout(){
        return layout;
    }

    private void parseBookAttribute(String name,Attributes attributes) {
    	if(name.equals("publication")) {
    		this.entity.book_id = this.book_id;
    		this.entity.id = attributes.getValue("id");
    		this.entity.version = attributes.getValue("version");
    		this.entity.lastModifiedTime = attributes.getValue("lastModifiedTime");
    		this.entity.title = attributes.getValue("title");
    		this.entity.outline = attributes.getValue("outline");
    		this.entity.orientation = attributes.getValue("orientation");
    		this.entity.width = attributes.getValue("width");
    		this.entity.height = attributes.getValue("height");
        	// These flags are true only for the exact strings "yes" and "true"; a missing or
        	// differently cased value gives false.
        	this.entity.textSeparated =  "yes".equals(attributes.getValue("textSeparated"));
        	this.entity.subVersion = attributes.getValue("subVersion");
        	this.entity.turning = attributes.getValue("turning");
        	this.entity.isPageDown = "true".equals(attributes.getValue("isPageDown"));
    	}
    }
    
    /**
     * Records whether metadata or an object opened most recently, which chooses where the next
     * rectangle goes; end tags never reset it.
     */
    private int rectType = RECT_TYPE_NONE;
    private ContentEntity content;
    private MetaEntity	meta;
    private RectEntity 	rect;
    private LayoutEntity layout;
    private ObjectEntity object;
    private Map<String,String> params;
    private ResourceEntity resource;
    private CatalogEntity catalog;
    private boolean isInObject;
    private void startElement(String name,Attributes attributes){
    	if(name.equals("content")){
    		content = new ContentEntity();
    		content.id = attributes.getValue("id");
    		content.lastModifiedTime = attributes.getValue("lastModifiedTime");
        	content.adDesc = attributes.getValue("adDesc");
    	}else if(name.equals("metadata")) {
    		meta = new MetaEntity();
    		rectType = RECT_TYPE_META;
    		meta.contentTitle = attributes.getValue("contentTitle");
    		meta.outline = attributes.getValue("outline");
    		meta.author = attributes.getValue("author");
    		meta.publisher = attributes.getValue("publisher");
    		meta.flowing = attributes.getValue("flowing");
    		meta.inCatalog = attributes.getValue("inCatalog");
    		// Picture paths go through Util.decodePath, as do the layout, catalog and resource
    		// paths below.
    		meta.indexPicture = Util.decodePath(attributes.getValue("indexPicture"));
    		meta.coverPicture = Util.decodePath(attributes.getValue("coverPicture"));
    	}else if(name.equals("layout")) {
    		layout = new LayoutEntity();
    		layout.id = attributes.getValue("id");
    		layout.orientation = attributes.getValue("orientation");
    		layout.resource = Util.decodePath(attributes.getValue("resource"));
    		layout.width = attributes.getValue("width");
    		layout.height = attributes.getValue("height");
    		layout.bgColor = attributes.getValue("color");
    		layout.type = attributes.getValue("type");
    		layout.overlay = attributes.getValue("overlay");
    		layout.url = attributes.getValue("url");
    		layout.adDesc = attributes.getValue("adDesc");
    	}else if (name.equals("object")) {
    		isInObject = true;
        	object = new ObjectEntity();
        	rectType = RECT_TYPE_OBJECT;
        	object.id = attributes.getValue("id");
        	object.type = attributes.getValue("type");
        	object.lastModifiedTime = attributes.getValue("lastModifiedTime");
        	object.adDesc = attributes.getValue("adDesc");
    	}else if ( name.equals("pRectangle") || name.equals("lRectangle")) {
    		rect = new RectEntity();
    		rect.x = attributes.getValue("x");
    		rect.y = attributes.getValue("y");
    		rect.w = attributes.getValue("width");
    		rect.h = attributes.getValue("height");
    		// A rectangle attaches to whichever of metadata or object opened last; for example the
    		// sequence metadata, object, pRectangle sets object.rect.
    		if(rectType == RECT_TYPE_META) {
    			meta.rect = rect;
    		}else if(rectType == RECT_TYPE_OBJECT) {
    			object.rect = rect;
    		}
    	}else if (name.equals("parameters")) {
    		params = new HashMap<String,String>();
    	}else if (name.equals("parameter")) {
    		params.put(attributes.getValue("name"),
    				 attributes.getValue("value"));
    	}else if (name.equals("resource")) {
    		resource = new ResourceEntity();
    		resource.id = attributes.getValue("id");
    		resource.src = Util.decodePath(attributes.getValue("src"));
    		// for these sub-versions the src attribute is Base64-encoded
    		if(entity.subVersion != null && Util.validateSamsumgValidString(entity.subVersion) ){
    			// This relies on the publication element having been read before any resource,
    			// since subVersion comes from it; if decoding fails the trace is printed and src
    			// keeps the plain decodePath result.
    			String encodedSrc = attributes.getValue("src");
    			try {
					resource.src = Util.decodePath(EncodeBase64.decodeBase64ToString(encodedSrc));
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		resource.type = attributes.getValue("type");
    		resource.orientation = attributes.getValue("orientation");
    		resource.x = attributes.getValue("x");
        	resource.y = attributes.getValue("y");
        	resource.width = attributes.getValue("width");
    		resource.height = attributes.getValue("height");
    		// Missing x or y default to "0" at this point.
    		if (attributes.getValue("x") == null) {
            	resource.x = "0";
            }else{
            	resource.x = attributes.getValue("x");
            }
            if (attributes.getValue("y") == null) {
            	resource.y = "0";
            }else{
            	resource.y = attributes.getValue("y");
            }
    		if(isInObject){
    			object.resources.add(resource);
    		}else {
    			//handle the text pos and size
    			if (resource.type.contains("text")) {
    				// Top-level text resources re-read x, y, width and height raw, so a text
    				// resource without x ends with x null while a non-text one keeps "0".
    				resource.x = attributes.getValue("x");
            		resource.y = attributes.getValue("y");
            		resource.width = attributes.getValue("width");
            		resource.height = attributes.getValue("height");
    			}
    			layout.resources.add(resource);
    		}
    	}else if(name.equals("catalog")) {
    		catalog = new CatalogEntity();
    		catalog.id = attributes.getValue("id");
    		catalog.orientation = attributes.getValue("orientation");
    		catalog.resource = Util.decodePath(attributes.getValue("resource"));
    		// Catalogs join the current content as soon as they open, unlike layouts, which wait
    		// for their end tag.
    		content.catalogs.add(catalog);
    	}
    }

    private void endElement(String name){
    	// Contents, metadata and layouts are attached on their end tags, after all their children
    	// have been read.
    	if(name.equals("content") && entity != null){
    		entity.contents.add(content);
    	}else if(name.equals("metadata") && content != null) {
    		content.meta = meta;
    	}else if(name.equals("layout") && content != null) {
    		// Layouts of type "overlay" go to overlays; any other, including a missing type,
    		// counts as a page and clears isOverLay.
    		if("overlay".equals(layout.type)) {
    			content.overlays.add(layout);
    		}else {
    			content.layouts.add(layout);
    			content.isOverLay = false;
    		}
    	}else if(name.equals("object")){
            isInObject = false;
            layout.objects.add(object);
        }else if(name.equals("parameters")) {
            object.params = params;
        }else if(name.equals("layouts") && content != null) {
        	// pageSum counts only non-overlay layouts; for example, three layout elements of which
        	// one is an overlay give 2.
        	content.pageSum = content.layouts.size();
        }
    }
}
