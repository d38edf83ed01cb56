package com.tencent.gcloud.msdk.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Reads the channel id and the adjust tracker token from an APK signed with v1 (JAR) signing
 * only, which does not cover the ZIP archive's comment.
 *
 * Format: the comment of the ZIP end of central directory record is UTF-8 text of "key=value"
 * lines (java.util.Properties syntax), with the keys "channelId" and "adjustTrackerToken":
 * <pre>
 * channelId=10001234
 * adjustTrackerToken=abc123
 * </pre>
 * A key that is missing gives null; a file that is no ZIP archive throws IOException.
 */
public class ApkExternalInfoTool {
    public static final String CHANNEL_ID = "channelId";
    public static final String ADJUST_TRACKER_TOKEN = "adjustTrackerToken";
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    public static String readChannelId(File apk) throws IOException {
        return valueOf(readComment(apk), CHANNEL_ID);
    }

    public static String readAdjustTrackerToken(File apk) throws IOException {
        return valueOf(readComment(apk), ADJUST_TRACKER_TOKEN);
    }

    private static String readComment(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            long eocd = findEndOfCentralDirectory(file);
            int length = (int) (file.length() - eocd - EOCD_SIZE);
            byte[] comment = new byte[length];
            file.seek(eocd + EOCD_SIZE);
            file.readFully(comment);
            return new String(comment, UTF_8);
        } finally {
            file.close();
        }
    }

    /** The value of key in "key=value" text, or null. */
    public static String valueOf(String text, String key) throws IOException {
        if (text == null) {
            return null;
        }
        Properties properties = new Properties();
        properties.load(new StringReader(text));
        return properties.getProperty(key);
    }

    /**
     * The offset of the end of central directory record: the last one whose comment length
     * reaches exactly to the end of the file.
     */
    public static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long fileLength = file.length();
        if (fileLength < EOCD_SIZE) {
            throw new IOException("not a zip archive");
        }
        int tailLength = (int) Math.min(fileLength, EOCD_SIZE + 0xFFFF);
        byte[] tail = new byte[tailLength];
        file.seek(fileLength - tailLength);
        file.readFully(tail);
        ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        for (int pos = tailLength - EOCD_SIZE; pos >= 0; pos--) {
            if (buffer.getInt(pos) == EOCD_SIGNATURE
                    && (buffer.getShort(pos + 20) & 0xFFFF) == tailLength - EOCD_SIZE - pos) {
                return fileLength - tailLength + pos;
            }
        }
        throw new IOException("no end of central directory record");
    }
}
