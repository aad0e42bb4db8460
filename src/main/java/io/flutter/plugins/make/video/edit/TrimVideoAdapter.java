/*
 * Feeds the horizontal thumbnail strip of the video editor. Each item is an ImageView built in
 * code, itemWidth wide and as tall as the strip, showing one saved frame loaded through Glide so
 * decoding and scaling happen off the main thread. Frames arrive one by one while they are read,
 * and each is appended with an insert notification.
 */
package io.flutter.plugins.make.video.edit;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugins.ImageViewLoadUtils;

public class TrimVideoAdapter extends RecyclerView.Adapter<TrimVideoAdapter.ViewHolder> {
    private final Context context;
    private final int itemWidth;
    private final List<VideoEditInfo> datas = new ArrayList<>();

    public TrimVideoAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // Frames keep the video's aspect ratio, so they are cropped to fill the narrow item.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The height is MATCH_PARENT, so no size override is applied and Glide sizes the image
        // to the laid-out view.
        ImageViewLoadUtils.imageLoad(datas.get(position).getPath(), (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public List<VideoEditInfo> getDatas() {
        return datas;
    }

    public void addItemVideoInfo(VideoEditInfo videoEditInfo) {
        datas.add(videoEditInfo);
        notifyItemInserted(datas.size() - 1);
    }

    public int getItemWidth() {
        return itemWidth;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
