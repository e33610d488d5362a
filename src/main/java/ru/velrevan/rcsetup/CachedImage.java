/*
 * Shows one setup image as a page of a PagerWithPoints. The image comes from a local file, from a
 * PNG cached on external storage, or from a download. load picks the source: a file that decodes
 * is shown at once, and a web image not yet cached gets a progress page that an AsyncTask replaces
 * when the download ends. The height field is shared by these steps and tags each page added. A
 * long click on an image opens a dialog that deletes its record and cached file.
 */
package ru.velrevan.rcsetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class CachedImage {
    private int itemId, setupId;
    private long timestamp;
    private String url;
    private String name;
    private String localPath;

    /**
     * Default page height, used as the tag of a page added before any image bounds are read; each
     * decode replaces it with the height the image gets when scaled to screen width.
     */
    private int height=SetupDatabase.dpToPx(250);

    public int getSetupId(){return setupId;}

    public CachedImage(int itemId, int setupId, long timestamp, String name, String url) {
        this.itemId = itemId;
        this.setupId=setupId;
        this.timestamp = timestamp;
        this.name = name;
        this.url = url;
    }

    public void setItemId(int itemId) {

        this.itemId = itemId;
    }

    /**
     * A url starting with http is cached under buildCachePath: the cached PNG is shown if it
     * decodes, otherwise a download starts. Any other url is read as a local file path, and the
     * image record is deleted from the database when that file can't be shown. localPath is set
     * only in the http branch, so it stays null for local images.
     */
    protected void load(Context context, final PagerWithPoints container){
        if(url.startsWith("http")) {
            localPath = buildCachePath();
            if(!tryLoadFile(localPath,context,container)) {
                new DownloadTask(container, context).execute(url, localPath);
            }
        }else{
            if(!tryLoadFile(url,context,container)){
                SetupDatabase.getDatabase(context).deleteImage(itemId);
            }
        }
    }

    /**
     * Downloads a web image off the UI thread. The constructor runs on the caller's thread and
     * adds a progress page at once, and onPostExecute swaps that page for the result.
     */
    private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
        private PagerWithPoints container;
        private ProgressBar progressBar;
        private Context context;
        /**
         * Set when downloading, decoding or saving throws, so showResult can tell a failure from a
         * download that decoded to no bitmap.
         */
        private boolean failed;
        public DownloadTask(PagerWithPoints container, Context context){
            this.container=container;
            this.context=context;
            progressBar = new ProgressBar(context);
            int dp100 = SetupDatabase.dpToPx(100);
            progressBar.setPadding(dp100,dp100,dp100,dp100);
            progressBar.setTag(height);
            container.addPage(progressBar);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // load passes the web url first and the cache path second.
            String imageUrl = params[0];
            String localPath = params[1];

            return downloadBitmap(imageUrl,localPath);
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            showResult(b);
        }

        /**
         * Reads the stream twice: first only for bounds, to work out height and sample size, then
         * to decode. For example, a 2160 by 1440 image on a 1080 wide screen gives enlarge 2,
         * inSampleSize 2 and height 720. A 1500 by 1000 image gives enlarge 1, which is raised to
         * 2, and height 720. One narrower than the screen gives 0, which BitmapFactory treats as
         * 1.
         */
        protected Bitmap downloadBitmap(String imageUrl, String localPath) {
            Bitmap result = null;
            try {
                // Download Image from URL
                URL url = new URL(imageUrl);
                InputStream input = url.openStream();
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inJustDecodeBounds=true;
                BitmapFactory.decodeStream(input,null,options);
                input.close();
                int screenWidth = SetupDatabase.getScreenWidth((Activity)context);
                int enlarge = options.outWidth / screenWidth;
                Double h=1.0 * screenWidth / options.outWidth * options.outHeight;
                height=h.intValue();

                input = url.openStream();
                if(enlarge==1){
                    options.inSampleSize = 2;
                }else {
                    options.inSampleSize = enlarge;
                }
                options.inJustDecodeBounds=false;
                Bitmap bitmap = BitmapFactory.decodeStream(input,null,options);
                input.close();
                result=bitmap;

                // The bitmap is saved as PNG at the cache path so the next load finds it through
                // tryLoadFile. result is already set, so if saving throws, the image is still
                // shown even though failed is set.
                if(bitmap!=null){
                    File newFile;
                    FileOutputStream fileOutputStream;
                    newFile=new File(localPath);
                    fileOutputStream=new FileOutputStream(newFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,fileOutputStream);
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                failed = true;
            }
            // An exception, such as a network error, marks the download failed, and showResult
            // then keeps the image record; only a download that isn't an image deletes it.
            return result;
        }

        /**
         * Runs on the UI thread. A decoded image is appended by showImage and then selected as the
         * last page.
         */
        protected void showResult(Bitmap b){
            container.removePage(progressBar);
            if(b!=null){
                showImage(b,context,container);
                container.selectPage(container.getPageCount()-1);
            }else if(!failed){
                SetupDatabase.getDatabase(context).deleteImage(itemId);
            }
        }
    }

    /**
     * Builds an ImageView page tagged with the current height. context must be an
     * AppCompatActivity for the long click to open the delete dialog. The dialog gets localPath,
     * which is null for local images, so their source file is not deleted.
     */
    protected void showImage(Bitmap b, final Context context, PagerWithPoints container){
        ImageView imageView;
        imageView=new ImageView(context);
        imageView.setImageBitmap(b);
        imageView.setAdjustViewBounds(true);
        imageView.setTag(height);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DeleteImageDialog.newInstance(itemId,localPath,context.getResources().getString(R.string.deleteimagemessage)).show(((AppCompatActivity)context).getSupportFragmentManager(),null);
                return true;
            }
        });
        container.addPage(imageView);

    }

    /**
     * Decodes the file at path with the same screen-width scaling as downloadBitmap and adds it as
     * a page. Returns true only when the file exists and decodes to a bitmap. A missing file, a
     * failed decode or any exception gives false, which load answers with a download or a
     * deletion.
     */
    protected boolean tryLoadFile(String path, Context context, PagerWithPoints container){
        try {
            File f = new File(path);
            if (f.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int screenWidth = SetupDatabase.getScreenWidth((Activity) context);
                int enlarge = options .outWidth / screenWidth;
                Double h = 1.0 * screenWidth / options.outWidth * options .outHeight;
                height=h.intValue();

                if (enlarge == 1) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = enlarge;
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    showImage(bitmap, context, container);
                    return true;
                }
            }
        }catch (Exception e){}
        return false;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    protected String buildCachePath(){
        String path = Environment.getExternalStorageDirectory().toString() + "/RCSetup";
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdir();
        }
        return path+"/"+(url.replace('/','_').replace(':','_').replace('.','_'))+".png";
    }

    /**
     * Asks before deleting an image. Its id, cache path and message go into the fragment's
     * arguments, so they are still there if the fragment is recreated.
     */
    public static class DeleteImageDialog extends DialogFragment{
        public static DeleteImageDialog newInstance(int itemid, String localPath, String message) {
            DeleteImageDialog frag = new DeleteImageDialog();
            Bundle args = new Bundle();
            args.putInt("itemid", itemid);
            args.putString("imageHttpPath", localPath);
            args.putString("message", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.deleteimage)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The cached file is removed and a SetupActivity notified only when
                            // the database reports that the record was deleted.
                            if(SetupDatabase.getDatabase(getActivity()).deleteImage(getArguments().getInt("itemid"))){
                                if(getActivity() instanceof SetupActivity) {
                                    ((SetupActivity) getActivity()).removeChangeImage();
                                }
                                String path=getArguments().getString("imageHttpPath");
                                if(path!=null){
                                    try{
                                        new File(path).delete();
                                    }catch (Exception e){}
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}
