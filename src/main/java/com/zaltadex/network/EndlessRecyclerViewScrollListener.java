package com.zaltadex.network;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltadex.Utils.Constant;

/**
 * A RecyclerView.OnScrollListener implementation that notifies you when the
 * end of the RecyclerView has been reached (to load more items).
 * <p/>Works with LinearLayoutManager/ GridLayoutManager
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum number of items to have below your current scroll position before loading more.
    private int visibleThreshold = Constant.lazyLoadingLimit;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    private boolean loading1 = true;
    // Sets the starting page index
    private int startingPageIndex = 0;
    public boolean loading = true;
    LinearLayoutManager mLayoutManager;
    int visibleItemCount,totalItemCount,pastVisiblesItems;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We first check if we are waiting for the previous load to finish.
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (dy > 0) //check for scroll down
        {
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    loading = false;
                    Log.v("...", "Last Item Wow !");
                    // Do pagination.. i.e. fetch new data
                    onLoadMore(currentPage, totalItemCount, view);
                }
            }
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int lastVisibleItemPosition = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                lastVisibleItemPosition = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > lastVisibleItemPosition) {
                lastVisibleItemPosition = lastVisibleItemPositions[i];
            }
        }
        return lastVisibleItemPosition;
    }


    // Call this method whenever performing new searches
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }
}
