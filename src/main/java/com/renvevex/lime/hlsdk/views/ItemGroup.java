/*
 * Holds a numbered group of toolbar items together with a selected index and a scroll offset,
 * where -1 marks either as unset. The item list passed in is kept by reference, so addItem and
 * outside changes to that list act on the same storage.
 */
package com.renvevex.lime.hlsdk.views;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
	public final int groupId;
	public final List<ToolbarItem> items;
	public int selectedIndex;
	public int scrollOffset;

	/**
	 * Starts with an empty mutable list, and with both selection and scroll unset at -1.
	 */
	public ItemGroup(int groupId) {
		this(groupId, new ArrayList<>(), -1, -1);
	}

	public ItemGroup(int groupId, List<ToolbarItem> items) {
		this(groupId, items, -1, -1);
	}

	public ItemGroup(int groupId, List<ToolbarItem> items, int selectedIndex, int scrollOffset) {
		this.groupId = groupId;
		this.items = items;
		this.selectedIndex = selectedIndex;
		this.scrollOffset = scrollOffset;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public int getGroupId() {
		return groupId;
	}

	public List<ToolbarItem> getItems() {
		return items;
	}

	public boolean hasScrollOffset() {
		return scrollOffset >= 0;
	}
	public boolean hasGroupId() {
		return groupId >= 0;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void addItem(ToolbarItem item) {
		items.add(item);
	}
}
