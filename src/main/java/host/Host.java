/*
 * Something that can be told to update, with a marker type for its entries.
 */
package host;

public interface Host {

    interface Entry {
    }

    void update();
}
