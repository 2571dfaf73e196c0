/*
 * Backs a cloud file browser list whose items are a mix of SmartCloudFolder and SmartCloudFile
 * objects. Each row takes its views from a ViewHolder stored in the row's tag, gets an icon
 * through ImageCache callbacks and a title, and file rows also get an action button. Tapping the
 * button deletes an already downloaded local copy, or marks the row as downloading and calls
 * startDownload, which reports the index to the listener and then either asks the fragment for
 * storage permission or hands the file to a FileDownloader. Items of any other type leave the row
 * as inflated or recycled.
 */
package ui.smartcloud;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeunesseglobal.JMobile.R;
import com.dornera.mainSDK.data.SMApplication;
import com.dornera.mainSDK.data.models.images.ImageCachedType;
import com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile;
import com.dornera.mainSDK.data.models.smartCloud.SmartCloudFolder;
import com.dornera.mainSDK.ui.fragments.Cloud.CloudFragment;

import app.network.FileDownloader;
import app.core.ImageCache;
import app.core.ThemeManager2;
import app.core.ThemeStyler;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import androidx.core.content.ContextCompat;

public class CloudAdapter extends BaseAdapter {

    /**
     * Shared with the creator: updateItems clears and refills this same list, so passing that list
     * itself leaves the adapter empty.
     */
    private ArrayList<Object> items;
    /**
     * Told the row index before the permission check, so it receives the index whether the
     * download starts here or waits on the permission request.
     */
    private IndexCallback listener;
    private CloudFragment fragment;

    public CloudAdapter(ArrayList<Object> items, IndexCallback listener, CloudFragment fragment) {
        this.items = items;
        this.listener = listener;
        this.fragment = fragment;
    }

    private void startDownload(int index) {
        listener.onIndex(index);

        // Without write permission the fragment is asked for write and read access with request
        // code 1, and nothing is downloaded in this call.
        if (ContextCompat.checkSelfPermission(SMApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            fragment.requestStoragePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            // The cast has no check; only file rows call this, from their action button.
            SmartCloudFile smartCloudFile = (SmartCloudFile) getItem(index);
            FileDownloader downloader = new FileDownloader();
            downloader.download(smartCloudFile);
        }
    }

    /**
     * Runs once per inflated row, so theme colours and the button background are applied at
     * creation and not on later rebinds.
     */
    private ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.background = view.findViewById(R.id.background);
        viewHolder.icon = (ImageView) view.findViewById(com.jeunesseglobal.JMobile.R.id.icon);
        viewHolder.title = (TextView) view.findViewById(com.jeunesseglobal.JMobile.R.id.title);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pbDownload);
        viewHolder.progressText = (TextView) view.findViewById(R.id.txtProgress);
        viewHolder.action = (ImageView) view.findViewById(R.id.btnFileAction);

        ThemeStyler sharedManager = ThemeStyler.instance;

        sharedManager.applyStandardTextColorBook(viewHolder.title);
        sharedManager.applyStandardTextColorBook(viewHolder.progressText);
        sharedManager.applySecondaryButtonBackground(viewHolder.background);

