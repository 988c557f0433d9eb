/*
 * Downloads a document in the background while a blocking progress dialog shows. doInBackground
 * writes the response body to a file under the organisation's folder and returns whether that
 * worked. onPostExecute then dismisses the dialog on the main thread. On success it stores the
 * file name in preferences and opens the file; otherwise it shows a connection error toast.
 * fileName is set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
 */
package com.alnorel.mobileconcierge.network;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF (execute(url, name)) to the path Helper.openDocument(context, name) opens,
 * remembers the name in the preferences under the given key, then opens it.
 */
public class DownloadFile extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = DownloadFile.class.getSimpleName();
    private final Context context;
    /**
     * The preference key under which a successful download's name is stored.
     */
    private final String prefKey;
    private String fileName;
    private SimpleArcDialog progressDialog;

    public DownloadFile(Context context, String prefKey) {
        this.context = context;
        this.prefKey = prefKey;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        // The loader arc takes the current theme colour from Helper.
        configuration.setColors(new int[]{Color.parseColor(Helper.getThemeColor())});
        configuration.setText(context.getString(R.string.please_wait));
        progressDialog.setConfiguration(configuration);
        progressDialog.setCanceledOnTouchOutside(false);
        // Not cancellable, so the dialog stays until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the URL and params[1] the file name without extension.
        fileName = params[1];
        File file = new File(GlobalVar.EXT_STORAGE_MAPLE_PATH + ConciergeMobile.getInstance().getOrganizationName()
                + "/" + fileName + GlobalVar.PDF_FILE_EXTENSION);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Integer division keeps the status class: 200 through 299 give 2 and pass, while 404
            // gives 4 and ends the task with false before any file is created.
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return false;
            }
            // Creates the organisation folder if it does not exist yet.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            Logger.logErrorException(TAG, e.toString());
            // Deletes any partly written file, so a failed download leaves nothing at the path the
            // document is opened from.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        progressDialog.dismiss();
        if (downloaded) {
            // The name is stored only after a successful download.
            ConciergeMobile.getInstance().getSharedPreference().edit().putString(prefKey, fileName).apply();
            Helper.openDocument(context, fileName);
        } else {
            TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        }
    }
}
