/*
 * Loads an XML asset into a DOM document once and indexes it in two levels: each child of the root
 * is a section, keyed by its element name, and each child of a section is an item, keyed by its
 * "id" attribute. Callers must run parseXML before any lookup. Until a parse succeeds,
 * getChildElementSet returns an empty set and getItem returns null. The single shared instance
 * lets one parse serve every caller.
 */
package com.sec.xmldata.support;

import android.content.Context;

import com.sec.factory.support.FtUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the factory XML of the model (assets/factory.xml), parsed once. Each section (Kernel,
 * Feature, Spec, TestCase, Properties, FactoryTestMenu, ParallelCommand, ...) is a child of the
 * root whose children are the items.
 */
public class XMLDataStorage {
    private static final String CLASS_NAME = "XMLDataStorage";
    private static final String XML_FILE = "factory.xml";

    /**
     * Created lazily under the class lock in instance(), so threads that ask at the same time get
     * the same object.
     */
    private static XMLDataStorage mInstance = null;
    private Document mDocument = null;
    /**
     * Maps section name to a map of item id to item element. It is filled only by parseXML and
     * emptied again if that parse fails.
     */
    private final HashMap<String, HashMap<String, Element>> mSections = new HashMap<>();

    public static synchronized XMLDataStorage instance() {
        if (mInstance == null) {
            mInstance = new XMLDataStorage();
        }
        return mInstance;
    }

    /**
     * Synchronized, so two first calls cannot parse at once. After a success it returns true at
     * once. After a failure mDocument stays null, so a later call tries again.
     */
    public synchronized boolean parseXML(Context context) {
        if (mDocument != null) {
            return true;
        }

        try (InputStream in = context.getAssets().open(XML_FILE)) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            for (Element section : children(document.getDocumentElement())) {
                HashMap<String, Element> items = new HashMap<>();
                for (Element item : children(section)) {
                    // If two items in a section share an id, the later one replaces the earlier.
                    // Items without an id all share one key, so only the last of them stays.
                    items.put(item.getAttribute("id"), item);
                }
                mSections.put(section.getNodeName(), items);
            }
            // Assigned only after every section is indexed, so wasCompletedParsing turns true only
            // when a parse has fully succeeded.
            mDocument = document;
        } catch (Exception e) {
            FtUtil.log_e(e);
            // Drops any sections indexed before the exception, so a failed parse leaves no partial
            // index behind.
            mSections.clear();
            return false;
        }

        FtUtil.log_i(CLASS_NAME, "parseXML", "Completed");
        return true;
    }

    public boolean wasCompletedParsing() {
        return mDocument != null;
    }

    /**
     * The item elements of a section, in document order; empty when the section is missing.
     */
    public Set<Element> getChildElementSet(String name) {
        Set<Element> set = new LinkedHashSet<>();
        if (mDocument != null) {
            // getElementsByTagName looks through all descendants in document order, not only the
            // root's children, so the first element anywhere with this name is used. getItem, in
            // contrast, uses only the root's direct children.
            NodeList sections = mDocument.getDocumentElement().getElementsByTagName(name);
            if (sections.getLength() > 0) {
                set.addAll(children((Element) sections.item(0)));
            }
        }
        return set;
    }

    /**
     * The item of a section with the given id, or null.
     */
    Element getItem(String section, String id) {
        HashMap<String, Element> items = mSections.get(section);
        // A null id returns null here rather than looking up a null key.
        return (items == null || id == null) ? null : items.get(id);
    }

    private static Set<Element> children(Element parent) {
        Set<Element> set = new LinkedHashSet<>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            // Keeps only element nodes and skips text and comment nodes, such as the whitespace
            // between tags. The LinkedHashSet keeps them in document order.
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                set.add((Element) list.item(i));
            }
        }
        return set;
    }
}
