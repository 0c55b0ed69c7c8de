/*
 * Builds the home tab from local resources and two network calls. onViewCreated fills a
 * four-column grid at once from three parallel resource arrays and an empty FunCenterBean, then
 * swaps in a new adapter when the funCenter response arrives; the Tmall card is filled and shown
 * only when its banner posters arrive. Both requests run on the io scheduler, deliver on the main
 * thread and sit in one CompositeDisposable that onDestroyView clears, so no result reaches a
 * destroyed view. A failed request only logs a warning and leaves the screen as it was.
 */
package com.evdanix.ssx.app_ssx.ui.home;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.posters.PosterApi;
import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.app_ssx.adapters.home.HomeFunctionAdapter;
import com.evdanix.ssx.app_ssx.adapters.home.holders.TmallShopHolder;
import com.evdanix.ssx.lib_common.http.ApiClient;
import com.evdanix.ssx.lib_common.http.ResponseToObservable;
import com.evdanix.ssx.lib_common.http.ServerResponse;
import com.evdanix.ssx.lib_common.ssx.bean.FunCenterBean;
import com.evdanix.ssx.lib_common.ssx.bean.TmallShopBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import zd.HomeFunctionItem;

/**
 * The home tab: the function grid, shown at once and shown again with the app server's function
 * centre state, and the Tmall shop card once its banner has come.
 */
public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment";
    private static final String TMALL_BANNER = "tmall";

    /**
     * Retrofit interface for the function-centre call, created through ApiClient; its
     * ServerResponse passes through ResponseToObservable before the data reaches the subscriber.
     */
    interface Api {
        @GET("home/funCenter")
        Observable<ServerResponse<FunCenterBean>> funCenter();
    }

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ssx_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView functions = view.findViewById(R.id.ssx_home_functions);
        functions.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        List<HomeFunctionItem> items = functionItems();
        // The empty FunCenterBean lets the grid show before the network answers; the same items
        // list is reused for the adapter built from the real state.
        functions.setAdapter(new HomeFunctionAdapter(items, new FunCenterBean()));
        disposables.add(ApiClient.create(Api.class).funCenter()
                .flatMap(new ResponseToObservable<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> functions.setAdapter(new HomeFunctionAdapter(items, data)),
                        e -> Log.w(TAG, "function centre not loaded", e)));

        // Only a successful banner load sets this card visible here.
        View tmallCard = view.findViewById(R.id.ssx_home_tmall_shop);
        TmallShopHolder tmallShop = new TmallShopHolder(tmallCard);
        disposables.add(ApiClient.create(PosterApi.class).banner(TMALL_BANNER)
                .flatMap(new ResponseToObservable<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(posters -> {
                    tmallShop.fillViews(view.getContext(), new TmallShopBean(posters));
                    tmallCard.setVisibility(View.VISIBLE);
                }, e -> Log.w(TAG, "Tmall banner not loaded", e)));
    }

    @Override
    public void onDestroyView() {
        // clear rather than dispose, so the same container can take new requests if the view is
        // created again.
        disposables.clear();
        super.onDestroyView();
    }

    private List<HomeFunctionItem> functionItems() {
        String[] titles = getResources().getStringArray(R.array.ssx_home_function_titles);
        int[] types = getResources().getIntArray(R.array.ssx_home_function_types);
        TypedArray icons = getResources().obtainTypedArray(R.array.ssx_home_function_icons);
        List<HomeFunctionItem> items = new ArrayList<>();
        // The loop runs over the types array, so titles and icons need at least as many entries;
        // with 3 types, indices 0 to 2 are read from each array, and an icon entry that is no
        // resource gives id 0.
        for (int i = 0; i < types.length; i++) {
            items.add(new HomeFunctionItem(icons.getResourceId(i, 0), titles[i], types[i]));
        }
        // The TypedArray is recycled once every icon id has been read, as the framework requires.
        icons.recycle();
        return items;
    }
}
