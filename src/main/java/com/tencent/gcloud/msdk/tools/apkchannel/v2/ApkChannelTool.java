package com.tencent.gcloud.msdk.tools.apkchannel.v2;

import com.tencent.gcloud.msdk.tools.apkchannel.v1.ApkExternalInfoTool;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the channel id and the adjust tracker token from an APK signed with v2 signing, which
 * covers the ZIP comment but not the extra pairs of the APK Signing Block.
 *
 * Format: the APK Signing Block (just before the central directory, footer magic
 * "APK Sig Block 42") holds an ID-value pair with the ID 0x4d53444b whose value is UTF-8 text of
 * "key=value" lines with the keys "channelId" and "adjustTrackerToken", as in
 * ApkExternalInfoTool. No signing block, or no such pair, gives null; a damaged block throws
 * IOException.
 */
public class ApkChannelTool {
    public static final int CHANNEL_BLOCK_ID = 0x4d53444b;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    public static String readChannel(String apkPath) throws IOException {
        return ApkExternalInfoTool.valueOf(readChannelBlock(apkPath), ApkExternalInfoTool.CHANNEL_ID);
    }

    public static String readAdjustTrackerToken(String apkPath) throws IOException {
        return ApkExternalInfoTool.valueOf(readChannelBlock(apkPath), ApkExternalInfoTool.ADJUST_TRACKER_TOKEN);
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String readChannelBlock(String apkPath) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apkPath, "r");
        try {
            long eocd = ApkExternalInfoTool.findEndOfCentralDirectory(file);
            long centralDirectoryOffset = read(file, eocd + 16, 4).getInt() & 0xFFFFFFFFL;
            if (centralDirectoryOffset < 32) {
                return null;
            }
            ByteBuffer footer = read(file, centralDirectoryOffset - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, ApkExternalInfoTool.UTF_8))) {
                return null;
            }
            long blockStart = centralDirectoryOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || read(file, blockStart, 8).getLong() != blockSize) {
                throw new IOException("damaged APK signing block");
            }
            long pos = blockStart + 8;
            long end = centralDirectoryOffset - 24;
            while (pos + 12 <= end) {
                ByteBuffer pair = read(file, pos, 12);
                long length = pair.getLong();
                if (length < 4 || length > end - pos - 8) {
                    throw new IOException("damaged APK signing block pair");
                }
                if (pair.getInt() == CHANNEL_BLOCK_ID) {
                    return new String(read(file, pos + 12, (int) (length - 4)).array(), ApkExternalInfoTool.UTF_8);
                }
                pos += 8 + length;
            }
            return null;
        } finally {
            file.close();
        }
    }
}
