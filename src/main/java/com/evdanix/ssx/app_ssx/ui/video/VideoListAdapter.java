/*
 * Binds a shared list of VideoCourses to rows with a cover image, a learner count, a title, a type
 * icon and a progress line. The adapter holds the list by reference, so its owner changes the list
 * in place and calls notifyDataSetChanged, as VideoListFragment does. The progress line comes from
 * VideoTransferHelper's last-played record for the course. Without such a record, the line falls
 * back to a fixed message chosen by course type. A row click goes to the listener registered
 * through setOnItemClickListener, if one is set.
 */
package com.evdanix.ssx.app_ssx.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.lib_common.ssx.bean.VideoCourses;
import com.evdanix.ssx.lib_common.utils.DpUtils;
import com.evdanix.ssx.lib_common.utils.ImageUrlUtils;
import com.evdanix.videotransfer.VideoTransferHelper;
import com.evdanix.videotransfer.entity.UploadBean;

import java.util.List;
import java.util.Locale;

import core.ImageLoader;

import transform.CornerTransformation;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder> {

    /**
     * Held by reference, not copied. A null list gives zero items.
     */
    private final List<VideoCourses> courses;

    private final Context context;

    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnItemClickListener listener;

    VideoListAdapter(List<VideoCourses> courses, Context context) {
        this.courses = courses;
        this.context = context;
    }

    /**
     * The view argument is not passed on. Only the bound course and its position reach the
     * listener.
     */
    private void dispatchItemClick(VideoCourses data, int position, View view) {
        if (listener != null) {
            listener.onItemClick(data, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListHolder holder, int position) {
        VideoCourses course = courses.get(position);

        // With %1$d, a count of 25 prints as "25" followed by the fixed suffix. Locale.CHINA fixes
        // how the digits are formatted.
        holder.learningCount.setText(String.format(Locale.CHINA, "%1$d人学习", course.getStudentNum()));

        // The last-played record is looked up by the course's ID, and the record's own course ID
        // is then the key for the title lookup.
        UploadBean info = VideoTransferHelper.getInstance().getLastVideoBeanbyCoureseId(course.getId());
        if (info != null) {
            String title = VideoTransferHelper.getInstance().getLastVideoInfobyCourseId(info.getCourseId());
            // An empty title leaves the progress field empty, as a new row has it.
            if (!TextUtils.isEmpty(title)) {
                holder.progress.setText(String.format(Locale.CHINA, "学习到%1$s", title));
            } else {
                // The text is cleared explicitly because holders are recycled and may still show
                // the text of an earlier row.
                holder.progress.setText("");
            }
        } else {
            String msg;
            // Type 1 gets the first message; every other type gets the second.
            if (course.getType() == 1) {
                msg = "还没开始学习";
            } else {
                msg = "10+学员学习了他们的面试经验";
            }
            holder.progress.setText(msg);
        }

        // Only types 0, 1 and 2 are handled. Any other type leaves the icon's visibility and image
        // as the recycled holder last had them.
        switch (course.getType()) {
            case 0:
                holder.identityIcon.setVisibility(View.GONE);
                break;
            case 1:
                holder.identityIcon.setVisibility(View.VISIBLE);
                holder.identityIcon.setImageResource(R.drawable.v4_0_ic_recommend_course_vip);
                break;
            case 2:
                holder.identityIcon.setVisibility(View.VISIBLE);
                holder.identityIcon.setImageResource(R.drawable.v4_0_ic_recommend_course_private);
                break;
        }

        holder.title.setText(course.getTitle());

        // Rounds only the two top corners of the cover
        CornerTransformation transformation = new CornerTransformation(DpUtils.dp(8.0F), true, true, false, false);
        transformation.setCenterCrop(false);
        // A fresh transformation and options object is built on each bind, with an 8 dp radius
        // converted to pixels by DpUtils.
        RequestOptions options = RequestOptions.bitmapTransform(transformation);

        // The stored image path is expanded to a full URL, and the placeholder drawable shows
        // until the image loads.
        ImageLoader.with(context).load(ImageUrlUtils.toFullUrl(course.getImage()))
                .placeholder(R.drawable.ssx_video)
                .apply(options)
                .into(holder.cover);

        // The lambda captures this bind's course and position. Each rebind replaces the listener
        // with current values.
        holder.container.setOnClickListener(v -> dispatchItemClick(course, position, v));
    }

    @NonNull
    @Override
    public VideoListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // requires.
        View v = LayoutInflater.from(context).inflate(R.layout.ssx_item_video_list, parent, false);

        return new VideoListHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    public interface OnItemClickListener {
        void onItemClick(VideoCourses courses, int position);
    }

    /**
     * Looks up each row's views once, in the constructor, so binding does not search the view
     * hierarchy every time.
     */
    protected static class VideoListHolder extends RecyclerView.ViewHolder {

        ConstraintLayout container;

        ImageView cover;

        TextView learningCount;

        TextView playNum;

        TextView title;

        TextView progress;

        ImageView identityIcon;

        private VideoListHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.cl_ssx_video_list);
            cover = itemView.findViewById(R.id.iv_ssx_video_item_cover);
            learningCount = itemView.findViewById(R.id.tv_ssx_video_list_learning_count);
            playNum = itemView.findViewById(R.id.tv_playNum);
            title = itemView.findViewById(R.id.tv_title);
            progress = itemView.findViewById(R.id.tv_ssx_video_list_progress);
            identityIcon = itemView.findViewById(R.id.iv_identity);
        }
    }
}
