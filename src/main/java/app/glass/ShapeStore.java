/*
 * Declares finding, listing, adding and removing ShapeEntry objects by string id.
 */
package app.glass;

import java.util.List;

public interface ShapeStore {
    ShapeEntry find(String id);
    List<ShapeEntry> all();
    void add(ShapeEntry entry);
    void remove(String id);
}
