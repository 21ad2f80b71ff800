import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps scoreCount scores as one text record such as "0|0|0|0|0|" in the "HighScores" record
 * store. The newest record is taken to be the one with ID getNextRecordID() - 1.
 */
class HighScoreStore
{
	// This indicates the number of scores that can be shown in the high score
	// list.
	public static int scoreCount = 5;
	
	//! A single RMS database is used to store all the scores.
	private RecordStore store = null;
	
	//! We store all the scores in a single byte array and encode them using
	//! this separator.
	private static final char SEPARATOR = '|';
	
	HighScoreStore()
	{
		try
		{
			// If opening fails, store stays null.
			store = RecordStore.openRecordStore("HighScores",true);
		}
		catch (RecordStoreException rse)
		{
		}
	}
	
	public void close()
	{
		try
		{
			store.closeRecordStore();
		}
        catch (RecordStoreException rse)
        {
        }
	}
	
	//! Write {high scores} to RMS, replacing the last record.
	public void saveScores(long scores[])
	{
		byte[] serialScores = serialize(scores);

		try
		{
			// Deleting before adding keeps a single record. If that ID does not exist,
			// deleteRecord throws and the new scores are not written.
			store.deleteRecord(store.getNextRecordID() - 1);
			writeRecord( serialScores );
		}
		catch (RecordStoreException e)
		{
			// Ignore for now
		}
	}
		
	//! If there is no record yet, a record with all 0 scores is written.
	//! On other store errors the default scores are returned.
	public long[] loadScores()
	{
		// The default must have scoreCount fields, or parse throws.
		byte[] recData = "0|0|0|0|0|".getBytes();
		
		try
		{
			recData = store.getRecord( store.getNextRecordID()-1 );
		}
		catch (InvalidRecordIDException irie)
		{
			// On first run the default record is stored, so later saves have a record to replace.
			writeRecord(recData);
		}
		catch (RecordStoreException rse)
		{
			// Load failed, continue with default high scores list.
		}

		return parse(recData);
	}
	
	//! Write a single record into the store.  Errors are ignored.
	private void writeRecord(byte[] record)
	{
		try
		{
			store.addRecord(record, 0, record.length);
		}
		catch (RecordStoreException e)
		{
			// Ignore for now
		}
	}
	
	//! Take in the list of high scores and indivdiually encode them into one
    //! long string and then into a byte array.
	private byte[] serialize(long[] scores)
	{
		StringBuffer result = new StringBuffer();

		// scores must hold at least scoreCount entries.
		for (int i = 0; i < HighScoreStore.scoreCount; i++)
		{
			result.append(Long.toString(scores[i]));
			result.append(HighScoreStore.SEPARATOR);
		}
		
		return result.toString().getBytes();
	}
	
	//! Turn an encoded byte array into a long formatted array of high scores.
	private long[] parse(byte[] input)
	{
		String data = new String(input, 0, input.length);
		long[] scores = new long[HighScoreStore.scoreCount];
		int start = 0, end = 0;
		
		for (int i = 0; i < HighScoreStore.scoreCount; i++)
		{
			// Every score, including the last, must end with '|'.
			int separator = data.indexOf(SEPARATOR, start);

			// If we don't find a separator something is wrong with the data in the store.
			if (separator == -1)
			{
				throw new IllegalArgumentException("Could not parse scores.");
			}
			
			String score = data.substring(start, separator);
			start = separator + 1;
			// A non-numeric field throws NumberFormatException to the caller.
			scores[i] = Long.parseLong(score);
		}
		
		return scores;
	}
}
