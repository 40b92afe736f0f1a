/*
 * Appends a text message to a log file on external storage from a background task. WriteData
 * stores the file-name prefix in a field and starts the task, which builds the path from the
 * current date and time. The prefix is read only when the task runs, so a second WriteData call
 * made before then can change the name the first message is written under.
 */
package com.zalriza.commons;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ClsLogFileCreater {

    private String FileName = "";

    public void WriteData(String logdata, String FileName) {

        this.FileName = FileName;

        // The empty map only satisfies the task's parameter type; doInBackground never reads it.
        new SaveLogAsyncTask(logdata).execute(new HashMap<String, Object>());
    }

    private class SaveLogAsyncTask extends AsyncTask<HashMap<String, Object>, Void, String> {

        String strmsg = "";
        private SaveLogAsyncTask(String response)

        {
            strmsg = response;
        }
        @Override
        protected String doInBackground(HashMap<String, Object>... params) {
            try {

                File gpxfile = null;
                File root = null;
                Calendar cal = Calendar.getInstance();

                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                String strDate = sdf1.format(cal.getTime());
                // One folder per day, named in dd-MMM-yyyy form under .TrackingLog; mkdirs also
                // creates missing parents, and a failure there surfaces when the FileWriter opens.
                root = new File(Environment.getExternalStorageDirectory(), ".TrackingLog/"+strDate);

                if (!root.exists()) {

                    root.mkdirs();
                }

                String strdate = "";
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy" + "   " + "HH:mm:ss.SSS");
                strdate = sdf.format(cal.getTime());
                // The name carries the time to the millisecond, so almost every call makes a new
                // file, and append mode matters only for writes with the same prefix in the same
                // millisecond.
                gpxfile = new File(root, FileName + strdate + ".txt");
                FileWriter writer = new FileWriter(gpxfile, true);
                writer.append(strmsg);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
