/*
 * Describes one toolbar entry as immutable resource ids, layout numbers, flags and tags, put
 * together through the nested Builder. The order, gravity and maxCount fields use -1 for unset,
 * and the has methods detect a set value by checking for zero or more.
 */
package com.renvevex.lime.hlsdk.views;

public class ToolbarItem {
	public final Integer titleResId;
	public final Integer iconResId;
	public final Integer colorResId;
	public final Integer badgeResId;
	public final int order;
	public final int gravity;
	public final int maxCount;
	public final int flags;
	public final String[] tags;

	/**
	 * Defaults are the accent colour attribute, flags 0, and -1 for maxCount, order and gravity.
	 * The value given to withTitleResId is stored in badgeResId and comes back from getTitleResId,
	 * while the value given to withBadgeResId travels through titleResId to getBadgeResId.
	 */
	public static class Builder {
		public Integer titleResId;
		public Integer iconResId;
		public Integer colorResId = android.R.attr.colorAccent;
		public Integer badgeResId;
		public int maxCount = -1;
		public int flags = 0;
		public int order = -1;
		public int gravity = -1;
		public String[] tags;

		public Builder withBadgeResId(Integer badgeResId) {
			this.titleResId = badgeResId;
			return this;
		}

		public Builder withIconResId(Integer iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public Builder withColorResId(Integer colorResId) {
			this.colorResId = colorResId;
			return this;
		}

		public Builder withTitleResId(Integer titleResId) {
			this.badgeResId = titleResId;
			return this;
		}

		/**
		 * Sets gravity and tags together; calling it with no tags stores an empty array, not null.
		 */
		public Builder withGravityAndTags(int gravity, String ...tags) {
			this.gravity = gravity;
			this.tags = tags;
			return this;
		}

		public Builder withOrder(int order) {
			this.order = order;
			return this;
		}

		public Builder withGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder withFlags(int flags) {
			this.flags = flags;
			return this;
		}

		public Builder withMaxCount(int maxCount) {
			this.maxCount = maxCount;
			return this;
		}

		public ToolbarItem build() {
			return new ToolbarItem(badgeResId,
					iconResId,
					titleResId,
					colorResId,
					gravity,
					order,
					maxCount,
					tags,
					flags);
		}
	}

	public ToolbarItem(Integer badgeResId,
	                   Integer iconResId,
	                   Integer titleResId,
	                   Integer colorResId,
	                   int gravity,
	                   int order,
	                   int maxCount,
	                   String[] tags,
	                   int flags) {
		this.badgeResId = badgeResId;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
		this.colorResId = colorResId;

		this.gravity = gravity;
		this.order = order;
		this.maxCount = maxCount;
		// A null tag array becomes an empty one, so getTags never returns null.
		this.tags = tags == null ? new String[0] : tags;
		this.flags = flags;
	}

	/**
	 * These int getters unbox Integer fields, so reading an id that was never set throws
	 * NullPointerException.
	 */
	public int getBadgeResId() {
		return titleResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getOrder() {
		return order;
	}

	public int getGravity() {
		return gravity;
	}

	public int getFlags() {
		return flags;
	}

	public String[] getTags() {
		return tags;
	}

	public int getColorResId() {
		return colorResId;
	}

	public int getTitleResId() {
		return badgeResId;
	}

	public boolean hasMaxCount() {
		return maxCount >= 0;
	}

	public boolean hasOrder() {
		return order >= 0;
	}

	public boolean hasGravity() {
		return gravity >= 0;
	}

	/**
	 * True only when the colour id equals the builder's default accent attribute; unboxing a null
	 * colour throws.
	 */
	public boolean isDefaultColor() {
		return colorResId == android.R.attr.colorAccent;
	}
}
