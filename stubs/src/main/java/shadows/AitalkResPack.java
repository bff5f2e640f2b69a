/*
 * Stand-in for the aitalk engine's resource pack (the zip that AitalkConfig copies and unzips):
 * writes a zip holding libaitalk5_res_cnsms_v4.so in the layout AitalkResource reads, whose items
 * are the ones ShadowAitalk5 loads. Each item is "AT5R", the body length and the sum of the body's
 * bytes (little-endian ints), then the body.
 */
package shadows;

import com.iflytek.recinbox.sdk.aitalk.impl.AitalkConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AitalkResPack {

    static final int ITEM_MAGIC = 0x52355441; // "AT5R"
    static final String[] ITEMS = {"cnsms.am", AitalkConfig.SCENE_WFST};

    private static final int PACK_MAGIC = 0x35544941;
    private static final int PACK_VERSION = 1022;

    /** Writes the pack to zip and returns its path, for LybRecognizer.getInstance's appPath. */
    public static String write(File zip) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (int i = 0; i < ITEMS.length; i++) {
            byte[] body = new byte[1500 * (i + 1)];
            int sum = 0;
            for (int j = 0; j < body.length; j++) {
                body[j] = (byte) (j * 31 + i);
                sum += body[j] & 0xff;
            }
            int start = data.size();
            writeInt(data, ITEM_MAGIC);
            writeInt(data, body.length);
            writeInt(data, sum);
            data.write(body);
            byte[] name = new byte[60];
            byte[] n = ITEMS[i].getBytes("UTF-8");
            System.arraycopy(n, 0, name, 0, n.length);
            table.write(name);
            writeInt(table, data.size() - start);
        }
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        writeInt(res, PACK_MAGIC);
        writeInt(res, ITEMS.length);
        writeInt(res, PACK_VERSION);
        writeInt(res, data.size());
        table.writeTo(res);
        data.writeTo(res);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(data.toByteArray());
        for (byte b : md5) {
            res.write(String.format("%02x", b & 0xff).getBytes("US-ASCII"));
        }

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            out.putNextEntry(new ZipEntry(AitalkConfig.CN_RES_FILE));
            res.writeTo(out);
            out.closeEntry();
        } finally {
            out.close();
        }
        return zip.getAbsolutePath();
    }

    private static void writeInt(ByteArrayOutputStream out, int v) throws IOException {
        out.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }
}
