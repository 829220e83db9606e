import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts a fresh iCameraMIDlet, with empty record stores, before each test. */
public abstract class PhoneTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    protected Phone phone;
    protected final Calendar today = Calendar.getInstance();

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }
}
