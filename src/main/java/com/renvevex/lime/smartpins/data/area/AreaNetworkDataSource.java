/*
 * Declares the remote operations on areas: create and update send request models and resume with
 * the resulting Area, deletion works by numeric id, and listing is fetched in pages.
 */
package com.renvevex.lime.smartpins.data.area;

import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest;
import com.renvevex.lime.smartpins.Area;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AreaNetworkDataSource {

    @Nullable
    Object createArea(@NotNull CreateAreaRequest createAreaRequest,@NotNull Continuation<? super Area> continuation);

    @Nullable
    Object updateArea (@NotNull UpdateAreaRequest updateAreaRequest,@NotNull Continuation<? super Area> continuation);

    /**
     * limit is passed with after, a nullable and untyped position value, and the result resumes as
     * an AreasListPage.
     */
    @Nullable
    Object getAreasListPaginated(int limit,@Nullable Object after,@NotNull Continuation<? super AreasListPage> continuation);

    @Nullable
    Object deleteArea(int areaId,@NotNull Continuation<? super Area> continuation);
}
