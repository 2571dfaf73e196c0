/*
 * Wraps one Picasso instance, built in the constructor, that every load and cancel method uses,
 * and adds static helpers for converting and scaling bitmaps. Null or empty URLs are skipped
 * without starting a request, while resource and Uri loads are passed on as given. saveBitmapToUri
 * writes a JPEG named "TempImage<random>.jpeg" and returns a Uri for it. clearCache later deletes
 * any file whose name contains "TempImage" from the files directory, its "temp" subfolder and the
 * public Downloads folder, which covers both places saveBitmapToUri writes to. createImageFile
 * separately creates an empty uniquely named .jpg in the app's external Pictures folder.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.dornera.mainSDK.data.MyFileProvider;
import com.dornera.mainSDK.data.SMApplication;
import com.dornera.mainSDK.ui.components.ProgressImage;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class ImageLoader {

    private SMApplication app;
    final Set<Target> targets = new HashSet<>();
    private Realm realm;
    private Picasso picasso;

    public ImageLoader(SMApplication application){
        app = application;
        // All requests go through this single instance, so cancelTarget and cancelView can only
        // cancel requests started by this loader. RGB_565 stores two bytes per pixel and has no
        // alpha channel.
        picasso = new Picasso.Builder(app)
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        Log.e("PICASSO","Load error. uri: "+uri.toString());
                        e.printStackTrace();
                    }
                })
                .defaultBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        realm = app.getRealmDB();
    }

    /**
     * this method turns a Drawable into a Bitmap
     *
     * @param drawable
     * @return bitmap
     */
    public static Bitmap toBitmap(Drawable drawable) {
        final Bitmap resultBitmap;
        if (drawable != null) {
            // A BitmapDrawable's own bitmap is returned as is rather than redrawn, so changes to
            // the result also show up in the drawable.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    return bitmapDrawable.getBitmap();
                }
            }
            // Drawables with no intrinsic size (a ColorDrawable reports -1) are drawn into a 1x1
            // bitmap instead of failing in createBitmap.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                resultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                resultBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(resultBitmap);
            // Sets the drawable's bounds to fill the new canvas; this bounds change stays on the
            // drawable after the method returns.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            resultBitmap = null;
        }
        return resultBitmap;
    }

    /**
     * deletes the temporary image files in the given directory
     * @param path (file path)
     */
    private void deleteTempFiles(String path)
    {
        File directory = new File(path);
        File[] files = directory.listFiles();
        if(files != null) {
            for (File file : files) {
                // Takes the text after the last slash, the bare file name, so a directory path
                // that happens to contain "TempImage" is not matched.
                String fileName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
                if (fileName.contains("TempImage")) {
                    // Only the top level of the directory is scanned, and the result of delete is
                    // not checked.
                    file.delete();
                }
            }
        }
    }

    /**
     * Scales so the longer side equals dimension and keeps the aspect ratio, truncating the other
     * side. Example: 400x200 with dimension 100 gives percentage 4.0, heightScale 50, result
     * 100x50; a square image becomes dimension x dimension.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int dimension) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int heightScale = dimension;
        int widthScale = dimension;
        if (width > height) {
            float percentage = (float)width / (float)dimension;
            heightScale = (int) (height / percentage);
        } else if (height > width) {
            float percentage = (float)height / (float)dimension;
            widthScale = (int) (width / percentage);
        }
        return Bitmap.createScaledBitmap(bitmap, widthScale, heightScale, true);
    }

    public void cancelTarget(Target target){
        picasso.cancelRequest(target);
    }

    public  void  cancelView(ImageView imageView){
        picasso.cancelRequest(imageView);
    }

    /**
     *
     * @return A file to save the image to.
     */
    public File  createImageFile(){
        // The timestamp only has second resolution, but createTempFile adds random characters to
        // the prefix, so two calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when createTempFile throws an IOException.
        return image;
    }

    /** Loads a URL into a target. */
    public void loadUrlToTarget(String url, Target target){
        // A null or empty URL starts no request and leaves the target untouched.
        if(url!=null && !url.isEmpty()){
            picasso.load(url).into(target);
        }
    }

    /**
     *  this method writes a Bitmap to a temporary file and then returns a URI for it
     *
     * @param bitmap
     * @return the URI of the file, or null on failure
     */
    public Uri saveBitmapToUri(Bitmap bitmap) {
        Uri uri = null;
        try {
            File path;
            // Before Android 6.0 (API 23) the file goes to the public Downloads folder; from then
            // on it goes to a "temp" folder in internal storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            } else {
                path = new File(app.getFilesDir(), "temp");
            }
            // Creates the folder if it is missing; the result is not checked.
            path.mkdirs();
            // nextInt can be negative, so names like "TempImage-123.jpeg" occur. The "TempImage"
            // prefix is what clearCache matches on.
            File file = new File(path, "TempImage" + new Random().nextInt() + ".jpeg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 80 out of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("IMAGE_LOADER", e.getMessage());

            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                uri = Uri.fromFile(file);
            } else {
                uri = MyFileProvider.buildUri("com.example.mobile.fileprovider", file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IMAGE_LOADER", e.getMessage());
        }
        return uri;
    }

    /**
     * *************************************************************************** PROGRESS IMAGE ****************************************************************************
     */
    public void loadResourceToProgress(int resource, ProgressImage viewToAttachTo){
        picasso.load(resource).into(viewToAttachTo);
    }

    public void loadUriToProgress(Uri resource, ProgressImage viewToAttachTo){
        picasso.load(resource).into(viewToAttachTo);
    }

    public void loadUrlToProgress(String url, ProgressImage progressImage){
        if(url!=null && !url.isEmpty()) {
            picasso.load(url).into(progressImage);
        }
    }

    public void loadUrlIntoView(String url, ImageView view){
        // fit() waits until the view has been measured and resizes to its size; centerCrop then
        // fills the view and crops the overflow.
        if(url!=null && !url.isEmpty()) picasso.load(url).fit().centerCrop().into(view);
    }

    /**
     * ************************************************************************** TEMP FILES ***************************************************************************
     */
    public void clearCache(){
        // saveBitmapToUri writes to getFilesDir()/temp, so that folder is scanned as well because
        // deleteTempFiles does not recurse.
        deleteTempFiles(app.getFilesDir().getPath());
        // saveBitmapToUri writes to this folder from API 23 on.
        deleteTempFiles(new File(app.getFilesDir(), "temp").getPath());
        // saveBitmapToUri writes to this folder before API 23.
        deleteTempFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
    }
}
