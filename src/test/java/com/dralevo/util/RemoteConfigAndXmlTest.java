/*
 * Tests the remote config manager and the XML walker, using withAssets to serve a single asset
 * file from a temporary zip. The config tests check that defaults read from assets come back
 * through typed getters and survive a fetch with no server. They also check which entries of a
 * defaults file are kept. The parser test checks the visit order of elements and comments, and
 * that a missing or malformed file reaches the listener with nothing.
 */
package com.dralevo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAndXmlTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the singleton so each test's getInstance builds a new manager.
        Field f = NbbRemoteConfigManager.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void defaultsFromAssets_fetchActivate_typedGetters() {
        NbbRemoteConfigManager config = NbbRemoteConfigManager.getInstance(app, true);
        // One stored value, 3, is converted by each getter: 3 as long, 3.0 as double, "3" as
        // string.
        assertEquals(3, config.getLong("interstitial_ad_interval"));
        assertEquals(3.0, config.getDouble("interstitial_ad_interval"), 0);
        assertEquals("3", config.getString("interstitial_ad_interval"));
        assertTrue(config.getBoolean("blocking_allowed"));
        // An unknown key gives an empty string and false rather than failing.
        assertEquals("", config.getString("missing"));
        assertFalse(config.getBoolean("missing"));

        // No server: the fetch succeeds, activation keeps the values.
        config.fetchAll();
        // Runs the tasks queued on the main looper, so work posted there by the fetch has finished
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, config.getLong("interstitial_ad_interval"));
        assertTrue(config.getBoolean("blocking_allowed"));
    }

    @Test
    public void defaultsMapRules() throws Exception {
        NbbRemoteConfigManager config = NbbRemoteConfigManager.getInstance(app, false);
        Map<String, Object> defaults = config.getDefaultsWithMap(withAssets("nbb_remote_config_defaults.xml",
                "<defaults><!-- c --><item key=\"a\">1</item><item>no key</item><entry key=\"b\">2</entry>"
                        + "<item key=\"a\">last</item><item key=\"c\">true</item></defaults>"));
        // Only a and c are kept. The comment, the item without a key and the entry element are
        // skipped, the second a replaces "1", and "true" stays a string.
        assertEquals(2, defaults.size());
        assertEquals("last", defaults.get("a"));
        assertEquals("true", defaults.get("c"));
    }

    @Test
    public void xmlParserWalksElementsAndCommentsInDocumentOrder() throws Exception {
        List<String> seen = new ArrayList<>();
        NbbXmlParser.OnParseElementListener listener = new NbbXmlParser.OnParseElementListener() {
            @Override
            public void onParseElement(Element element) {
                // Each element is recorded with its full text content, each comment with a #
                // prefix.
                seen.add(element.getTagName() + "=" + element.getTextContent());
            }

            @Override
            public void onParseComment(Comment comment) {
                seen.add("#" + comment.getTextContent());
            }
        };
        NbbXmlParser.parseXml(withAssets("any.xml", "<?xml version=\"1.0\"?><!--top--><root><!--c1-->"
                + "<a x=\"1\">t<b>u</b><!--c2--></a><item>v</item></root>"), "any.xml", listener);
        // Nodes come in document order, parents before children. The root's text is t, u and v
        // joined, since comment text is not part of text content, and the attribute x is not
        // reported.
        assertEquals(Arrays.asList("#top", "root=tuv", "#c1", "a=tu", "b=u", "#c2", "item=v"), seen);

        seen.clear();
        // A missing asset and an unclosed element both return without calling the listener and
        // without throwing.
        NbbXmlParser.parseXml(app, "missing.xml", listener);
        NbbXmlParser.parseXml(withAssets("bad.xml", "<root><a></root>"), "bad.xml", listener);
        assertTrue(seen.isEmpty());
    }

    /** A context whose assets hold one file, read from a zip built in a temp file. */
    public static Context withAssets(String name, String content) throws Exception {
        // The entry goes under assets/ because the AssetManager looks up asset names inside that
        // folder of the added path.
        File zip = File.createTempFile("assets", ".zip");
        // The zip is closed by try-with-resources before the AssetManager opens it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        // Only getAssets is replaced; every other call goes to the application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
