/*
 * Multipart request body that re-encodes an image file as JPEG at quality 70 while it is written.
 * It falls back to the raw file bytes when compression reports failure or anything is thrown, for
 * example when decoding yields no bitmap. A helper wraps it, with a type field, in a form-data
 * upload.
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

public class ImageCompressRequestBody extends RequestBody {
    private File file;

    public ImageCompressRequestBody(File f) {
        file = f;
    }

    @Override
    public MediaType contentType() {
        return MultipartBody.FORM;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // The anonymous stream forwards each byte straight to the sink, so the JPEG is never
            // buffered whole; the decode and encode repeat on every writeTo call.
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
        }catch (Throwable throwable){
            try (Source source = Okio.source(file)) {
                sink.writeAll(source);
            }
        }
    }

    public static MultipartBody createMultipartBody(File fileFile, String fileType) {
        String filename = fileFile.getName();
        // Example: IMG_01 is sent as IMG_01.jpg, while photo.png keeps its name.
        if (filename.indexOf('.') < 0) {
            filename += ".jpg";
        }
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file-0-4", filename, new ImageCompressRequestBody(fileFile))
                .addFormDataPart("fileType", fileType)
                .build();
    }
}
