/*
 * Base factory for contact paging sources. create picks the source class from this factory's
 * concrete type and passes it the current search term, falling back to favorites. The newest
 * source is kept so invalidateLatestSource can make the pager ask for a fresh one, which is how a
 * changed search term takes effect.
 */
package com.renvevex.lime.contactdata;

import androidx.paging.DataSource;

import com.renvevex.libballyhooj.model.Callable;

public abstract class ContactDataSourceFactory extends DataSource.Factory<Integer, Callable<?>> {

    protected String searchTerm = "";
    protected CallableDataSource latestSource;

    @Override
    public DataSource<Integer, Callable<?>> create() {
        CallableDataSource source;
        // The types are checked in order, so the first match wins.
        if(this instanceof TeamContactDataSourceFactory){
            source = new EnterpriseContactDataSource(searchTerm, ((TeamContactDataSourceFactory) this).showGroups);
        }else if(this instanceof PersonalContactDataSourceFactory){
            source = new PersonalContactDataSource(searchTerm);
        }else if(this instanceof EnterpriseDirectoryDataSourceFactory){
            source = new EnterpriseDirectoryDataSource(searchTerm);
        }else {
            source = new FavoritesDataSource(searchTerm);
        }
        latestSource = source;
        return source;
    }

    /**
     * Read only by the next create. Call invalidateLatestSource afterwards to apply it.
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