        return viewHolder;
    }

    public void updateItems(ArrayList<Object> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift whenever updateItems changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder bindedViewHolder;

        // Recycled rows reuse the holder from their tag; anything the branches below leave unset
        // keeps the previous item's value, such as the title when a name is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(SMApplication.appContext).inflate(R.layout.list_item_cloud, null);

            bindedViewHolder = createViewHolder(convertView);
            convertView.setTag(bindedViewHolder);
        } else {
            bindedViewHolder = (ViewHolder) convertView.getTag();
        }
        // Final copy so the anonymous image callbacks can capture the holder.
        final ViewHolder viewHolder = bindedViewHolder;


        if (getItem(position) instanceof SmartCloudFolder) {
            SmartCloudFolder file = (SmartCloudFolder) getItem(position);

            // The entry for going up a level is recognised only by its name matching the localized
            // back string.
            String BACK_NAME = SMApplication.appContext.getString(R.string.general_back);
            if (BACK_NAME.equals(file.getName())) {
                ImageCache.INSTANCE.loadImage("image_cloud_uponelevel", ThemeManager2.INSTANCE.getImages().getCloudUpOneLevel(), ImageCachedType.APPTHEME, new Function1<Drawable, Unit>() {
                    @Override
                    public Unit invoke(Drawable drawable) {
                        viewHolder.icon.setImageDrawable(drawable);
                        return null;
                    }
                });
            } else {
                ImageCache.INSTANCE.loadImage("image_cloud_folder", ThemeManager2.INSTANCE.getImages().getCloudFolder(), ImageCachedType.APPTHEME, new Function1<Drawable, Unit>() {
                    @Override
                    public Unit invoke(Drawable drawable) {
                        viewHolder.icon.setImageDrawable(drawable);
                        return null;
                    }
                });
            }

            if (file.getName() != null) {
                viewHolder.title.setText(file.getName());
            }

            // Folders have no download or delete action.
            viewHolder.action.setVisibility(View.GONE);
        } else if (getItem(position) instanceof SmartCloudFile) {
            final SmartCloudFile file = (SmartCloudFile) getItem(position);
            // The file is given this row view; the progress and visibility calls in the click
            // handler go through the file rather than the holder.
            file.setView(convertView);

            // Icon priority is a non-empty thumbnail cached under the file key, then the link
            // suffix pdf, jpg, mp4 or mp3; the suffix test is case-sensitive, so a link ending in
            // "PDF" loads no icon and the icon is left as it was.
            if (file.getThumbnail() != null && !file.getThumbnail().isEmpty()) {
                ImageCache.INSTANCE.loadImage(file.getKey(), file.getThumbnail(), ImageCachedType.GENERAL, new Function1<Drawable, Unit>() {
                    @Override
                    public Unit invoke(Drawable drawable) {
                        viewHolder.icon.setImageDrawable(drawable);
                        return null;
                    }
                });
            } else if (file.getLink().endsWith("pdf")) {
                ImageCache.INSTANCE.loadImage("image_cloud_pdf", ThemeManager2.INSTANCE.getImages().getCloudPdf(), ImageCachedType.APPTHEME, new Function1<Drawable, Unit>() {
                    @Override
                    public Unit invoke(Drawable drawable) {
                        viewHolder.icon.setImageDrawable(drawable);
                        return null;
                    }
                });
            } else if (file.getLink().endsWith("jpg")) {
                ImageCache.INSTANCE.loadImage("image_cloud_image", ThemeManager2.INSTANCE.getImages().getCloudImage(), ImageCachedType.APPTHEME, new Function1<Drawable, Unit>() {
                    @Override
                    public Unit invoke(Drawable drawable) {
                        viewHolder.icon.setImageDrawable(drawable);
                        return null;
                    }
                });
            } else if (file.getLink().endsWith("mp4")) {
                ImageCache.INSTANCE.loadImage("image_cloud_video", ThemeManager2.INSTANCE.getImages().getCloudVideo(), ImageCachedType.APPTHEME, new Function1<Drawable, Unit>() {
                    @Override
                    public Unit invoke(Drawable drawable) {
                        viewHolder.icon.setImageDrawable(drawable);
                        return null;
                    }
                });
            } else if (file.getLink().endsWith("mp3")) {
                ImageCache.INSTANCE.loadImage("image_cloud_audio", ThemeManager2.INSTANCE.getImages().getCloudAudio(), ImageCachedType.APPTHEME, new Function1<Drawable, Unit>() {
                    @Override
                    public Unit invoke(Drawable drawable) {
                        viewHolder.icon.setImageDrawable(drawable);
                        return null;
                    }
                });
            }

            if (file.getName() != null) {
                viewHolder.title.setText(file.getName());
            }

            viewHolder.action.setVisibility(View.VISIBLE);

            // A local copy decides the first action icon: delete if present, download otherwise.
            boolean isdownloaded = file.exists();
            if (isdownloaded) {
                viewHolder.action.setImageResource(R.drawable.jm_iconleft_delete);
            } else {
                ImageCache.INSTANCE.loadImage("image_cloud_download", ThemeManager2.INSTANCE.getImages().getCloudDownload(), ImageCachedType.APPTHEME, new Function1<Drawable, Unit>() {
                    @Override
                    public Unit invoke(Drawable drawable) {
                        viewHolder.action.setImageDrawable(drawable);
                        return null;
                    }
                });
            }

            final ImageView action = viewHolder.action;
            // The listener is replaced on every bind so it captures this position's file, and it
            // rechecks exists at click time because the file may have been fetched or removed
            // since binding.
            viewHolder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isdownloaded = file.exists();

                    if (isdownloaded) {
                        File fileToDelete = new File(file.getLocalPath());
                        // The result of delete is ignored and the list is not refreshed; only this
                        // button's icon changes back to download.
                        fileToDelete.delete();

                        ImageCache.INSTANCE.loadImage("image_cloud_download", ThemeManager2.INSTANCE.getImages().getCloudDownload(), ImageCachedType.APPTHEME, new Function1<Drawable, Unit>() {
                            @Override
                            public Unit invoke(Drawable drawable) {
                                action.setImageDrawable(drawable);
                                return null;
                            }
                        });
                    } else {
                        // The row switches to its downloading look, with progress 0 and the delete
                        // icon, before startDownload runs, even when that call ends in a
                        // permission request.
                        file.pbVisibility(View.VISIBLE);
                        file.lblVisibility(View.VISIBLE);
                        file.setTextProgress("0");
                        file.btnVisiblity(View.INVISIBLE);
                        action.setImageResource(R.drawable.jm_iconleft_delete);

                        startDownload(position);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Per-row cache of view lookups, kept in the row's tag.
     */
    private class ViewHolder {
        View background;
        ImageView icon;
        TextView title;
        ProgressBar progressBar;
        TextView progressText;
        ImageView action;
    }

}
