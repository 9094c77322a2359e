/*
 * Exposes a paged, search-filtered list of callables as LiveData. The constructor connects a data
 * source factory to a LivePagedListBuilder. invalidateDataSource passes a new search term to that
 * factory and then invalidates its latest source, so the paging library builds a fresh list with
 * the new filter.
 */
package com.renvevex.lime.contactdata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.renvevex.libballyhooj.model.Callable;

/**
 * {@link ViewModel} holding the paged list of callables, filtered by a search term.
 */
public class SimpleContactDataViewModel extends ViewModel {
  private LiveData<PagedList<Callable<?>>> callables;

  private SimpleContactDataSourceFactory simpleContactDataSourceFactory;

  public SimpleContactDataViewModel() {
    // Loads pages of 50 items with a prefetch distance of 0. Placeholders must stay enabled,
    // because with zero prefetch they are the only way further pages get loaded.
    final PagedList.Config config =
        new PagedList.Config.Builder()
            .setPageSize(50)
            .setPrefetchDistance(0)
            .setEnablePlaceholders(true)
            .build();
    simpleContactDataSourceFactory = new SimpleContactDataSourceFactory();

    callables = new LivePagedListBuilder<>(simpleContactDataSourceFactory, config).build();
  }

  public LiveData<PagedList<Callable<?>>> getCallables() {
    return callables;
  }

  public void invalidateDataSource(@NonNull String searchText) {
    // The term is set before invalidation, so any source created after the invalidation already
    // sees the new term.
    simpleContactDataSourceFactory.setSearchTerm(searchText);
    simpleContactDataSourceFactory.invalidateLatestSource();
  }
}
