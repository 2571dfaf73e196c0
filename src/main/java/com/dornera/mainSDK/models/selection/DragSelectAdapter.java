/*
 * Contract for counting items, checking whether an index is selectable, and setting its selection.
 */
package com.dornera.mainSDK.models.selection;

public interface DragSelectAdapter {
    void setSelected(int index, boolean selected);

    boolean isIndexSelectable(int index);

    int getItemCount();
}
