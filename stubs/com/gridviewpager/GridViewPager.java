// Stand-in for the GridViewPager library (no registry serves it): the module tiles, four a row, each its name, with
// click and long-click listeners told the tile's page, its place in the page and its module. All pages are laid
// out one under another; it doesn't swipe.
package com.gridviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.evdanix.qbank.bean.home.HomeModelInfoEntity;

import java.util.List;

public class GridViewPager extends GridLayout {
    public interface GridItemClickListener {
        void click(int pos, int position, HomeModelInfoEntity homeModelInfo);
    }

    public interface GridItemLongClickListener {
        void click(int pos, int position, HomeModelInfoEntity homeModelInfo);
    }

    private int pageSize = 8;
    private GridItemClickListener clickListener;
    private GridItemLongClickListener longClickListener;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    public GridViewPager setSinglePageNum(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GridViewPager setGridItemClickListener(GridItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    public GridViewPager setGridItemLongClickListener(GridItemLongClickListener listener) {
        longClickListener = listener;
        return this;
    }

    public void init(List<HomeModelInfoEntity> modules) {
        removeAllViews();
        for (int i = 0; i < modules.size(); i++) {
            HomeModelInfoEntity module = modules.get(i);
            int page = i / pageSize, position = i % pageSize;
            TextView tile = new TextView(getContext());
            tile.setText(module.getName());
            tile.setGravity(Gravity.CENTER);
            tile.setMinHeight((int) (56 * getResources().getDisplayMetrics().density));
            tile.setOnClickListener(v -> clickListener.click(page, position, module));
            tile.setOnLongClickListener(v -> {
                longClickListener.click(page, position, module);
                return true;
            });
            LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            params.width = 0;
            addView(tile, params);
        }
    }
}
