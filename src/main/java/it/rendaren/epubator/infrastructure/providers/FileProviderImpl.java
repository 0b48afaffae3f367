package it.rendaren.epubator.infrastructure.providers;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileProviderImpl {

    /**
     * Reads the whole stream as UTF-8 text and closes it. An unreadable stream gives an empty
     * text.
     */
    public String readText(InputStream inputStream) {
        try (InputStream is = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("FileProviderImpl", "readText", e);
            return "";
        }
    }
}
