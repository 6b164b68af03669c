/*
 * Keeps up to ten keyword and value pairs in parallel arrays and stores them as one record. save
 * writes count, then each pair as UTF strings with null written as empty, under a fixed record
 * name; load reads the same layout back from the named record. load returns null when the record
 * is missing or reading fails, so a stored count above ten also gives null.
 */
package unnamed;

import com.pellanex.xbrowser.Utils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class KeywordProfile {

	public int count = 0;
	public String keywords[] = new String[10];
	public String values[] = new String[10];

	public void save() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			
			dos.writeInt(count);
			for (int i = 0; i < count; i++) {
				dos.writeUTF(keywords[i] == null? "" : keywords[i]);
				dos.writeUTF(values[i] == null? "" : values[i]);
			}
			Utils.writeRecord("keyword.profile", bos.toByteArray(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static KeywordProfile load(String urlString) {
		try {
			byte[] record = Utils.readRecord(urlString, false);
			if (null == record) return null;
			
			KeywordProfile profile = new KeywordProfile();
			ByteArrayInputStream bis = new ByteArrayInputStream(record);
			DataInputStream dis = new DataInputStream(bis);
			profile.count = dis.readInt();
			for (int i = 0; i < profile.count; i++) {
				profile.keywords[i] = dis.readUTF();
				profile.values[i] = dis.readUTF();
			}		
			System.gc();
			return profile;
         } catch (Exception ex) {
            return null;
         }
	}

}
