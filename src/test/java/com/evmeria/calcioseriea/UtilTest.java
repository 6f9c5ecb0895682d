/*
 * Checks the helper code: the daily token and hex conversion in Util, IP address and token-list
 * conversion and status-line text in Utility, the Persistenza cache file's rules on empty text,
 * and how LogGT lets logs through depending on Costanti.isDebugMode.
 */
package com.evmeria.calcioseriea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evmeria.calcioseriea.data.Costanti;
import com.evmeria.calcioseriea.data.Persistenza;
import com.evmeria.calcioseriea.util.LogGT;
import com.evmeria.calcioseriea.util.Utility;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends Feed {

    @Test
    public void todayTokenIsTheMd5OfPrefixAndDateWithTheLanguage() throws Exception {
        // The token is rebuilt here from the fixed prefix and today's date as yyyyMMdd, so the
        // test and the app must format the date on the same day.
        String testo = "TOKEN_SALT_PLACEHOLDER" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        String md5 = Util.toHex(MessageDigest.getInstance("MD5").digest(testo.getBytes()));
        // The app's token is the MD5 digest in hex followed by "&l=" and the default locale's
        // language code.
        assertEquals(md5 + "&l=" + Locale.getDefault().getLanguage(), Util.getTodayToken());
        // Each byte becomes two lowercase hex digits with a leading zero, so -1 gives ff and 10
        // gives 0a.
        assertEquals("00ff0a", Util.toHex(new byte[] {0, -1, 10}));
    }

    @Test
    public void ipAddressesConvertBothWays() {
        // The four octets are read as one big-endian number: 192 * 16777216 + 168 * 65536 + 1 *
        // 256 + 10 = 3232235786.
        assertEquals(3232235786L, Utility.getAdrressFromString2Long("192.168.1.10"));
        assertEquals("192.168.1.10", Utility.getAdrressFromLong2String(3232235786L));
        // An octet above 255 keeps only its low 8 bits here: 300 is 256 + 44, so the result is 44.
        assertEquals(44L, Utility.getAdrressFromString2Long("0.0.0.300"));
    }

    @Test
    public void tokenListsSplitOnTheGivenDelimiters() {
        // Only the given delimiters split the text, so the space in "b c" stays inside one token.
        assertEquals(Arrays.asList("a", "b c"), Utility.getStringTokenListAsString("a,b c", ","));
        assertEquals(Arrays.asList(7, 9), Utility.getStringTokenListAsInt("7,9", ","));
        // Empty input gives an empty list rather than one failing number.
        assertTrue(Utility.getStringTokenListAsInt("", ",").isEmpty());
    }

    @Test
    public void statusLinesComeFromTheAsset() {
        assertEquals("Not Found", Utility.decodeStatusLine(404));
        assertEquals("OK", Utility.decodeStatusLine(200));
        // A code with no text, 999 here, comes back as "None".
        assertEquals("None", Utility.decodeStatusLine(999));
    }

    @Test
    public void cacheFileKeepsItsLastNonEmptyText() {
        // The file starts absent, and load then gives an empty string.
        Persistenza cache = new Persistenza("prova.json");
        assertFalse(cache.exists());
        assertEquals("", cache.load());
        cache.save("");
        cache.save(null);
        // Saving empty or null text never creates the file.
        assertFalse(cache.exists());
        cache.save("[1]");
        cache.save("");
        assertTrue(cache.exists());
        // Once something is saved, a later empty save leaves both the file and its text as they
        // were.
        assertEquals("[1]", cache.load());
    }

    @Test
    public void logsOnlyInDebugModeExceptStackTraces() {
        // With isDebugMode false, as the test starts, this debug line must not be logged.
        LogGT.d("Prova", "nascosto");
        Costanti.isDebugMode = true;
        try {
            LogGT.d("Prova", "visibile");
            LogGT.json("Prova", "{}"); // also needs showJsonLogs
        } finally {
            // isDebugMode is static and shared by every test, so finally puts it back even if a
            // log call throws.
            Costanti.isDebugMode = false;
        }
        // One entry only: the json line needs showJsonLogs as well, and the hidden line was never
        // written.
        assertEquals(1, ShadowLog.getLogsForTag("Prova").size());
        assertEquals("visibile", ShadowLog.getLogsForTag("Prova").get(0).msg);
        // The stack-trace log runs while isDebugMode is false again, and must still be written.
        LogGT.e("Traccia", new Throwable().getStackTrace());
        assertFalse(ShadowLog.getLogsForTag("Traccia").isEmpty());
    }
}
