package BellaNo;

import java.util.ArrayList;

/**
 * Column descriptors in order. toArray gives the descriptors as of the last update().
 */
class DescriptorList {
    private final ArrayList<ColumnDescriptor> items = new ArrayList<ColumnDescriptor>();
    private ColumnDescriptor[] snapshot = new ColumnDescriptor[0];

    public void add(ColumnDescriptor descriptor) {
        items.add(descriptor);
    }

    public int size() {
        return items.size();
    }

    public void update() {
        snapshot = items.toArray(new ColumnDescriptor[0]);
    }

    public ColumnDescriptor[] toArray() {
        return snapshot.clone();
    }
}
