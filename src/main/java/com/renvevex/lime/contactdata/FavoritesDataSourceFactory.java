/*
 * Factory for favorites sources. create relies on the base class's type checks, which fall through
 * to FavoritesDataSource for this class.
 */
package com.renvevex.lime.contactdata;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;

import com.renvevex.libballyhooj.model.Callable;

public class FavoritesDataSourceFactory extends ContactDataSourceFactory {
    @NonNull
    @Override
    public DataSource<Integer, Callable<?>> create() {
            return super.create();
    }
}
