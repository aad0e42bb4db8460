/*
 * Binds each MediaBean to a select_video_list_item cell: the cover ImageView loads the cached
 * thumbnail file through ImageViewLoadUtils, and the play ImageView shows the ic_play drawable.
 */
package io.flutter.plugins.make.video.select;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import io.flutter.plugins.ImageViewLoadUtils;
import io.flutter.plugins.imagepicker.R;

import java.util.List;

public class SelectorVideoListAdapter extends BaseQuickAdapter<MediaBean, BaseViewHolder> {

    public SelectorVideoListAdapter(List<MediaBean> data) {
        super(R.layout.select_video_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaBean item) {
        // The path can name a missing file when no thumbnail was generated during the scan.
        ImageViewLoadUtils.imageLoad(item.getPrivateThumbPath(), helper.getView(R.id.coverImageView), true);
        ImageViewLoadUtils.imageLoad(R.drawable.ic_play, helper.getView(R.id.playImageView));
    }
}
