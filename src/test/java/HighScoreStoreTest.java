/*
 * Opens the MIDlet's HighScores record store without creating it, so Emulator.start must already
 * have made it, and checks how HighScoreStore writes and reads that store. The tests run in name
 * order on the same store: first the one record left by the start, then a save that replaces it,
 * then a second, malformed record that makes the next load throw IllegalArgumentException.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules of the "HighScores" record store that jobs 5 and 13 rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreStoreTest {
    private static RecordStore records;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        records = RecordStore.openRecordStore("HighScores", false);
    }

    @Test
    public void a_theFirstLoadWritesTheAllZeroRecord() throws Exception {
        // The MIDlet's start has loaded the scores once, from an empty store.
        assertEquals(1, records.getNumRecords());
        // The ID of the newest record is one below getNextRecordID.
        assertEquals("0|0|0|0|0|", new String(records.getRecord(records.getNextRecordID() - 1)));
    }

    @Test
    public void b_aSaveReplacesTheRecordAndIsReadBackByTheNextLoad() throws Exception {
        new HighScoreStore().saveScores(new long[] {900, 800, 70, 6, 5});
        assertArrayEquals(new long[] {900, 800, 70, 6, 5}, new HighScoreStore().loadScores());
        // There is still one record, so a save replaces the record rather than adding one.
        assertEquals(1, records.getNumRecords());
    }

    @Test
    public void c_dataWithoutFiveEndedFieldsIsRefused() throws Exception {
        byte[] bad = "1|2|3|4|5".getBytes();
        records.addRecord(bad, 0, bad.length);
        try {
            new HighScoreStore().loadScores();
            fail("four ended fields were taken for five scores");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
