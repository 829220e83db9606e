/*
 * Acts as a record filter. It reads the UTF string at the start of each candidate record,
 * lowercases it, and accepts the record when that string contains the key given to
 * setSearchFilter. The streams from the latest match call are kept in fields so that
 * searchFilterClose can close them afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

class DiarySearchFilter implements RecordFilter
{
	private String recDateID;
	private	ByteArrayInputStream streamByte = null;
	private DataInputStream streamData = null;
	private RmsDiary rmsDiary;

	public DiarySearchFilter(RmsDiary rmsDiary)
	{
		this.rmsDiary = rmsDiary;
	}

	public void setSearchFilter(String recDateID)
	{
		this.recDateID = recDateID;
	}

	public void searchFilterClose()
	{
		try
		{
			if(streamByte != null)
				streamByte.close();
			if(streamData != null)
				streamData.close();
		}
		catch(Exception br) {System.out.println("ERR8");}
	}

	//--boolean matches(...) ---> Determines whether this record passes filtering criteria.------[返回类型 boolean]
	public boolean matches(byte[] candidateData)  //----候选数据
	{
		String candidate = null;
		try
		{
			// Each call replaces both stream fields, so searchFilterClose closes only the pair
			// from the last candidate examined.
			streamByte = new ByteArrayInputStream(candidateData);
			streamData = new DataInputStream(streamByte);
			candidate = streamData.readUTF().toLowerCase();
		}
		catch(Exception e){System.out.println("ERR9"); return false;}

		// The match is by substring, not equality, so a record is accepted if its first string
		// contains the key anywhere. Numeric keys are unaffected by lowercasing.
		if ((candidate != null)  && (candidate.indexOf(recDateID)!= -1))
		{
			return true;
		}
		else return false;
	}
}
