/*
 * Builds SimpleContactDataSource instances for the current search term. It remembers the newest
 * one so it can be invalidated, and publishes each through a LiveData.
 */
package com.renvevex.lime.contactdata;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.renvevex.libballyhooj.model.Callable;

public class SimpleContactDataSourceFactory extends DataSource.Factory<Integer, Callable<?>> {

    private String searchTerm = "";
    /**
     * postValue lets create run off the main thread. Observers receive the source later on the
     * main thread, and only the latest posted value is delivered.
     */
    private MutableLiveData<CallableDataSource> sourceLiveData = new MutableLiveData<>();
    private CallableDataSource latestSource;

    @NonNull
    @Override
    public DataSource<Integer, Callable<?>> create() {
            final CallableDataSource source = new SimpleContactDataSource( searchTerm);
            latestSource = source;
            sourceLiveData.postValue(source);

            return source;
    }

    /**
     * Applies only to sources created afterwards; invalidateLatestSource retires the current one.
     */
    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void invalidateLatestSource(){
        if(latestSource != null){
            latestSource.invalidate();
        }
    }
}
