/*
 * Registers column names and gives each a sequential ordinal. Names are matched case-insensitively
 * for duplicates and lookups. Each accepted name goes into three places under one ordinal: the
 * exact and lower-case keys in index, the lower-case key in lowerIndex, and a descriptor appended
 * to entryList. Separately, it keeps a list of ConnectionProperties rows. getEntries falls back to
 * the first row's values when no names have been registered. write wraps a header vector, together
 * with lowerIndex, into an entry and registers it by name.
 */
package BellaNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A class to store and look up column data by column name.
 */

public class ColumnRegistry {

    /**
     * Set only by the constructor and handed back by getSession.
     */
    private TableInfo session;

    /**
     * Created on the first accepted name. Its size before each append is the next ordinal, so an
     * ordinal is a position in this list.
     */
    private DescriptorList entryList;

    private ArrayList<String> tableNames;

    private List<ConnectionProperties> columns;

    /**
     * Lower-case name to ordinal; stays null until the first accepted name, which is why size()
     * reports 0 until then.
     */
    private HashMap lowerIndex;

    // Holds each name both as given and in lower case, mapped to the same ordinal.
    private Hashtable<String, Integer> index;

    /**
     * A null list leaves the registry empty. Names in the list that clash case-insensitively with
     * an earlier one are dropped silently, because addEntry's false result is ignored.
     */
    public ColumnRegistry(TableInfo session, List<ColumnDescriptor> list) throws ColumnException {
        this.session = session;
        this.index = new Hashtable<String, Integer>();
        this.columns = new ArrayList<>();

        if (list != null) {
            for (ColumnDescriptor aList : list) {
                addEntry(aList);
            }
        }

    }

    /**
     * Counts registered names, not rows; columnCount counts the rows added through addColumn.
     */
    public int size() {
        return (this.lowerIndex == null) ? 0 : this.lowerIndex.size();
    }

    /**
     * Rejects the name if either its exact or its lower-case form is already a key. For example,
     * after "Name" is stored as "Name"→0 and "name"→0, adding "NAME" misses the exact check but
     * hits "name" and returns false. Because Hashtable rejects null keys, a descriptor with a null
     * name fails with a NullPointerException.
     */
    public boolean addEntry(ColumnDescriptor id) {

        String name = id.getName();

        if (this.index.containsKey(name)) {
            return false;
        }
        String key = name.toLowerCase();

        if (this.index.containsKey(key))
            return false;

        // The first accepted name gets 0 and the second gets 1, matching its position after the
        // append below.
        int ordinal = (this.entryList == null) ? 0 : this.entryList.size();
        this.index.put(name, ordinal);
        // For an already lower-case name, this second put overwrites the same key with the same
        // ordinal.
        this.index.put(key, ordinal);

        if (this.lowerIndex == null) {
            this.lowerIndex = new HashMap<>();
        }

        if (this.entryList == null) {
            this.entryList = new DescriptorList();
        }

        this.lowerIndex.put(key, ordinal);
        this.entryList.add(id);
        this.entryList.update();

        return true;
    }

    /**
     * Same registration steps as addEntry, but it stores a fresh ColumnDescriptor built from the
     * step's name rather than an existing descriptor.
     */
    public boolean addNamedEntry(PipelineStep pipelineStep) {
        String name = pipelineStep.getName();

        if (this.index.containsKey(name)) {
            return false;
        }
        String key = name.toLowerCase();

        if (this.index.containsKey(key)) {
            return false;
        }
        int ordinal = (this.entryList == null) ? 0 : this.entryList.size();
        this.index.put(name, ordinal);
        this.index.put(key, ordinal);

        if (this.lowerIndex == null) {
            this.lowerIndex = new HashMap<>();
        }

        if (this.entryList == null) {
            this.entryList = new DescriptorList();
        }

        this.lowerIndex.put(key, ordinal);

        ColumnDescriptor id = new ColumnDescriptor(name, name);
        this.entryList.add(id);
        this.entryList.update();

        return true;
    }

    /**
     * Same registration steps for a bare name, which is used for both descriptor arguments.
     */
    public boolean addName(String name) {

        if (this.index.containsKey(name)) {
            return false;
        }
        String key = name.toLowerCase();

        if (this.index.containsKey(key)) {
            return false;
        }
        int ordinal = (this.entryList == null) ? 0 : this.entryList.size();

        this.index.put(name, ordinal);
        this.index.put(key, ordinal);

        if (this.lowerIndex == null) {
            this.lowerIndex = new HashMap<>();
        }

        if (this.entryList == null) {
            this.entryList = new DescriptorList();
        }

        this.lowerIndex.put(key, ordinal);

        ColumnDescriptor id = new ColumnDescriptor(name, name);
        this.entryList.add(id);
        this.entryList.update();

        return true;
    }

    /**
     * Tries the exact spelling first, then its lower-case form; every stored name also has a
     * lower-case key. For example, after "UserId" is registered, indexOf("USERID") misses the
     * exact key, finds "userid", and returns 0. It returns -1 when neither key exists.
     */
    public int indexOf(String name) {
        if (this.index.containsKey(name)) {
            return this.index.get(name);
        }
        String key = name.toLowerCase();

        if (this.index.containsKey(key)) {
            return this.index.get(key);
        }
        return -1;
    }

    /**
     * Returns the live map, not a copy, and null if nothing has been registered.
     */
    public HashMap getLowerIndex() {
        return this.lowerIndex;
    }

    public void setTableNames(ArrayList<String> tableNames) {
        this.tableNames = tableNames;
    }

    public ArrayList<String> getTableNames() {
        return this.tableNames;
    }

    public TableInfo getSession() {
        return this.session;
    }

    /**
     * Registered names take priority. With none, it uses the first row's values as names, and with
     * no rows it returns an empty array.
     */
    public ColumnDescriptor[] getEntries() {
        List<ColumnDescriptor> l = new ArrayList<>();

        if (this.entryList != null) {
            return this.entryList.toArray();
        }

        if (this.columns.size() > 0) {
            List<String> values = (this.columns.get(0)).getValues();

            for (String value : values) {
                l.add(new ColumnDescriptor(value, value));
            }
        }

        return l.toArray(new ColumnDescriptor[l.size()]);
    }

    /**
     * A new list holding the same row objects: callers may add or remove entries without affecting
     * the registry, but the rows themselves are shared.
     */
    public List<ConnectionProperties> getColumns() {
        List<ConnectionProperties> cols = new ArrayList<>();

        for (ConnectionProperties column : this.columns) cols.add(column);

        return cols;
    }

    public int columnCount() {
        return (this.columns == null) ? 0 : this.columns.size();
    }

    public void addColumn(ConnectionProperties CR) {
        this.columns.add(CR);
    }

    /**
     * The result of addNamedEntry is discarded, so if the entry's name clashes case-insensitively
     * with a registered one, nothing is added and no error is raised.
     */
    public void write(Vector headers) throws Exception {
        VectorEntry ns = new VectorEntry(new LabeledVector("", new IndexedVector(false, this.lowerIndex, headers, null)),
                true);

        addNamedEntry(ns);
    }

    /**
     * Removes rows only; registered names and their ordinals stay.
     */
    public void clearColumns() {
        this.columns.clear();
    }
}
