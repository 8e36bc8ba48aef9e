/*
 * AsyncTask that fetches the URL given as its first parameter with a plain GET in the background,
 * then on the UI thread reads user_address from the data object of the JSON reply.
 */
package com.daltalin.yuxiang.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class task extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        // Only the first parameter is used; calling execute with none throws here.
        String str = params[0];
        HttpGet httpGet = new HttpGet(str);
        String s = null;
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            // Only a 200 reply yields a body; any other status or an I/O error leaves s null,
            // which onPostExecute skips.
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                s = EntityUtils.toString(httpResponse.getEntity());
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Aborting releases the connection whether or not the request succeeded.
            if (httpGet != null)
                httpGet.abort();
        }
        return s;
    }

    @Override
    protected void onPostExecute(String s) {
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String user_address = dataObject.getString("user_address");


            } catch (JSONException e) {
                // A malformed body or a missing data or user_address key ends here.
                e.printStackTrace();
            }
        }
    }
}
