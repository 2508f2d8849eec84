/*
 * Downloads a text file over HTTP on a background thread and, back on the main thread, keeps the
 * last line whose second comma-separated field is "e" in any case. It saves that line under
 * "neededData" in the "DataFile" preferences, the same file FirstSearchActivity uses.
 * doInBackground returns the body, with each line ending in a newline, or null on an I/O error or
 * an empty body; onPostExecute ignores null. getData1 then reads the key back only to log it.
 */
package dictionary.japanese;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("ALL")
public class GetData extends AsyncTask<String, Void, String> {
    private String GetDataString;
    private String neededData = "";

    private Context context;

    /**
     * The context is used for preferences in onPostExecute; GDS is later overwritten by the
     * download result.
     */
    public GetData(Context context, String GDS) {
        this.context = context;
        GetDataString = GDS;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(String... params) {

        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            // Construct the URL for the response
            URL url = new URL("http://data.example/getdata/android.txt");

            // Create the request, and open the connection
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // instrument wraps the connection so Firebase Performance Monitoring records the
            // request.
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings and each line gets "\n" back, so "a\r\nb" becomes
                // "a\nb\n".
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }

            return buffer.toString();
        } catch (IOException e) {
            // Any I/O failure is logged and returns null, so nothing is saved.
            Log.d("PlaceholderFragment", "Error ", e);
            return null;
        } finally {
            // The finally block runs on every return path, including the early null returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.d("PlaceholderFragment", "Error closing stream", e);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The result is stored even when it is null.
        GetDataString = result;
        if (result == null) {
            return;
        }

        String AllData;
        int i, j;
        String[] line, data;

        AllData = result;
        Log.d("myTag", "All Data = " + AllData);

        // Split the response into lines
        line = AllData.split("\n");
        Log.d("myTag", "Total Lines = " + line.length);
        Log.d("myTag", "First Line = " + line[0]);
        Log.d("myTag", "Last Line = " + line[line.length-1]);

        // Example: "a,e,1\nb,x\nc,E\n" gives lines "a,e,1", "b,x" and "c,E", and neededData ends
        // as "c,E".
        for (i = 0; i < line.length; i++) {

            // Split each line into comma-separated fields
            data = line[i].split(",");
            Log.d("myTag", "Line " + i + " = " + line[i]);

            // Keep the line whose second field is "e"
            for (j = 0; j < data.length; j++) {
                Log.d("myTag", "Element " + j + " = " + data[j]);

                // The same line is reassigned once per field; a later matching line overwrites an
                // earlier one.
                if (data.length > 1 && data[1].equalsIgnoreCase("e")) {
                    neededData = line[i];
                }
            }
        }
        Log.d("myTag", "neededData = " + neededData);

        // With no match, neededData keeps its initial value and that value is saved.
        saveData();
        getData1();
    }

    private void saveData(){
        SharedPreferences preferences = context.getSharedPreferences("DataFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("neededData", neededData);
        editor.apply();
    }

    private void getData1(){
        SharedPreferences preferences = context.getSharedPreferences("DataFile", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so this read sees the new value;
        // "Error" appears only if the key is absent.
        String neededData1 = preferences.getString("neededData", "Error");
        Log.d("myTag", "neededData Get = " + neededData1);
    }
}
