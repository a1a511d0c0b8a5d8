/*
 * Builds a multipart/form-data POST body from three sources in a fixed order: text params, then
 * files read from disk, then in-memory byte arrays, ending with the closing boundary.
 * setupConnection streams the body straight to the connection through writeBody and takes the byte
 * count from the DataOutputStream afterwards, so no Content-Length header is set here. init must
 * run before addByteFile, because only init sets the upload mode that addByteFile checks.
 */
package app.net;

import android.content.Context;

import app.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Multi-part HTTP network utility class.
 */
public abstract class MultipartRequest extends FormRequest {

    final private static String lineEnd = "\r\n";
    final private static String twoHyphens = "--";
    /**
     * Must not occur in any part's content; it is also sent in the Content-Type header.
     */
    final private static String boundary = "----------------------uwygef87uw3gfiysgdjuytf8q3gf";

    protected ArrayList<FileEntry> files = new ArrayList<MultipartRequest.FileEntry>();
    protected ArrayList<ByteEntry> byteEntries = new ArrayList<MultipartRequest.ByteEntry>();

    /**
     * The file at path is read only when the body is written, so it must still exist at that
     * point.
     */
    class FileEntry {
        public String path; // 전송할 파일을 담은 경로
        public String name; // 전송할 폼 필드 이름
        public String fileName; // 전송할 파일 이름
    }

    /**
     * Stores the array reference, so changes made to it before sending are what gets sent.
     */
    class ByteEntry {
        public byte[] data;
        public String fieldName;
        public String fileName;

        public ByteEntry(byte[] data, String fieldName, String fileName) {
            this.data = data;
            this.fieldName = fieldName;
            this.fileName = fileName;
        }
    }

    /**
     * Each part is "--boundary" CRLF, its headers, an empty line, the content, then CRLF. For a
     * param k=v this gives --B, the disposition line, the text/plain line, an empty line and v,
     * each line ending in CRLF.
     */
    private void writeBody (DataOutputStream dos) throws IOException {

        if (params != null) {
            for (String key: params.keySet()) {
                // writeBytes keeps only the low byte of each char, so keys must be ASCII to arrive
                // as written; values are written as UTF-8.
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write((params.get(key) + lineEnd).getBytes("UTF-8"));
                Logger.warn("param " + key + " => " + params.get(key));
            }
        }
        if (files.size() > 0) {
            int bytesRead;
            byte[] buffer;
            // Files are copied in 2 KiB chunks, so a large file never has to fit in memory.
            int maxBufferSize = 2 * 1024;
            for (FileEntry fe: files) {
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                // This file name is written through writeBytes unencoded, whereas byte entries
                // below URL-encode theirs.
                dos.writeBytes("Content-Disposition: form-data; name=\""+fe.name+"\";filename=\""+ fe.fileName + "\"" + lineEnd);
                // A name it cannot map gives null, and the part falls back to
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(fe.fileName);
                dos.writeBytes("Content-Type: " + (type != null ? type : "application/octet-stream") + lineEnd);
                dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
                dos.writeBytes(lineEnd);
                Logger.warn("---------- added file:"+fe.path+", "+ fe.name + ", " + fe.fileName + ", " + URLConnection.guessContentTypeFromName(fe.fileName));

                File sourceFile = new File(fe.path);
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                try {
                    buffer = new byte[maxBufferSize];
                    bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                    // read returns -1 at end of file, which ends the loop; a zero-length file
                    // yields an empty part.
                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bytesRead);
                        bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
                    }
                } finally {
                    fileInputStream.close();
                }
                dos.writeBytes(lineEnd);
            }
        }
        if (byteEntries.size() > 0) {
            for (ByteEntry be: byteEntries) {
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                // A file name "a b.png" is sent as "a+b.png", because URLEncoder encodes spaces as
                // plus signs. The content type is still guessed from the unencoded name.
                dos.writeBytes("Content-Disposition: form-data; name=\""+be.fieldName+"\";filename=\""+ URLEncoder.encode(be.fileName, "utf-8") + "\"" + lineEnd);
                String type = URLConnection.guessContentTypeFromName(be.fileName);
                dos.writeBytes("Content-Type: " + (type != null ? type : "application/octet-stream") + lineEnd);
                dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
                dos.writeBytes(lineEnd);
                Logger.warn("---------- added file:"+be.data.length+", "+ be.fieldName + ", " + be.fileName + ", " + URLConnection.guessContentTypeFromName(be.fileName));
                dos.write(be.data, 0, be.data.length);
                dos.writeBytes(lineEnd);
            }
        }
        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
        Logger.error("size:" + dos.size());
    }

    public void init(Context context, String url, int what) {
        super.init(context, url, what);
        this.mode = 3;
    }

    public void setupConnection(HttpURLConnection conn) throws IOException {
        if (url == null || what == 0) {
            throw new RuntimeException("NetObj is not inited!");
        }

        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // Headers from the map are applied after these two, so an entry can replace them,
        // including the Content-Type that carries the boundary.
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        if (headers != null) {
            for (String key: headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }

        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        try {
            writeBody(dos);

            // Counts every byte written through dos, so contentLength is the full body size; it is
            // read before close.
            contentLength = dos.size();
            dos.flush();
        } finally {
            dos.close();
        }
    }

    public void addByteFile(byte[] data, String fieldName, String fileName) {
        // mode is 3 only after init has run, so calling this before init throws.
        if (this.mode != 3) {
            throw new RuntimeException("Not Upload Mode!");
        }
        byteEntries.add(new ByteEntry(data, fieldName, fileName));
    }

}
