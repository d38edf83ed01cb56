/*
 * Exercises the IT utility class on Robolectric's Android: bitmaps from files, content URIs and a
 * loopback HTTP server, JPEG saving, a channel id and tracker token read from the running APK,
 * intents that leave and return to the game, and small JSON, config and device helpers. setUp
 * starts an ApkActivity, runs the lifecycle's onCreate with it and snapshots ShadowIT's config;
 * tearDown restores that snapshot, so keys written by a test such as MSDK_V2_SIGN_ENABLE or H7_NUM
 * do not reach the next one.
 */
package com.tencent.gcloud.msdk.tools;

import static com.tencent.gcloud.msdk.tools.LoopbackImages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.stubs.ShadowIT;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class ITTest {
    private static final String PKG = "com.tencent.gcloud.msdk.core";
    private Activity game;
    private Map<String, String> savedConfig;

    /**
     * Lets a test choose the file IT reads as the running APK: getPackageCodePath returns the
     * static apk path, which channelAndToken sets before each lookup.
     */
    public static class ApkActivity extends Activity {
        static String apk;

        @Override
        public String getPackageCodePath() {
            return apk;
        }
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(ApkActivity.class).setup().get();
        new PluginMSDKLifecycle().onCreate(game, null);
        savedConfig = new HashMap<>(ShadowIT.config());
    }

    @After
    public void tearDown() {
        ShadowIT.config().clear();
        ShadowIT.config().putAll(savedConfig);
    }

    @Test
    public void queryBitmapAnswersOnceAfterTheLastDownload() throws Exception {
        File dir = game.getFilesDir();
        // b.png is 2600 pixels wide; the answer must still hold its key, but with a null bitmap.
        String file = pngFile(dir, "f.png", 4, 3).getPath(), big = pngFile(dir, "b.png", 2600, 9).getPath();
        pngFile(dir, "c.png", 6, 2);
        String content = "content://" + PKG + ".system.provider/msdk_files/c.png";
        // gate holds back a.png until the test opens it; missed falls once the server has answered
        // the 404 for gone.png.
        CountDownLatch gate = new CountDownLatch(1), missed = new CountDownLatch(1);
        String url = serve(png(7, 7), gate, missed);
        final List<HashMap<String, Bitmap>> answers = new CopyOnWriteArrayList<HashMap<String, Bitmap>>();
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            public void onNotify(HashMap<String, Bitmap> map) {
                answers.add(map);
            }

            public void onResult(MSDKRet ret) {
            }
        }, file, url + "/a.png", content, big, "", url + "/gone.png");
        // Only after the 404 has gone out, plus a short pause, can the test show that no answer
        // arrived while a.png is still pending.
        assertTrue(missed.await(10, TimeUnit.SECONDS));
        Thread.sleep(300); // the failed download settles while a.png is still held back
        assertTrue(answers.isEmpty());
        gate.countDown();
        // Polls for up to 500 x 20 ms, about 10 s, for the single answer.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, answers.size());
        Map<String, Bitmap> map = answers.get(0);
        // Widths 4 and 7 show each bitmap came from its own source; the map holds exactly four
        // keys, so the empty string and gone.png are left out.
        assertEquals("4 7", map.get(file).getWidth() + " " + map.get(url + "/a.png").getWidth());
        assertTrue(map.get(content) != null && map.containsKey(big) && map.get(big) == null && map.size() == 4);
    }

    @Test
    public void savesJpegUnderTheStoragePath() throws IOException {
        // -5 and 150 lie outside 1 to 100; equal sizes for -5 and 1, and for 150 and 100, show
        // they are clamped to the nearest bound.
        int[] qualities = {-5, 1, 150, 100};
        long[] sizes = new long[4];
        for (int i = 0; i < 4; i++) { // noise: the size follows the quality; -5 and 150 clamped save as 1 and 100
            // Random(7) is seeded anew each pass, so every quality compresses the same noisy
            // pixels and the sizes can be compared.
            Bitmap bitmap = Bitmap.createBitmap(new Random(7).ints(64 * 64).toArray(), 64, 64, Bitmap.Config.ARGB_8888);
            File saved = IT.saveBitmapToLocal(game, bitmap, "shots", "p", qualities[i]);
            byte[] jpeg = Files.readAllBytes(saved.toPath());
            assertEquals(game.getExternalFilesDir("shots"), saved.getParentFile());
            // Checks the name pattern p followed by digits and .jpeg, the JPEG start bytes FF D8,
            // and that the input bitmap was recycled.
            assertTrue(saved.getName().matches("p\\d+\\.jpeg") && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8
                    && bitmap.isRecycled());
            sizes[i] = jpeg.length;
        }
        assertTrue(Arrays.toString(sizes), sizes[0] == sizes[1] && sizes[2] == sizes[3] && sizes[1] < sizes[3]);
    }

    /**
     * A minimal zip with one empty classes.dex entry and the given archive comment; null writes
     * none.
     */
    private static byte[] zip(String comment) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.setComment(comment);
        zip.close();
        return out.toByteArray();
    }

    /** A zip with an APK signing block (one pair: the channel block) before its central directory. */
    private static byte[] signed(String value) throws IOException {
        byte[] zip = zip(null), text = value.getBytes();
        // With no comment the end record ends in the 4-byte central-directory offset and a 2-byte
        // comment length, so the offset sits 6 bytes from the end. size counts the pair's 8-byte
        // length, 4-byte id, the text, the trailing 8-byte size and the 16-byte magic: 36 plus the
        // text.
        int cd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 6), size = 36 + text.length;
        ByteBuffer out = ByteBuffer.allocate(zip.length + 8 + size).order(ByteOrder.LITTLE_ENDIAN);
        // Copies the entries, then the block: its leading size, one pair whose length 4 plus text
        // covers id and value, the repeated size and the magic, then the central directory and end
        // record unchanged.
        out.put(zip, 0, cd).putLong(size).putLong(4 + text.length).putInt(0x4d53444b).put(text).putLong(size)
                .put("APK Sig Block 42".getBytes()).put(zip, cd, zip.length - cd);
        // The end record's offset moves forward by the 8 plus size bytes inserted; a 5-byte value
        // inserts 8 + 41 = 49 bytes.
        return out.putInt(out.capacity() - 6, cd + 8 + size).array();
    }

    private String channelAndToken(byte[] apk, String v2) throws IOException {
        File file = new File(game.getFilesDir(), "game.apk");
        Files.write(file.toPath(), apk);
        ApkActivity.apk = file.getPath();
        // MSDK_V2_SIGN_ENABLE picks where IT looks: the next test finds the info in the signing
        // block with 1 and in the zip comment with 0.
        ShadowIT.config().put("MSDK_V2_SIGN_ENABLE", v2);
        return IT.getConfigChannelID("t") + " " + IT.getAdjustTrackerToken();
    }

    @Test
    public void channelAndTrackerTokenComeFromTheApk() throws Exception {
        String info = "channelId=10001234\nadjustTrackerToken=tok9";
        assertEquals("10001234 tok9", channelAndToken(signed(info), "1"));
        assertEquals("10001234 tok9", channelAndToken(zip(info), "0"));
        // Reading the wrong place, or a file that is no zip, gives channel 00000000 and an empty
        // token.
        assertEquals("00000000 ", channelAndToken(zip(info), "1"));
        assertEquals("00000000 ", channelAndToken(new byte[] {1, 2}, "0"));
    }

    @Test
    public void intentsLeadOutAndBack() {
        IT.openDeepLink("game://open?x=1");
        assertEquals("game://open?x=1", shadowOf(game).getNextStartedActivity().getDataString());

        Intent extras = new Intent().putExtra("k", "v");
        ComponentName main = new ComponentName(PKG, "game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package gets a launcher activity for goBackToMainActivity to resolve.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);
        IT.goBackToMainActivity(game, extras);
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals("game.Main v", again.getComponent().getClassName() + " " + again.getStringExtra("k"));
        // The return intent carries the caller's extras and exactly the new-task and reset-task
        // flags, and the game activity is finished.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, again.getFlags());
        assertTrue(game.isFinishing());

        Bundle meta = new Bundle();
        meta.putString("MSDK_GAME_ACTIVITY_CLASS_NAME", "game.Custom");
        // With MSDK_GAME_ACTIVITY_CLASS_NAME in the application meta-data, that class is started
        // instead of the launcher activity.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData = meta;
        IT.goBackToMainActivity(game, null);
        assertEquals("game.Custom", shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        new PluginMSDKLifecycle().onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
        IT.showEnvAlert("test env");
        // The main looper is idled so any posted work that builds the dialog runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("test env", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void smallAnswers() throws Exception {
        // Found keys give their value, an int read as a string gives 3, and missing keys or
        // malformed JSON give "", -1 and false.
        String json = "{\"s\":\"a\",\"i\":3,\"b\":true}", bad = "{";
        assertEquals("a 3 true 3| -1 false| -1 false", IT.getJsonString(json, "s") + " " + IT.getJsonInt(json, "i")
                + " " + IT.getJsonBoolean(json, "b") + " " + IT.getJsonString(json, "i") + "|" + IT.getJsonString(json, "x")
                + " " + IT.getJsonInt(json, "x") + " " + IT.getJsonBoolean(json, "x") + "|" + IT.getJsonString(bad, "s")
                + " " + IT.getJsonInt(bad, "i") + " " + IT.getJsonBoolean(bad, "b"));
        Bundle bundle = new Bundle();
        bundle.putInt("n", 2);
        // A null bundle turns into an empty JSON object.
        assertEquals("{\"n\":2}{}", IT.bundleToJson(bundle) + IT.bundleToJson(null));
        // The value is percent-encoded, a b becoming a%20b, and joined with & to the existing
        // query; an empty key leaves the URL unchanged.
        assertEquals("http://h/p?x=1&k=a%20b http://h/p", IT.addQueryParameter("http://h/p?x=1", "k", "a b") + " "
                + IT.addQueryParameter("http://h/p", "", "v"));
        // In both cases the longer side shrinks to 1000 and the aspect ratio is kept: 2000x2000
        // gives 1000x1000 and 4000x100 gives 1000x25.
        Bitmap small = IT.imageCompress(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888), 1000000);
        assertEquals("1000x1000", small.getWidth() + "x" + small.getHeight());
        small = IT.imageCompress(Bitmap.createBitmap(4000, 100, Bitmap.Config.ARGB_8888), 1000000);
        assertEquals("1000x25", small.getWidth() + "x" + small.getHeight());
        Map<String, String> sorted = IT.getSortableMap();
        for (String key : new String[] {"b", "a", "B"}) {
            sorted.put(key, key);
        }
        // Keys come out in String order, so uppercase B sorts before a and b.
        assertEquals("[B, a, b]", sorted.keySet().toString());

        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        String imei = "";
        for (String id : new String[] {"356938035643809", "000000000000000", "012345678912345"}) {
            shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId(id);
            imei += IT.getIMEI(game) + ";";
        }
        // Of the three device ids only the first is returned; the other two yield an empty string.
        assertEquals("356938035643809;;;", imei);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        // getAppName gives the package name here, and an unknown package gives an empty version.
        assertEquals("a1d " + PKG + " ", IT.getAndroidId(game) + " " + IT.getAppName(game) + " " + IT.getAppVersion("no.app"));

        ShadowIT.config().put("H7_NUM", "12");
        ShadowIT.config().put("H7_BAD", "true");
        // A missing key returns the given default for int, long and boolean; a non-numeric value
        // read as a number gives -1, not the default.
        assertEquals("12 5 5 -1 -1 false true", IT.getConfig("H7_NUM", 5) + " " + IT.getConfig("H7_NONE", 5) + " "
                + IT.getConfig("H7_NONE", 5L) + " " + IT.getConfig("H7_BAD", 5) + " " + IT.getConfig("H7_BAD", 5L)
                + " " + IT.getConfig("H7_BAD", true) + " " + IT.getConfig("H7_NONE", true));
        // A known resource name resolves to its generated R id; an unknown one gives 0.
        assertEquals(R.string.msdk_webview_close + " 0", IT.loadIdByResource(game.getResources(), "msdk_webview_close",
                "string", PKG) + " " + IT.loadIdByResource(game.getResources(), "none", "string", PKG));
    }
}
