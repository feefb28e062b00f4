/*
 * Stream helpers: read a stream fully into bytes, read text line by line in a charset, wrap bytes
 * in a stream, and decode bytes as UTF-8 text through those same steps.
 */
package com.ralsatec.global.httplibrary;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024*4;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        // Copies in blocks of up to 4096 bytes until read returns -1 at end of stream; an empty
        // stream gives an empty array.
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public static String readString(InputStream inputStream) throws Exception{
        return readStringWithCharset(inputStream, "UTF-8");
    }

    public static String readStringWithCharset(InputStream inputStream, String charsetName) throws Exception{
        StringBuffer text = new StringBuffer();
        String line = new String();
        BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream, charsetName));
        // readLine strips line terminators and a "\n" is added after every line, so "a\r\nb"
        // becomes "a\nb\n". Any non-empty input ends with a newline, and empty input gives "".
        while((line=reader.readLine())!=null){
            text.append(line);
            text.append("\n");
        }
        // Closing the reader also closes the caller's stream.
        reader.close();
        return text.toString();
    }

    public static InputStream toInputStream(byte[] content) throws Exception {
        return new ByteArrayInputStream(content);
    }

    public static String bytesToString(byte[] bytes) throws Exception{
        // Round-trips through the line reader, so line endings are normalized as in
        // readStringWithCharset.
        return readString(toInputStream(bytes));
    }
}
