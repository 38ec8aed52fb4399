/*
 * Multipart request body that decodes an image file and writes it as JPEG at quality 70, sending
 * the raw file bytes when compression returns false. A helper builds the form-data upload with a
 * type field.
 */
package cn.renvalor.study.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ImageFileRequestBody extends RequestBody {

    File file;

    public ImageFileRequestBody(File fileFile) {
        file = fileFile;
    }

    @Override
    public MediaType contentType() {
        return MultipartBody.FORM;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Nothing here catches errors from decoding or compressing, so they propagate out of
        // writeTo; the helper also sends the file name unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, new OutputStream() {
            @Override
            public void write(int i) throws IOException {
                sink.writeByte(i);
            }
        });
        if (!compress) {
            try (Source source = Okio.source(file)) {
                sink.writeAll(source);
            }
        }
    }

    public static MultipartBody createMultipartBody(File fileFile, String fileType){
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file-0-4", fileFile.getName(), new ImageFileRequestBody(fileFile))
                .addFormDataPart("fileType", fileType)
                .build();
    }
}
