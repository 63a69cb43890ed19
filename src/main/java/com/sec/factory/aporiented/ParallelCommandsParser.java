/*
 * Sorts incoming command strings into per-category queues, where each category is built once from
 * the "ParallelCommand" element set in the XML data store. CommandAttr parses each "item" child
 * into a Category holding a name, priority, dependency names and gap, and caches the resulting
 * list statically. A new parser indexes those cached Category objects by name, so every parser
 * instance shares the same Category objects and queues. add() routes each command to a category by
 * the text before its first "=", and getHitCommandsList() then drops the categories whose queues
 * are empty.
 */
package com.sec.factory.aporiented;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.XMLDataStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.w3c.dom.Element;

public class ParallelCommandsParser {
    public static final String CLASS_NAME = "ParallelCommandsParser";

    /**
     * One named group of commands with a priority, an optional list of other category names and a
     * gap value; its queue is concurrent, but the running flag is a plain field.
     */
    public static class Category {
        public static final int PRIORITY_LOW = 0;
        public static final int PRIORITY_DEFAULT = 1;
        public static final int PRIORITY_MID = 2;
        public static final int PRIORITY_HIGH = 3;
        public static final int PRIORITY_HIGHEST = 4;

        private String mName = "";
        private int mPriority = PRIORITY_DEFAULT;
        private ConcurrentLinkedQueue<String> mQueue = null;
        private LinkedList<String> mDependencyList = null;
        private boolean mIsRunning = false;
        private int mCommandsGap = -1;

        /**
         * A null list leaves mDependencyList null, which getDependencyList reports the same way as
         * an empty list.
         */
        Category(String name, int priority, String[] list) {
            mName = name;
            mPriority = priority;

            mQueue = new ConcurrentLinkedQueue<String>();

            if (list != null) {
                mDependencyList = new LinkedList<String>();
                for (String str : list) {
                    mDependencyList.add(str);
                }
            }
        }

        /**
         * The gap stays -1 unless this constructor is used; CommandAttr always uses it, passing
         * 100 when the attribute does not parse.
         */
        Category(String name, int priority, String[] list, int gap) {
            this(name, priority, list);
            mCommandsGap = gap;
        }

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Gives the list's bracketed text, for example "[AT+A, AT+B]", or null when there are no
         * dependencies.
         */
        public String getDependencyList() {
            return (mDependencyList != null && !mDependencyList.isEmpty() ? mDependencyList
                    .toString() : null);
        }

        public String getName() {
            return mName;
        }

        public int getPriority() {
            return mPriority;
        }

        public boolean addToQueue(String command) {
            if (mQueue != null) {
                mQueue.add(command);
            }

            return false;
        }

        /**
         * A category counts as enabled only while at least one queued command is waiting.
         */
        public boolean isEnabled() {
            return (mQueue != null && !mQueue.isEmpty());
        }

        /**
         * Takes the head command in insertion order, or null once the queue has been drained.
         */
        public String pollCommand() {
            return mQueue.poll();
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        public void setRunningStatus(boolean status) {
            mIsRunning = status;
        }

        public int getCommandGap() {
            return mCommandsGap;
        }

    }

    /**
     * Keyed by category name, such as "AT+XYZ", built from the id attribute with "AT+" in front.
     */
    private ConcurrentHashMap<String, Category> mCategoryMap = null;

    public ParallelCommandsParser() {
        mCategoryMap = new ConcurrentHashMap<String, Category>();

        ArrayList<Category> commandAttr = CommandAttr.getCommandAttr();
        // A null table, from a failed XML read, leaves the map empty, so every later add() fails.
        if (commandAttr != null) {
            for (Category category : commandAttr) {
                mCategoryMap.put(category.getName(), category);
            }
        }
    }

    public ConcurrentHashMap<String, Category> getMap() {
        return mCategoryMap;
    }

    public boolean add(String command) {
        FtUtil.log_d(CLASS_NAME, "add", command);
        // A command needs an "=" after at least one character; "AT+FOO=1" passes, while "=1" and
        // "AT+FOO" are rejected.
        if (command.contains("=") && command.indexOf("=") != 0) {
            Category category = null;

            // "AT+FOO=1,2" yields the key "AT+FOO"; only the first "=" counts.
            String categoryName = command.substring(0, command.indexOf("="));
            category = mCategoryMap.get(categoryName);
            if (category != null) {
                category.addToQueue(command);
            } else {
                // An unknown prefix falls back to the "AT+NONE" category, so that category catches
                // every command with no configured name.
                category = mCategoryMap.get("AT+NONE");
                if (category == null) {
                    FtUtil.log_e(CLASS_NAME, "no category", command);
                    return false;
                }
                category.addToQueue(command);
            }

        } else {
            FtUtil.log_e(CLASS_NAME, "wrong command", command);
            return false;
        }

        return true;
    }


    /**
     * Removes each category with an empty queue from the shared map, so later add() calls for that
     * name go to "AT+NONE" or fail.
     */
    public Collection<Category> getHitCommandsList() {
        Collection<Category> list = mCategoryMap.values();
        Iterator<Category> iterator = list.iterator();

        while (iterator.hasNext()) {
            Category category = iterator.next();
            if (!category.isEnabled()) {
                mCategoryMap.remove(category.getName());
            }
        }

        return mCategoryMap.values();
    }


    public static class CommandAttr {
        static ArrayList<Category> table = null;

        /**
         * Synchronized, so concurrent first calls build the table only once; later calls return
         * that same list.
         */
        public synchronized static ArrayList<Category> getCommandAttr() {
            if (table != null) {
                return table;
            }

            table = new ArrayList<Category>();

            try {
                Set<Element> elementSet = XMLDataStorage.instance().getChildElementSet(
                        "ParallelCommand");

                for (Element element : elementSet) {
                    // Children other than "item" elements are skipped.
                    if (!element.getNodeName().equals("item")) {
                        continue;
                    }

                    if (element.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                        // getNamedItem returns null for an absent attribute, so an item without
                        // id, priority, dependencies or gap throws, and the outer catch drops the
                        // whole table.
                        String command_id = "AT+"
                                + element.getAttributes().getNamedItem("id").getNodeValue();

                        String priority_str = element.getAttributes().getNamedItem("priority")
                                .getNodeValue();
                        int priority = Category.PRIORITY_DEFAULT;
                        try {
                            // A non-numeric priority is logged and stays PRIORITY_DEFAULT (1).
                            priority = Integer.valueOf(priority_str);
                        } catch (NumberFormatException nfe) {
                            FtUtil.log_e(nfe);
                        }

                        String dependencies_str = element.getAttributes()
                                .getNamedItem("dependencies").getNodeValue();
                        String[] dependencies = null;

                        if (dependencies_str != null) {
                            // "AT+A,AT+B" becomes two names; spaces around the commas are kept.
                            dependencies = dependencies_str.split(",");
                        }

                        String gap_str = element.getAttributes().getNamedItem("gap").getNodeValue();
                        int gap = 100;
                        try {
                            gap = Integer.valueOf(gap_str);
                        } catch (NumberFormatException nfe) {
                            FtUtil.log_e(nfe);
                        }

                        FtUtil.log_d(CLASS_NAME, "CommandAttr", "getCommandAttr-" + command_id
                                + "/" + priority + "/" + dependencies_str + "/" + gap_str);
                        Category node = new Category(command_id, priority, dependencies, gap);
                        table.add(node);
                    }
                }
            } catch (Exception e) {
                FtUtil.log_e(e);
                table = null;
                return table;
            }

            return table;
        }

    }


}
