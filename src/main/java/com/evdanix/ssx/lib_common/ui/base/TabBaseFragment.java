/*
 * Turns fragment callbacks into page events. onFirstShow fires once per fragment instance, from
 * whichever of onResume or onHiddenChanged first finds the page visible. onPageHidden fires on
 * each hide, and onPageRelease fires when the view goes.
 */
package com.evdanix.ssx.lib_common.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A tab's page: inflates {@link #getLayoutId()}, then runs initViewModel, initView and initAdapter
 * in that order. Subscriptions given to {@link #addDisposable} end with the view.
 */
public abstract class TabBaseFragment extends Fragment {

    /**
     * Cleared rather than disposed in onDestroyView, so it still accepts subscriptions for a later
     * view of the same fragment.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Never reset, not even in onDestroyView, so a rebuilt view does not trigger onFirstShow
     * again.
     */
    private boolean shown;

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        initView(view);
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page added hidden skips this step and gets onFirstShow when onHiddenChanged(false)
        // arrives.
        if (!shown && !isHidden()) {
            shown = true;
            onFirstShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every hide calls onPageHidden; showing again after the first show calls nothing.
        if (hidden) {
            onPageHidden();
        } else if (!shown) {
            shown = true;
            onFirstShow();
        }
    }

    @Override
    public void onDestroyView() {
        // Subscriptions end before onPageRelease runs, so none of them deliver into the view while
        // it is released.
        disposables.clear();
        onPageRelease();
        super.onDestroyView();
    }

    public abstract int getLayoutId();

    public abstract void initViewModel();

    public abstract void initView(View view);

    public abstract void initAdapter();

    public abstract void onFirstShow();

    public abstract void onPageHidden();

    public abstract void onPageRelease();
}
