import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Represents the list of high scores.
 * High scores persist between invocations of the game until the game suite is
 * uninstalled.
 */
public final class HighScoreStore {
    /**
     * Three tables of up to five name and score pairs, saved together as record 1 of the record
     * store "tetris".
     */
    private static HighScoreStore instance;
    public String[] names1, names2, names3;
    public int[] scores1, scores2, scores3;
    public int soundSetting, totalGames;
    private int count1 = 0, count2 = 0, count3 = 0; // number of stored entries in each table

    /**
     * Opens the high score store for the game suite.
     * @param midlet the parent MIDlet
     * @return the store
     * @throws IOException if an I/O error occurs
     * @throws RecordStoreException if a record store error occurs
     */
    public static synchronized HighScoreStore open(MIDlet midlet)
			throws IOException, RecordStoreException {
		// Each call builds a new instance and reloads from storage, replacing the previous one.
		instance = new HighScoreStore(midlet);
		return instance;
    }

    /**
     * Creates a high score store.
     * @param midlet the parent MIDlet
     * @throws IOException if an I/O error occurs
     * @throws RecordStoreException if a record store error occurs
     */
    private HighScoreStore(MIDlet midlet)
			throws IOException, RecordStoreException {
		names1 = new String[5];
		names2 = new String[5];
		names3 = new String[5];
		scores1 = new int[5];
		scores2 = new int[5];
		scores3 = new int[5];
		totalGames = 0;
		soundSetting = 0;
		load();
    }

    /**
     * Loads the high scores from persistent storage.
     * @throws IOException if an I/O error occurs
     * @throws RecordStoreException if a record store error occurs
     */
    private synchronized void load() throws IOException, RecordStoreException {
		RecordStore store = null;
		DataInputStream is = null;
		try {
			store = RecordStore.openRecordStore("tetris", true);
			// An empty store gets a zero-length record so that record 1 exists for save. The
			// defaults stay in place.
			if (store.getNumRecords() == 0) {
				// initialise empty record store
				store.addRecord(null, 0, 0);
			} else {
				// read highscore
				byte[] record = store.getRecord(1);
				// getRecord returns null for a zero-length record, so the placeholder leaves every
				// field at its default.
				if (record != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(record);
					is = new DataInputStream(bais);
					// The layout is: soundSetting, totalGames, three counts, then for each table
					// count pairs of UTF name and UTF decimal score. The counts must match the
					// pairs that follow.
					soundSetting = is.readInt();
					totalGames  = is.readInt();
					count1 = is.readInt();
					count2 = is.readInt();
					count3 = is.readInt();
					for (int i = 0, left = count1; left-- > 0; i++){
			    		names1[i] = is.readUTF();
			    		scores1[i] = Integer.parseInt(is.readUTF());
					}
					for (int i = 0, left = count2; left-- > 0; i++){
			    		names2[i] = is.readUTF();
			    		scores2[i] = Integer.parseInt(is.readUTF());
					}
					for (int i = 0, left = count3; left-- > 0; i++){
			    		names3[i] = is.readUTF();
			    		scores3[i] = Integer.parseInt(is.readUTF());
					}
				}
			}
		} finally {
			if (is != null)     { try { is.close(); }     catch (Exception e) {} }
			if (store != null)  { try { store.closeRecordStore(); }  catch (Exception e) {} }
		}
    }

    /**
     * Saves the current high scores to persistent storage.
     * @throws IOException if an I/O error occurs
     * @throws RecordStoreException if a record store error occurs
     */
    public final synchronized void save()
	    	throws IOException, RecordStoreException {
		RecordStore store = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		try {
			os.writeInt(soundSetting);
			os.writeInt(totalGames);
			os.writeInt(count1);
			os.writeInt(count2);
			os.writeInt(count3);
			// Only non-null entries are written, in slot order. load reads them back into slots 0
			// upward.
			for (int i = 0; i < 5; i++) {
				if (names1[i] != null) {
					os.writeUTF(names1[i]);
					os.writeUTF(Integer.toString(scores1[i]));
				}
			}
			for (int i = 0; i < 5; i++) {
				if (names2[i] != null) {
					os.writeUTF(names2[i]);
					os.writeUTF(Integer.toString(scores2[i]));
				}
			}
			for (int i = 0; i < 5; i++) {
				if (names3[i] != null) {
					os.writeUTF(names3[i]);
					os.writeUTF(Integer.toString(scores3[i]));
				}
			}
			byte[] bytes = baos.toByteArray();
			// The store is opened without creating it, so load must already have created the store
			// and record 1.
			store = RecordStore.openRecordStore("tetris", false);
			store.setRecord(1, bytes, 0, bytes.length);
		} finally {
		    try { os.close(); } catch (Exception ex) {}
		    if (store != null) {
		        try { store.closeRecordStore(); } catch (Exception ex) {}
		    }
		}
    }

    /**
     * Any table value other than 1 or 2 selects table 3.
     */
    public final void submitScore( String name, int score, int table)
    {
	if( table==1)
	{
	    insertScore( names1, scores1, name, score, table);
	} else if( table == 2 )
	{
	    insertScore( names2, scores2, name, score, table);
	} else
	{
	    insertScore( names3, scores3, name, score, table);
	}
    }

    private synchronized void insertScore(String[] names, int[] scores, String name, int score, int table)
    {
	int i=0;
	// Counts the leading filled slots and sorts them by descending score, so a full table has its
	// lowest score in slot 4.
	while( names[i] != null && ++i != 5 )
	    ;
	for ( int o=0; o<i-1; o++)
	{
	    for( int k=o+1; k<i; k++)
	    {
		if( scores[k] > scores[o])
		{
		    int t = scores[o];
		    scores[o] = scores[k];
		    scores[k] = t;
		    String s = names[o];
		    names[o] = names[k];
		    names[k] = s;
		}
	    }
	}

	int n = i;
	if (n == 5) {
	    // When the table is full, the lowest entry is replaced only by a strictly higher score. It
	    // is not re-sorted here, and the count stays 5.
	    if (score > scores[4]) {
			names[4] = name;
			scores[4] = score;
	    }
	} else if (n < 5) {
		// When the table is not full, an identical name and score already present is not added
		// again.
		boolean same = false;

	    for (int j = 0; j < 5; j++) {
			if (   ( names[j] != null )
			    && ( names[j].equals( name ) ) 
			    && ( scores[j] == score     ) ) {
				same = true;
				break;
			}
	    }

	    if (!same) {
		names[n] = name;
		scores[n] = score;
		n += 1;
	    }
	}
	// The count is stored per table because save writes it into the header.
	if( table==1)
	    count1 = n;
	else if( table == 2 )
	    count2 = n;
	else
	    count3 = n;
    }

    /**
     * With fewer than five entries any score qualifies. Otherwise the score must be strictly above
     * the one in slot 4.
     */
    public final boolean qualifies(int score, int table)
    {
	if( table==1)
	    return isHighEnough(names1, scores1, score);
	else if( table == 2 )
	    return isHighEnough(names2, scores2, score);
	else
	    return isHighEnough(names3, scores3, score);	
    }

    private static boolean isHighEnough(String[] names, int[] scores, int score)
    {
	int n = 0;
	
	// The scan stops at the first null or after five slots.
	while ((names[n] != null) && (++n != 5))
	    ;

	if ((n == 5) && (score <= scores[n - 1])) {
	    return false;
	}

	return true;
    }


}
