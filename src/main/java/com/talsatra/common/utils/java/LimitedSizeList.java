/*
 * An ArrayList that drops its oldest elements from the front after each add or addAll, so its size
 * stays at most mMaxSize. Gson serializes the limit under "max_size". The copy constructor trims
 * the given collection at once.
 */
package com.talsatra.common.utils.java;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class LimitedSizeList<T> extends ArrayList<T>
{
	@SerializedName("max_size")
	private int mMaxSize;

	public LimitedSizeList(int initialCapacity, int maxSize)
	{
		super(initialCapacity);
		mMaxSize = maxSize;
	}

	public LimitedSizeList(int maxSize)
	{
		mMaxSize = maxSize;
	}

	public LimitedSizeList(@NonNull Collection<? extends T> c, int maxSize)
	{
		super(c);
		mMaxSize = maxSize;
		checkSize();
	}

	@Override
	public boolean add(T t)
	{
		boolean addResult =  super.add(t);
		checkSize();
		return addResult;
	}

	@Override
	public void add(int index, T element)
	{
		super.add(index, element);
		checkSize();
	}

	@Override
	public boolean addAll(@NonNull Collection<? extends T> c)
	{
		boolean addAllResult = super.addAll(c);
		checkSize();
		return addAllResult;
	}

	@Override
	public boolean addAll(int index, @NonNull Collection<? extends T> c)
	{
		boolean addAllResult = super.addAll(index, c);
		checkSize();
		return addAllResult;
	}

	private void checkSize() {
		if (size() > mMaxSize) {
			// With a max of 3, adding d to [a, b, c] gives size 4, so removeRange(0, 1) leaves [b,
			// c, d]. An element inserted at index 0 can be dropped right away.
			removeRange(0, size() - mMaxSize);
		}
	}
}
