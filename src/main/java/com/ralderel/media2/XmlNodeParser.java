/*
 * Reads an XML document into a tree of MapArea objects, one per element, nested the same way as
 * the elements. parseFile opens the file and calls parseStream. parseStream builds the DOM with
 * external entities switched off and hands the single top-level node to parseNode. parseNode
 * copies known attributes into setters and recurses into child elements. The parser is a lazily
 * created singleton.
 */
package com.ralderel.media2;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ralderel.model.MapArea;

public class XmlNodeParser {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static XmlNodeParser instance;

    private XmlNodeParser() {
    }

    public static XmlNodeParser getInstance() {
        if (instance == null) {
            synchronized (XmlNodeParser.class) {
                // The second check stops two threads that both passed the first check from each
                // creating an instance.
                if (instance == null)
                    instance = new XmlNodeParser();
            }
        }
        return instance;
    }

    private static final String AttrCode = "Code";
    private static final String AttrTitle = "Title";
    private static final String AttrCoords = "Points";
    private static final String AttrDesc = "Desc";
    private static final String AttrPath = "Path";
    private static final String AttrEvent = "Event";
    private static final String AttrVersion = "Version";
    private static final String AttrNeedXml = "NeedXml";

    /**
     * The node must be an Element, since it is cast without a check. Attribute names are matched
     * exactly and case-sensitively, and unknown ones are ignored. Some fields take differently
     * named attributes: Event sets the tip, Version sets the alt, and Points is split on ",".
     */
    public MapArea parseNode(MapArea area, Node node) {
        if (area == null)
            area = new MapArea();
        Element element = (Element) node;

        NamedNodeMap attrMap = element.getAttributes();
        int attrCount = attrMap.getLength();
        for (int i = 0; i < attrCount; i++) {
            Node n = attrMap.item(i);
            String attrName = n.getNodeName();
            String attrValue = n.getNodeValue();
            if (AttrCode.equals(attrName))
                area.setAreaId(attrValue);
            else if (AttrTitle.equals(attrName))
                area.setTitle(attrValue);
            else if (AttrCoords.equals(attrName))
                area.setCoordsBySeparator(attrValue, ",");
            else if (AttrDesc.equals(attrName))
                area.setContent(attrValue);
            else if (AttrPath.equals(attrName))
                area.setHref(attrValue);
            else if (AttrEvent.equals(attrName))
                area.setTip(attrValue);
            else if (AttrVersion.equals(attrName))
                area.setAlt(attrValue);
            else if (AttrNeedXml.equals(attrName)) {
                // An empty NeedXml value is stored as "true".
                if (AppTextUtils.isNullOrEmpty(attrValue))
                    attrValue = "true";
                area.setShapeType(attrValue);
            }
        }

        NodeList children = element.getChildNodes();
        int childCount = children.getLength();
        for (int i = 0; i < childCount; i++) {
            Node n = children.item(i);
            // Only element children become areas, so text and comment nodes are skipped. Each
            // child is added to its parent before being filled, which keeps the list in document
            // order.
            if (n instanceof Element) {
                MapArea child = new MapArea();
                area.getChildren().add(child);
                parseNode(child, n);
            }
        }

        return area;
    }

    public MapArea parseStream(InputStream stream) {
        MapArea area = new MapArea();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // If the parser does not support these features, the exception is ignored and parsing
            // goes on with its default settings.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // 解析器不支持这些特性时按默认方式解析
        }

        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document document = dBuilder.parse(stream);
            NodeList root = document.getChildNodes();
            // The document must have exactly one top-level node. A comment or doctype beside the
            // root makes the count larger, and an empty MapArea is returned.
            if (root != null && root.getLength() == 1)
                area = parseNode(null, root.item(0));
        } catch (Exception ex) {
            // A parse failure is logged, and the method still returns the empty area rather than
            // null.
            AppLog.logException(ex);
        }
        return area;
    }

    public MapArea parseFile(String filePath) {
        MapArea area = null;
        // Returns null for an empty path or a missing file, unlike parseStream, which returns an
        // empty area.
        if (AppTextUtils.isNullOrEmpty(filePath) || FileHelper.fileExists(filePath) == false)
            return area;

        InputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
            area = parseStream(stream);

        } catch (Exception ex) {
            AppLog.logException(ex);

        } finally {
            // The stream is closed in finally, so it is released even when parsing fails.
            FileHelper.closeInputStream(stream);
        }
        return area;
    }
}
