/*
 * Shows the live camera preview centred on a full-screen canvas and turns the Capture command or
 * the fire key into a JPEG snapshot handed to the midlet. The constructor creates and realizes a
 * capture player and embeds its video in this canvas. If any step fails, it releases the player
 * and stores two error lines, which paint draws over a black background. The synchronized start
 * and stop methods, guarded by active, show or hide the video and run or halt the player, so a
 * repeated call does nothing. Back hands control to the midlet through setVisible.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

class VideoCanvas extends Canvas implements CommandListener {
    
    private iCameraMIDlet midlet;
    
    private Command backCommand;
    /**
     * Stays null when there is no video control, so commandAction never matches it in that case.
     */
    private Command photoCommand = null;

    private Player player  = null;
    private VideoControl videoControl = null;

    /**
     * A non-null errMessage1 makes paint draw the error; errMessage2 is an optional second line.
     */
    private String errMessage1 = null;
    private String errMessage2 = null;

    /**
     * True between a start and the next stop, so neither one acts twice in a row.
     */
    private boolean active = false;    
    
    public VideoCanvas( iCameraMIDlet midlet ) {
        this.midlet = midlet;

        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);

        try {
            player = Manager.createPlayer("capture://video");   // get video
            // Realizing the player comes before getControl, because JSR-135 players expose their
            // controls only once realized.
            player.realize();

            videoControl = (VideoControl)player.getControl("VideoControl");

            if ( videoControl != null ) {
                // Direct video draws the camera image onto this canvas on top of what paint draws.
                videoControl.initDisplayMode( VideoControl.USE_DIRECT_VIDEO, this );
                
                // center of screen
                int thisWidth = getWidth();
                int thisHeight = getHeight();
                int vcWidth = videoControl.getDisplayWidth();
                int vcHeight = videoControl.getDisplayHeight();
                // For example, a 240x320 canvas and 160x120 video give xDest 40 and yDest 100; a
                // video larger than the screen gives negative offsets.
                int xDest = (thisWidth - vcWidth)/2;
                int yDest = (thisHeight - vcHeight)/2;

                videoControl.setDisplayLocation( xDest, yDest );

                // Capture is offered only when a video control exists.
                photoCommand = new Command("Capture", Command.SCREEN, 1);
                addCommand( photoCommand );

            } 
            else{
                doNotUsePlayer();
                errMessage1 = "Video is not supported";
                errMessage2 = "Unable to get Video Control"; 
            }
            
        } 
        catch (IOException ioe) {
            doNotUsePlayer();
            errMessage1 = "I/O Error";
            errMessage2 = ioe.getMessage();
        } 
        catch (MediaException me) {
            doNotUsePlayer();
            errMessage1 = "Media Error";
            errMessage2 = me.getMessage();
        }
        catch (SecurityException se) {
            // Thrown when the camera is denied to the application.
            doNotUsePlayer();
            
            errMessage1 = "Security Error";
            errMessage2 = se.getMessage();
        }
    }


    /**
     * Afterwards player and videoControl are both null, so checking player alone in start, stop
     * and takePhoto also guarantees a usable videoControl.
     */
    private void doNotUsePlayer() {
        if ( player != null ) {
            player.close();
            player = null;
        }
        videoControl = null;
    }

    
    public void paint( Graphics g ) {
        g.setColor( 0,0,0 );
        g.fillRect( 0,0, getWidth(), getHeight() );

        if ( errMessage1 != null ) {
            g.setColor( 255,255,255 );
            g.drawString( errMessage1, 1, 1, Graphics.LEFT | Graphics.TOP );
            if ( errMessage2 != null ) {
                // Placed one font height below the first line.
                g.drawString( errMessage2, 1, 1 + g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP );
            }
        }
    }


    synchronized void start() {
        if ( player != null && !active ) {
            try {
                player.start();
                // The player is started before the video is shown; stop makes the video invisible
                // before stopping the player.
                videoControl.setVisible( true );
            } 
            catch (MediaException me) {
                errMessage1 = "Media Error";
                errMessage2 = me.getMessage();
            }
            catch (SecurityException se) {
                errMessage1 = "Security Error";
                errMessage2 = se.getMessage();
            }   
            active = true;
        }
    }


    synchronized void stop() {
        if ( player != null && active ) {
            try {
                videoControl.setVisible( false );  
                player.stop();
            }
            catch ( MediaException e ) {
                errMessage1 = "Media Error";
                errMessage2 = e.getMessage();
            }
            active = false;
        }
    }

    
    public void commandAction( Command c, Displayable s ) {
        
        if ( c == backCommand ) {
            midlet.setVisible();
        }
        else if ( c == photoCommand ) {
            takePhoto();
            // Runs after every capture attempt, including one whose snapshot failed.
            midlet.setSaveImWarning( false );    
        }
    }

    
    public void keyPressed( int keyCode ) {
        
        // StillImage
        if( getGameAction( keyCode ) == Canvas.FIRE ){
            // The FIRE game action does the same as the Capture command.
            takePhoto();
            midlet.setSaveImWarning( false );
        }
    }
    
    
    private void takePhoto() {
        if ( player != null ) {
            try {
                // Encodes the current frame as JPEG bytes; a failure is only recorded in the error
                // fields.
                byte[] raw = videoControl.getSnapshot( "encoding=jpeg" );
                midlet.displayImageUsingByte( raw );
            }
            catch (MediaException me) {
                errMessage1 = "Media Error";
                errMessage2 = me.getMessage();
            }
        }
    }
}
