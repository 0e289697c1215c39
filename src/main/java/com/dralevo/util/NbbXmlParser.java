/*
 * Loads an XML file from the app's assets into a DOM tree and walks it depth first, reporting each
 * element and comment to a listener. parseXml opens and parses the file, then hands the document's
 * children to printNodeListRecursively. That method calls the element callback before descending
 * into the element's children. Text and other node types get no callback. Parse and I/O errors are
 * caught and printed, so a caller only sees that no callbacks arrived.
 */
package com.dralevo.util;

import android.content.Context;

import com.dralevo.log.NbbLog;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NbbXmlParser {

    public static void parseXml(Context applicationContext, String xmlFilenameInAssets, OnParseElementListener onParseElementListener) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // try-with-resources closes the asset stream whether parsing succeeds or throws.
            try (InputStream is = applicationContext.getAssets().open(xmlFilenameInAssets)) {

                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(is);

                //optional, but recommended
                doc.getDocumentElement().normalize();

                NbbLog.i("Root Element :" + doc.getDocumentElement().getNodeName());
                NbbLog.i("------");

                if (doc.hasChildNodes()) {
                    // The walk starts at the document's own children, so comments outside the root
                    // element are reported too, not only those in the root's subtree.
                    printNodeListRecursively(doc.getChildNodes(), onParseElementListener);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (SAXException | ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-order traversal: for <a><b/><!--c--></a> the calls are onParseElement(a),
     * onParseElement(b), onParseComment(c). Recursion depth equals the nesting depth of the XML.
     */
    public static void printNodeListRecursively(NodeList nodeList, OnParseElementListener onParseElementListener) {
        int nodeLength = nodeList.getLength();
        for (int i = 0; i < nodeLength; i++) {

            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();
            // For an element this is the joined text of all its descendants, so a parent's logged
            // content repeats its children's text.
            String nodeContent = node.getTextContent();

            short nodeType = node.getNodeType();
            if (nodeType == Node.ELEMENT_NODE) {

                NbbLog.i("\nNode Name =" + nodeName + " [OPEN]");
                NbbLog.i("Node Content =" + nodeContent);

                onParseElementListener.onParseElement((Element) node);

                if (node.hasChildNodes()) {
                    // loop again if has child nodes
                    printNodeListRecursively(node.getChildNodes(), onParseElementListener);
                }

                NbbLog.i("Node Name =" + nodeName + " [CLOSE]");
            } else if (nodeType == Node.COMMENT_NODE) {
                onParseElementListener.onParseComment((Comment) node);
            }
        }

    }

    /**
     * Both methods must be implemented. An element's callback always arrives before the callbacks
     * of its children.
     */
    public interface OnParseElementListener {
        void onParseElement(Element element);

        void onParseComment(Comment comment);
    }
}
