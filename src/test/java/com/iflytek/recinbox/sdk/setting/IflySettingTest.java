/*
 * Checks IflySetting's defaults for missing keys. It writes typed values through IflySetting and
 * reads them back, with the same types, through a second ISettings that SettingsFactory opens on
 * the "ifly_recinbox_sdk" name. It also checks that a removal made through one instance is seen by
 * the other.
 */
package com.iflytek.recinbox.sdk.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IflySettingTest {

    @Test
    public void missingKeysGiveDefaultsAndValuesKeepTheirTypesAcrossInstances() {
        Context ctx = RuntimeEnvironment.getApplication();
        IflySetting settings = IflySetting.createInstance(ctx);
        // The key is unique to this run, so values left by earlier runs cannot satisfy the default
        // checks.
        String key = "k" + System.nanoTime();
        assertNull(settings.getString(key));
        assertEquals(0, settings.getInt(key));
        assertEquals(0L, settings.getLong(key));
        assertFalse(settings.getBoolean(key));
        // The two-argument getInt returns the supplied default when the key is absent.
        assertEquals(7, settings.getInt(key, 7));

        settings.setSetting(key + "i", 42);
        // 1L << 40 is beyond int range, so reading it back intact shows the long is not narrowed.
        settings.setSetting(key + "l", 1L << 40);
        settings.setSetting(key + "b", true);
        settings.setSetting(key + "s", "v");
        ISettings again = SettingsFactory.newInstance(ctx, "ifly_recinbox_sdk");
        assertEquals(42, again.getInt(key + "i"));
        assertEquals(1L << 40, again.getLong(key + "l"));
        assertTrue(again.getBoolean(key + "b"));
        assertEquals("v", again.getString(key + "s"));
        again.removeSetting(key + "s");
        assertFalse(settings.isSetted(key + "s"));
    }
}
