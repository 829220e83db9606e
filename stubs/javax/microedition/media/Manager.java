/*
 * Camera stand-in: takes the place of MicroEmulator's Manager (nothing else in MicroEmulator calls
 * it), whose createPlayer(String) returns null. Only the member that VideoCanvas calls.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    /** The camera for "capture://video"; any other locator is refused. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://video".equals(locator)) {
            return new CameraPlayer();
        }
        throw new MediaException("No player for " + locator);
    }
}
