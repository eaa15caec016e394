/*
 * Reads a whole asset or content URI into memory, copying the stream in 1024-byte chunks. Both
 * methods return null on failure instead of throwing.
 */
package com.kw.unisdk.servicebasic.misc;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.kw.unisdk.servicebasic.log.UniLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsTools {
    private final static String TAG = AssetsTools.class.getName();

    /**
     * 读配置文件,需要utf-8编码的json
     * @param assetName asset 完整的文件 名带后缀
     */
    static public String readAsset(Context context, String assetName, boolean decrypt) {

        InputStream inputStream = null;
        try {
            AssetManager assets = context.getAssets();
            inputStream = assets.open(assetName);
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

            int ch;
            byte[] tempBuf = new byte[1024];
            while ((ch = inputStream.read(tempBuf)) != -1) {
                bytestream.write(tempBuf, 0, ch);
            }

            // Decrypted text comes from EncryptUtil.Decrypt, which itself returns null when
            // decryption fails; otherwise the bytes are decoded as UTF-8.
            if (decrypt) {
                return EncryptUtil.Decrypt(bytestream.toByteArray());
            } else {
                return bytestream.toString("UTF-8");
            }
        } catch (IOException e) {
            // Only IOException is caught here, such as for a missing asset; the stream is still
            // closed in finally.
            e.printStackTrace();
        } finally {
            IoTools.close(inputStream);
        }
        return null;
    }


    /**
     * 读取Uri对应的内容
     */
    static public byte[] readContent(Context context, String resUri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The string is parsed into a Uri and opened through the content resolver.
        // Try-with-resources closes the stream, and any exception is logged through UniLog and
        // turned into null.
        try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(resUri))) {
            int ch;
            byte[] tempBuf = new byte[1024];
            while ((ch = inputStream.read(tempBuf)) != -1) {
                out.write(tempBuf, 0, ch);
            }
            return out.toByteArray();
        } catch (Exception e) {
            UniLog.e(TAG, e, "readContent fail");
        }
        return null;
    }
}
