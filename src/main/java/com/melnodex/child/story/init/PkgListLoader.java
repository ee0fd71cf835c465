/*
 * Reads the asset pkglist.txt in 1024-byte chunks into memory, decodes it with the platform
 * default charset, and parses it with the shared Gson instance as a JSON array of strings.
 */
package com.melnodex.child.story.init;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.gson.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PkgListLoader {
    public static List<String> loadPackageList() {
        List<String> L = new ArrayList<>();
        // Only IOException is caught, leaving the empty list as the result; malformed JSON throws
        // out of the method.
        try {
            InputStream is = App.getInstance().getAssets().open("pkglist.txt");
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readedBytes;
            while ((readedBytes = is.read(buffer)) != -1) {
                byteOut.write(buffer, 0, readedBytes);
            }
            String json = byteOut.toString();
            is.close();
            L = GsonHelper.getGson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return L;
    }
}
