/*
 * Stores the diary in three record stores: settings, holding one record of six UTF strings; text,
 * holding records of a key followed by the entry text; and images, holding records of a key
 * followed by raw PNG bytes. Each operation opens its store by name before use and closes it on
 * its normal path. Entries are found by priming DiarySearchFilter with the key and enumerating the
 * store; the first match is rewritten, read or deleted, and writes add a record when none matches.
 * Failures are not thrown: the message goes into RMSAlertException and the rmsAlert flag, and read
 * misses set errReadIm or errReadTxt. Writes take their key from the recID field set through
 * setRecID, while reads and deletes take it as an argument.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class RmsDiary
{
    private iCameraMIDlet midlet;
    
    /**
     * These are null until the first open and are fetched again by name at the start of every
     * operation.
     */
    private RecordStore rsImageTable = null; private RecordStore rsTextTable = null; private RecordStore rsSettingTable = null;
    private DiarySearchFilter diarySearchFilter; private byte[] saveImage; private byte[] pngImage;
    private String saveText; private String readStrText; 
    private String prefName; private String prefWebSite; private String prefPassword; private String prefEmail; private String prefFrom; private String prefAdd;
    /**
     * A single space, returned by the getters for any preference not yet set or read.
     */
    private String prefEmpty = new String(" ");
    
    /**
     * errReadIm and errReadTxt describe only the last displayImage and displayStrText calls.
     * Within this class rmsAlert is only ever set to true, so clearing it is left to callers
     * through setBoolRMSAlert.
     */
    private String recID; private boolean errReadIm; private boolean errReadTxt; private String RMSAlertException; private boolean rmsAlert;
    
    public RmsDiary(iCameraMIDlet midlet)
    {
        this.midlet = midlet; diarySearchFilter = new DiarySearchFilter(this);
    }
    
    public void setRMSAlert(String RMSAlertException)
    {
        this.RMSAlertException = RMSAlertException;
    }
    
    public String getRMSAlert()
    {
        // The fixed database-full text is prefixed whatever exception was caught, with that
        // exception's message appended.
        return "Database is full, delete some records to create space. Additional error is: " + RMSAlertException;
    }
    
    public void setBoolRMSAlert(boolean rmsAlert)
    {
        this.rmsAlert = rmsAlert;
    }
    
    public boolean getBoolRMSAlert()
    {
        return rmsAlert;
    }
        
    public void setSaveImage(byte[] saveImage)
    {
    this.saveImage = saveImage;
    }
    
    public void setSaveText(String saveText)
    {
    this.saveText = saveText;
    }
    
    public void setRecID(String recID)
    {
    this.recID = recID;
    }
    
    public void openImageTable(String filename)
    {
        try {
        // Passing true creates the store empty on first use, so a missing store is created rather
        // than reported.
        rsImageTable = RecordStore.openRecordStore(filename, true);
        }catch(Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);
        }
    }

    public void openTextTable(String filename)
    {
        try {
        rsTextTable = RecordStore.openRecordStore(filename, true);
        }catch(Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);
        }
    }
    
    public void openSettingTable(String filename)
    {
        try {
        rsSettingTable = RecordStore.openRecordStore(filename, true);
        }catch(Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);
        }
    }

    public void closeImageTable()
    {
        try {
        rsImageTable.closeRecordStore();
        }catch(Exception exception) {
// Unlike the other close methods, a failure here goes to the midlet at once with RMS_DBERR instead
// of through the alert flag.
setRMSAlert(exception.getMessage());
midlet.alertHandlingRMS(midlet.RMS_DBERR);
        }
    }
    
    public void closeTextTable()
    {
        try {
        rsTextTable.closeRecordStore();
        }catch(Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);
        }
    }
    
    public void closeSettingTable()
    {
        try {
        rsSettingTable.closeRecordStore();
        }catch(Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);        }
    }
    
    public boolean errReadImage()
    {
    return errReadIm;
    }
    
    public boolean errReadText()
    {
    return errReadTxt;
    }
    
    public void setPrefName(String prefName)
    {
    this.prefName = prefName;
    }
        
    public String getPrefName()
    {
        // A null preference reads back as a single space, but writePref still writes the raw
        // field.
        if (prefName == null)
        return prefEmpty;
        else
        return prefName;
    }
    
    public void setPrefWebSite(String prefWebSite)
    {
        this.prefWebSite = prefWebSite;
    }
    
    public String getPrefWebSite()
    {
        if (prefWebSite == null)
        return prefEmpty;
        else
        return prefWebSite;
    }
    
    
    public void setPrefWebPassword(String prefPassword)
    {
        this.prefPassword = prefPassword;
    }
    
    public String getPrefWebPassword()
    {
        if (prefPassword == null)
        return prefEmpty;
        else
        return prefPassword;
    }
    
    public void setPrefEmail(String prefEmail)
    {
        this.prefEmail = prefEmail;
    }
    
    public String getPrefEmail()
    {
        if (prefEmail == null)
        return prefEmpty;
        else
        return prefEmail;
    }
    
    public void setPrefFrom(String prefFrom)
    {
        this.prefFrom = prefFrom;
    }
    
    public String getPrefFrom()
    {
        if (prefFrom == null)
        return prefEmpty;
        else
        return prefFrom;
    }
    
    public void setPrefAdd(String prefAdd)
    {
        this.prefAdd = prefAdd;
    }
    
    public String getPrefAdd()
    {
        if (prefAdd == null)
        return prefEmpty;
        else
        return prefAdd;
    }
        
    public void writePref()
    {
        byte[] recordData;
        
        try {
        //record number is 1
        openSettingTable("db_Setting17");
        ByteArrayOutputStream writeByteOutput = new ByteArrayOutputStream();
        DataOutputStream saveDataStream = new DataOutputStream(writeByteOutput);
        
        // The raw fields are written, not the getters' fallback, so all six must be set: a null
        // makes writeUTF throw NullPointerException, which lands in the catch and raises the
        // alert. displayPref reads them back in this same order.
        saveDataStream.writeUTF(prefName); saveDataStream.writeUTF(prefWebSite); 
        saveDataStream.writeUTF(prefPassword); saveDataStream.writeUTF(prefEmail);
        saveDataStream.writeUTF(prefFrom); saveDataStream.writeUTF(prefAdd); saveDataStream.flush();
        recordData = writeByteOutput.toByteArray();
        // The first record added to a store gets ID 1, so once any record exists this overwrites
        // record 1.
        if (rsSettingTable.getNumRecords() > 0) //overwrite the existing record
        {
            rsSettingTable.setRecord(1,recordData, 0, recordData.length);
        }
        else
        {
            rsSettingTable.addRecord(recordData, 0, recordData.length); 
        }
        closeSettingTable();
        } catch (Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true); closeSettingTable();
        }
    }
    
    public void displayPref()
    {
    byte[] tempData; int recordSize;
        try {
        //record number is 1
        readStrText = null; openSettingTable("db_Setting17");
        // The 100 spare bytes sit past the record's end; getRecord fills from offset 0 and the
        // reads stop after the sixth string.
        recordSize = rsSettingTable.getRecordSize(1); tempData = new byte[recordSize+100]; 
        // ByteArrayInputStream reads tempData itself rather than a copy, so the getRecord below
        // still reaches these streams.
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(tempData);
        DataInputStream dataInputStream = new DataInputStream(byteInputStream);
        rsSettingTable.getRecord(1, tempData, 0);
        
        prefName = dataInputStream.readUTF(); prefWebSite = dataInputStream.readUTF(); prefPassword = dataInputStream.readUTF(); prefEmail = dataInputStream.readUTF();
        prefFrom =dataInputStream.readUTF(); prefAdd = dataInputStream.readUTF();
        byteInputStream.close(); dataInputStream.close(); closeSettingTable();
        } catch (Exception exception) {
        // A missing record 1 or any read failure only closes the store: no alert is raised and
        // preferences not yet read keep their previous values.
        closeSettingTable();
        }
    }
    
    public void writeText(String saveText)
    {
        byte[] recordData; RecordEnumeration recEn;
        
        try {
        openTextTable("db_Text17");
        ByteArrayOutputStream writeByteOutput = new ByteArrayOutputStream();
        DataOutputStream saveDataStream = new DataOutputStream(writeByteOutput);
        
        // A text record is the key then the text, each as UTF with a 2-byte length, so the encoded
        // text may be at most 65535 bytes or writeUTF throws.
        saveDataStream.writeUTF(recID); saveDataStream.writeUTF(saveText); saveDataStream.flush();
        recordData = writeByteOutput.toByteArray();
        if (rsTextTable.getNumRecords() > 0) //only search if recordstore has values
        {
            // The filter is primed with recID before enumerating, so the enumeration holds only
            // records it accepts for that key; a null comparator sets no order, and the first one
            // returned is rewritten.
            diarySearchFilter.setSearchFilter(recID);
            recEn = rsTextTable.enumerateRecords(diarySearchFilter, null, false);
            if(recEn.numRecords() > 0)
            {
                rsTextTable.setRecord(recEn.nextRecordId(),recordData, 0, recordData.length);
            }
            else
            {
                // No accepted record means a new entry, added as a fresh record.
                rsTextTable.addRecord(recordData, 0, recordData.length);
            }
            recEn.destroy();
        }
        else
        {
            rsTextTable.addRecord(recordData, 0, recordData.length);
        }
        diarySearchFilter.searchFilterClose();
        closeTextTable();
        } catch (Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);
        }
    }
    
    public String displayStrText(String recID)
    {
        byte[] recordData; int recordSize; int recordID; RecordEnumeration recEn;
                
        try {
        // Reset so that a miss or a failure returns null rather than the previous entry's text.
        readStrText = null;
        openTextTable("db_Text17");
        if (rsTextTable.getNumRecords() > 0) //only search if recordstore has values
        {
            diarySearchFilter.setSearchFilter(recID);
            recEn = rsTextTable.enumerateRecords(diarySearchFilter, null, false);
            if(recEn.numRecords() > 0)
            {
                recordID = recEn.nextRecordId();
                recordSize = rsTextTable.getRecordSize(recordID);
                // The buffer has 300 spare bytes, and the stream wraps it by reference, so the
                // getRecord below fills what the readers then see.
                recordData = new byte[recordSize + 300];
                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(recordData);
                DataInputStream dataInputStream = new DataInputStream(byteInputStream);
                rsTextTable.getRecord(recordID, recordData, 0);
                // The first readUTF skips the stored key; the second is the entry text.
                dataInputStream.readUTF(); readStrText = dataInputStream.readUTF();
                byteInputStream.close(); dataInputStream.close(); errReadTxt = false;
            }
            else
            {
                errReadTxt = true;
            }
            recEn.destroy(); diarySearchFilter.searchFilterClose();
        }
        else
        {
            errReadTxt = true;
        }
        closeTextTable();
        } catch (Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true); errReadTxt = true; closeTextTable();
        }
    return readStrText;
    }
    
    public boolean deleteStrText(String recID)
    {
        RecordEnumeration recEn;
        // The result is inverted: it becomes false only after a matching record is deleted, and
        // stays true for an empty store, no match or a failure before the delete.
        boolean textNotDeleted = true;
        try {
        openTextTable("db_Text17");
        if (rsTextTable.getNumRecords() > 0) //only search if recordstore has values
        {
            diarySearchFilter.setSearchFilter(recID);
            recEn = rsTextTable.enumerateRecords(diarySearchFilter, null, false);
            if(recEn.numRecords() > 0)
            {  
                rsTextTable.deleteRecord(recEn.nextRecordId()); textNotDeleted = false;
            }
            else
            {
                textNotDeleted = true;
            }
            recEn.destroy(); diarySearchFilter.searchFilterClose();
        }
        else
        {
            textNotDeleted = true;
        }
        closeTextTable();
        } catch (Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);
        }
    return textNotDeleted;
    }
    
    public boolean deleteImage(String recID)
    {
        RecordEnumeration recEn;
        // Same inverted result as deleteStrText: false only once a matching image record is
        // deleted.
        boolean imageNotDeleted = true;
        try {
        openImageTable("db_Image17");
        if (rsImageTable.getNumRecords() > 0) //only search if recordstore has values
        {
            diarySearchFilter.setSearchFilter(recID);
            recEn = rsImageTable.enumerateRecords(diarySearchFilter, null, false);
            if(recEn.numRecords() > 0)
            {
                rsImageTable.deleteRecord(recEn.nextRecordId()); imageNotDeleted = false;
            }
            else
            {
                imageNotDeleted = true;
            }
            recEn.destroy(); diarySearchFilter.searchFilterClose();
        }
        else
        {
                imageNotDeleted = true;
        }
        closeImageTable();
        } catch (Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);
        }
    return imageNotDeleted;
    }
    
    public void writeImage(byte[] saveImage)
    {
        byte[] recordData; RecordEnumeration recEn;
        try {
        openImageTable("db_Image17");
        ByteArrayOutputStream writeByteOutput = new ByteArrayOutputStream();
        DataOutputStream saveDataStream = new DataOutputStream(writeByteOutput);
        
        // The image is written raw after the key with no length of its own, so its size comes from
        // the record size: an 8-digit key costs 10 bytes, so a 5000-byte PNG makes a 5010-byte
        // record.
        saveDataStream.writeUTF(recID); saveDataStream.write(saveImage,0,saveImage.length); saveDataStream.flush();

        recordData = writeByteOutput.toByteArray();
        if (rsImageTable.getNumRecords()  > 0)
        {
            diarySearchFilter.setSearchFilter(recID);
            recEn = rsImageTable.enumerateRecords(diarySearchFilter, null, false);
            if(recEn.numRecords() > 0)
            {
                rsImageTable.setRecord(recEn.nextRecordId(),recordData, 0, recordData.length);
            }
            else 
            {
                rsImageTable.addRecord(recordData, 0, recordData.length);
            }
            recEn.destroy();
        }
        else
        {
            rsImageTable.addRecord(recordData, 0, recordData.length);
        }
        closeImageTable(); diarySearchFilter.searchFilterClose();
        } catch (Exception exception) {
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true);
        }
    }
    
    public byte[] displayImage(String recID)
    {
        byte[] recordData; int recordSize; int recordID; RecordEnumeration recEn; String strKey;
        try {
        openImageTable("db_Image17"); //handles images
        if(rsImageTable.getNumRecords() > 0)
        {
            diarySearchFilter.setSearchFilter(recID);
            recEn = rsImageTable.enumerateRecords(diarySearchFilter, null, false);
            if(recEn.numRecords() > 0)
            {
                recordID = recEn.nextRecordId();
                recordSize = rsImageTable.getRecordSize(recordID);
                // 300 spare bytes past the record; ByteArrayInputStream reads this array itself,
                // so the getRecord below fills what loadDataStream reads.
                recordData = new byte[recordSize + 300];
                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(recordData);
                DataInputStream loadDataStream = new DataInputStream(byteInputStream);
                rsImageTable.getRecord(recordID, recordData, 0);
                // Reading the key moves the stream to the first photo byte and gives the key
                // length needed below.
                strKey = loadDataStream.readUTF();
                // pngImage holds the record less its key (2 bytes of length plus the key's
                // ASCII digits), so exactly the stored photo.
                pngImage = new byte[recordSize - 2 - strKey.length()];
                // The backing array holds the whole photo past the key plus the spare bytes, so
                // one read fills pngImage.
                loadDataStream.read(pngImage);
                byteInputStream.close(); loadDataStream.close(); errReadIm = false;
            }
            else
            {
                errReadIm = true;
            } 
            recEn.destroy(); diarySearchFilter.searchFilterClose();
        }
        else
        {
        // An empty store counts as a miss, like an unmatched key.
        errReadIm = true;
        }
        closeImageTable();
        } catch (Exception exception) {
        // Any exception also counts as a failed read, alongside the alert.
        setRMSAlert(exception.getMessage()); setBoolRMSAlert(true); errReadIm = true;
        }
        // pngImage is a field. On a miss or a failed read the previously loaded image is returned,
        // so check errReadImage().
        return pngImage;
    }
    
}
