/*
 * Fills list rows with video campaign statistics: name, view count, duration in seconds, the date
 * watched and a watched percentage. getView inflates a row when none is recycled, styles its views
 * through the shared theme styler and fills them from the stat at that position. The view's tag
 * tells a newly inflated row (null tag, animated progress) from a recycled one (position tag,
 * progress set at once). The progress bar's tag holds a running animator so that reuse can cancel
 * it.
 */
package app.telratix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeunesseglobal.JMobile.R;
import com.dornera.mainSDK.data.SMApplication;
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat;

import java.util.ArrayList;

import app.core.ThemeStyler;
import app.format.DateUtils;

public class VideoStatAdapter extends BaseAdapter {

    /**
     * Holds the very list given to the constructor; replaceItems changes it in place rather than
     * swapping in a new list.
     */
    private ArrayList<VideoCampaignStat> items;
    
    public VideoStatAdapter(ArrayList<VideoCampaignStat> items) {
        this.items = items;
    }
    
    public VideoCampaignStat getItem(int pos) {
        return items.get(pos);
    }
    
    /**
     * Clears and refills the list the adapter was built with, so the caller's list changes too,
     * then tells attached views to redraw.
     */
    public void replaceItems(ArrayList<VideoCampaignStat> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
    
    public int getCount() {
        return items.size();
    }

    /**
     * Row ids are plain positions, so an id names a slot in the list and not a particular stat.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int pos, View v, ViewGroup p) {
        
        if (v == null) {
            // Inflates through the application context with no parent, so the row is built without
            // parent layout params.
            LayoutInflater iflater = (LayoutInflater)SMApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = iflater.inflate(R.layout.list_item_video_stat, null);
            // A null tag marks the row as newly inflated; the tag is set to the position before
            // returning, so only first-time rows animate.
            v.setTag(null);
        }

        VideoCampaignStat stats = items.get(pos);
        
        LinearLayout frontLayout = (LinearLayout) v.findViewById(R.id.front);
        TextView videoName = (TextView) v.findViewById(R.id.videNameTextView);
        TextView watched = (TextView) v.findViewById(R.id.watchedTextView);
        TextView watchedVal = (TextView) v.findViewById(R.id.watchedValueTextView);
        
        // The labels are rebuilt on every bind because a recycled row may come from any position.
        watched.setText(SMApplication.context.getString(R.string.telratix_watched) + ":");
        
        TextView duration = (TextView) v.findViewById(R.id.durationTextView);
        duration.setText(SMApplication.context.getString(R.string.telratix_duration) + ":");
        
        TextView durationVal = (TextView) v.findViewById(R.id.durationValueTextView);
        
        TextView dateWatchedTitle = (TextView) v.findViewById(R.id.tv_date_watched_title);
        TextView dateWatchedVal = (TextView) v.findViewById(R.id.tv_date_watched_value);
        
        
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        final TextView percentageTv = (TextView) v.findViewById(R.id.percentageTextView);

        // Styles are reapplied on each bind rather than only after inflation.
        final ThemeStyler style = ThemeStyler.instance;
        style.applySecondaryButtonBackground(frontLayout);
        style.applyStandardTextColorBook(videoName);
        style.applyStandardTextColorBook(watched);
        style.applyStandardTextColorBook(watchedVal);
        style.applyStandardTextColorBook(duration);
        style.applyStandardTextColorBook(durationVal);
        style.applyStandardTextColorBook(percentageTv);
        style.applyStandardTextColorBook(dateWatchedTitle);
        style.applyStandardTextColorBook(dateWatchedVal);
        style.applyAccentToProgressBar(progressBar);

        if (stats.getName() != null && stats.getName().length() > 0) {
            videoName.setText(stats.getName());
        } else {
            videoName.setText("");
        }
        
        String watchCount = String.valueOf(stats.getViewCount());
        
        if (watchCount != null && watchCount.length() > 0) {
            watchedVal.setText(watchCount);    
        } else {
            watchedVal.setText("0");            
        }
        
        
        String videoDuration = String.valueOf(stats.getVideoDuration());
        if (videoDuration != null && videoDuration.length() > 0) {
            durationVal.setText(videoDuration + " " + SMApplication.context.getString(R.string.telratix_secs));
        } else {
            durationVal.setText("0" + " " + SMApplication.context.getString(R.string.telratix_secs));
        }
        
        
        dateWatchedTitle.setText(SMApplication.context.getString(R.string.videostats_datewatched) + ": ");
        // The creation date is shown as a UTC date, formatted from an ISO string.
        dateWatchedVal.setText(DateUtils.formatIsoAsDateUtc(stats.getDateCreated()));
        
        
        // The percentage is watched duration over video length, rounded: 45 of 60 gives 75. Any
        // exception leaves it at 0, and negative results are raised to 0. Values over 100 are not
        // capped.
        int percentage = 0;
        try{
            double percentageD = (((double)(stats.getVideoDuration()) / stats.getVideoLength()) * 100);
            percentage = (int)Math.round(percentageD);
            
            if(percentage < 0){
                percentage = 0;
            }
            
        }catch(Exception e){
            percentage = 0;    
        }

        // A null tag means the row was just inflated, so animate the progress in
        if (v.getTag() == null) {
            // Counts from 0 up to the percentage over 500 ms, updating the bar and its label on
            // each frame.
            final ValueAnimator anim = ValueAnimator.ofInt(percentage);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator a) {
                    int value = (Integer)a.getAnimatedValue();
                    progressBar.setProgress(value);
                    percentageTv.setText(String.valueOf(value) + "%");
                }
            });

            anim.setDuration(500);
            anim.start();
            // The animator is kept on the progress bar so that a later reuse of this row can find
            // it and cancel it.
            progressBar.setTag(anim);
            
        } else {
            // On reuse, any animation still running from an earlier bind is cancelled so it cannot
            // overwrite the new value.
            Object running = progressBar.getTag();
            if (running instanceof ValueAnimator) {
                ((ValueAnimator) running).cancel();
                progressBar.setTag(null);
            }
            progressBar.setProgress(percentage);
            percentageTv.setText(String.valueOf(percentage) + "%");
        }
        
        // Storing the position marks the row as bound, so the next bind of this view skips the
        // animation.
        v.setTag(pos);
        return v;
    }
}
