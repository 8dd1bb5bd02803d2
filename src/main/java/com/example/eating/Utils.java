/*
 * Static helpers that return a random integer in a range and fetch a URL's text as a string on a
 * background thread.
 */
package com.example.eating;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Utils {
    public static int RandomInt(int low, int high) {
        Random random = new Random();
        // The result runs from low up to high minus one, e.g. RandomInt(2, 5) gives 2, 3 or 4;
        // high must exceed low or nextInt throws IllegalArgumentException.
        return random.nextInt(high - low) + low;
    }

    /**
     * The handle is called on the new thread, either with the response text or with an empty
     * string on a non-200 status or an exception.
     */
    public static void getNetWorkInfo(String url, NetWorkHandle handle) {
        new Thread(() -> {


            try {
                // 必须放在线程里运行，因为会阻塞线程

                URL url1 = new URL(url);

                HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                connection.setRequestMethod("GET");

                // Both limits are 5000 milliseconds.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    InputStream stream = connection.getInputStream();
                    char[] buf = new char[1024];
                    int count = 0;
                    StringBuilder builder = new StringBuilder();
                    Reader reader = new InputStreamReader(stream, "UTF-8");
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // appends only the count characters just read.
                    while ((count = reader.read(buf, 0, buf.length)) >= 0) {
                        builder.append(buf, 0, count);
                    }
                    reader.close();
                    handle.run(builder.toString());
                } else {
                    handle.run("");
                }
                connection.disconnect();

            } catch (Exception exception) {
                handle.run("");
            }

        }).start();
    }
}
