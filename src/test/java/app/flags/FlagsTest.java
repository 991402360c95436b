/*
 * Robolectric tests. Each flag reader returns the stored value of its own type and falls back to
 * the default when the key holds another type. TokenResetter.clearToken reports an empty string to
 * its callback.
 */
package app.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.util.token.TokenResetter;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlagsTest {

    @Test
    public void flagsReadStoredValuesAndDefaultWhenTheReadFails() throws Exception {
        SharedPreferences prefs = SharedPreferencesProvider.getPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the reads below see these values.
        prefs.edit().putBoolean("b", true).putInt("i", 7).putLong("l", 9L).putString("s", "on").commit();
        assertTrue(BooleanFlag.getFlag(prefs, "b", false));
        assertEquals(Integer.valueOf(7), IntegerFlag.getFlag(prefs, "i", 0));
        assertEquals(Long.valueOf(9), LongFlag.getFlag(prefs, "l", 0L));
        assertEquals("on", StringFlag.getFlag(prefs, "s", "off"));
        // A value of another type fails the read
        assertFalse(BooleanFlag.getFlag(prefs, "s", false));
        assertEquals(Integer.valueOf(3), IntegerFlag.getFlag(prefs, "s", 3));
        assertEquals(Long.valueOf(4), LongFlag.getFlag(prefs, "s", 4L));
        assertEquals("off", StringFlag.getFlag(prefs, "i", "off"));
    }

    @Test
    public void clearTokenReportsEmptyToken() {
        AtomicReference<String> token = new AtomicReference<>();
        // token::set captures whatever clearToken passes to its callback.
        TokenResetter.clearToken(token::set);
        assertEquals("", token.get());
    }
}
