// Stand-in for paging-runtime-ktx 2.1.2's DataSource.Factory.toLiveData (the build has
// paging-runtime 2.1.2 without its -ktx part, which ~/.m2 does not hold). Called members only.
package androidx.paging

import androidx.lifecycle.LiveData

/** The factory's pages as a LiveData of PagedList, built by LivePagedListBuilder with [config]. */
fun <Key, Value> DataSource.Factory<Key, Value>.toLiveData(config: PagedList.Config): LiveData<PagedList<Value>> =
    LivePagedListBuilder(this, config).build()
