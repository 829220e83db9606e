/*
 * Uploads a diary entry (login, password, e-mail, sender, extra text, message text and an image)
 * to a web address in one HTTP POST on a background thread. The caller fills the fields through
 * the setters, then calls uploadStart, whose thread runs run and handleConnection. Progress and
 * results go back to the midlet through alertHandlingComm with iCameraMIDlet alert codes. Once a
 * response arrives, getStatus tells whether the server answered HTTP 200.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// class responsible for sending data using HTTP POST method
class SendData implements Runnable {
    /**
     * Receives every progress, success and failure alert raised during an upload.
     */
    private iCameraMIDlet midlet;  // referencja do obiektu midleta
    private String Url;            // pole przechowuje strone WWW
    private HttpConnection http = null;
    /**
     * Set only once a response code has been read, so an exception earlier leaves it as it was.
     */
    private boolean uploadStatus;
    private String errMsg;            // pole przechowuje komunikat bledu
    private String strLogin;          // passing login data
    private String strPwd;
    private String strEmail;
    private String strFrom;
    private String strAdditional;
    /**
     * Raw connection stream that the finally block closes; streamDataOut wraps it to write the
     * body.
     */
    OutputStream diaryOutputStream;
    DataOutputStream streamDataOut;
    private String strDiaryText;      // tresc wiadomosci
    private byte[] imDiaryImage;      // obrazek


    // constructor
    public SendData(iCameraMIDlet midlet) {
        this.midlet = midlet;
    }


    public boolean getStatus(){
        return uploadStatus;
    }

    
    public String getErrMsg(){
        return errMsg;
    }

    
    // set text
    public void setStrDiaryText( String strDiaryText ){
        this.strDiaryText = strDiaryText;
    }

    
    // set image in the form of byte table
    public void setImDiaryImage( byte[] imDiaryImage ){
        this.imDiaryImage = imDiaryImage;
    }

    
    // set website
    public void setWebSite( String url ){
        Url = url;
    }
    

    // return website
    public String getWebSite(){
        return Url;
    }   


    // ustawienie loginu u¿ytkownika
    public void setLogin( String strLogin ){
        this.strLogin = strLogin;
    }

    
    // odczyt loginu u¿ytkownika
    public String getLogin(){
        return strLogin;
    }    


    // ustawienie has³a u¿ytkownika
    public void setPassword( String strPwd ){
        this.strPwd = strPwd;
    }

    
    // odczyt has³a u¿ytkownika
    public String getPassword(){
        return strPwd;
    }

    
    // ustawienie e-mail u¿ytkownika
    public void setEmail( String strEmail ){
        this.strEmail = strEmail;
    }

    
    // odczyt e-mail u¿ytkownika
    public String getEmail(){
        return strEmail;
    }


    // ustawienie pola "from"
    public void setFrom( String strFrom ){
        this.strFrom = strFrom;
    }

    
    // odczyt pola "from"
    public String getFrom(){
        return strFrom;
    }

    
    // ustawienie dodatkowego tekstu
    public void setAdditional( String strAdditional ){
        this.strAdditional = strAdditional;
    }
    
    
    // odczyt dodatkowego tekstu
    public String getAdditional(){
        return strAdditional;
    }
    

    // watek
    public void run() {
        try {
            // Any exception, including a NullPointerException from an unset field, is reported as
            // AL_UPLOAD_ERROR with the exception's message.
            handleConnection();
        }
        catch(Exception e) {
            midlet.alertHandlingComm( iCameraMIDlet.AL_UPLOAD_ERROR, e.getMessage() );
        }

    }


    // handling connection
    public void handleConnection() throws IOException {
        try {
            Url =  "http://" + Url;         // adding http prefix
            
            http = (HttpConnection)Connector.open(Url);

            midlet.alertHandlingComm( iCameraMIDlet.AL_CONN_OPEN_WAIT, "Waiting for opening connection to the web...");
            
            // Method and headers are set before any body bytes are written.
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty( "Content-Type", "application/octet-stream" );
            http.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
            
            
            diaryOutputStream = http.openOutputStream();
            // The body is six writeUTF strings, each a two-byte big-endian length and then
            // modified UTF-8 (for example "abc" gives 00 03 61 62 63), followed by the image
            // bytes; the server must read them in this order.
            streamDataOut = new DataOutputStream( diaryOutputStream );

            // send data
            streamDataOut.writeUTF( strLogin );
            streamDataOut.writeUTF( strPwd );
            streamDataOut.writeUTF( strEmail );
            streamDataOut.writeUTF( strFrom );
            streamDataOut.writeUTF( strAdditional );
            streamDataOut.writeUTF( strDiaryText );
            // The image has no length prefix, so the server takes everything after the last string
            // as the image.
            streamDataOut.write(imDiaryImage, 0, imDiaryImage.length );

            // Pushes any buffered bytes out before the response is requested.
            streamDataOut.flush();
            
            midlet.alertHandlingComm( iCameraMIDlet.AL_CONN_SEND_WAIT, "Data has been sent, waiting for confirmation from the server...");
            
            // Requesting the status code sends the request if needed and waits for the reply; only
            // 200 counts as success, so a redirect counts as a failure.
            if ( http.getResponseCode() == HttpConnection.HTTP_OK ) {
                // return status = OK
                uploadStatus = true;
                midlet.alertHandlingComm( iCameraMIDlet.AL_CONN_SEND_OK, http.getResponseMessage());
            }
            else {
                // return status = NOT_OK (error)
                uploadStatus = false;
                midlet.alertHandlingComm( iCameraMIDlet.AL_CONN_SEND_NOT_OK, http.getResponseMessage());
            }
        }
        finally {
            // The null checks cover a failure in Connector.open before either object was assigned;
            // the stream is closed before the connection.
            if ( diaryOutputStream != null ) {
                diaryOutputStream.close();
            }
            if ( http != null ){
                http.close();
            }
        }
    }


    // uruchomienie watku
    public void uploadStart(){
        // Each call starts a new thread running run, so this returns at once and results arrive
        // only as midlet alerts.
        Thread uploadThread = new Thread( this );
        try {
            uploadThread.start();
        }
        catch (Exception e){
        }
    }
}
