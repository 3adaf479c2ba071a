/*
 * Binds a list of strings to a RecyclerView in which every row is a MyVideoView wrapped in
 * FeedItemVideoHolder. Binding hands the row's string to the view's setModel, and detaching a row
 * from the window stops its playback.
 */
package com.tallerex.auglev.vdemo;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> models;

    public FeedItemAdapter(List<String> model) {
        this.models = model;
    }

    public String getItem(int position) { return models.get(position); }
    /**
     * The position doubles as the item id, so an id follows the slot rather than the string, and
     * equal strings at different positions still get distinct ids.
     */
    public long getItemId(int position) { return position; }
    public int getItemCount() {
        return models.size();
    }
    /**
     * A single view type lets any recycled holder serve any position, which the unconditional
     * casts in bind and detach rely on.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder wraps a fresh MyVideoView built from the parent's context, and that view
        // is the holder's item view.
        MyVideoView myVideoView = new MyVideoView(parent.getContext());
        return new FeedItemVideoHolder(myVideoView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItemVideoHolder feedItemVideoHolder = (FeedItemVideoHolder)holder;
        // This also runs on recycled holders, where setModel first stops the view's earlier
        // playback.
        feedItemVideoHolder.setModel(getItem(position));
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        FeedItemVideoHolder feedItemVideoHolder = (FeedItemVideoHolder)holder;
        // A row scrolled off screen is stopped here so it does not keep playing out of sight.
        feedItemVideoHolder.stopPlay();
    }
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);


    }

    class FeedItemVideoHolder extends RecyclerView.ViewHolder{
        private MyVideoView mMyVideoView ;
        public void setModel(String num) {
            mMyVideoView.setModel(num);
        }
        public void stopPlay() {
            mMyVideoView.stopPlay();
        }
        public FeedItemVideoHolder(MyVideoView myVideoView) {
            super(myVideoView);
            mMyVideoView = myVideoView;
        }
    }
}
