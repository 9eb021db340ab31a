/*
 * Checks that AppController's mode is the highest state set for any service, starting from 1. A
 * keep-alive timer exists from mode 2 upwards and is dropped at mode 1. reset clears every state,
 * while restart keeps the states already recorded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

public class AppControllerTest extends MidletTest {

    @Test
    public void theHighestStateDecidesTheKeepAliveMode() throws Exception {
        startGate();
        startMidlet();
        Storage storage = awaitScreen(Storage.class);
        AppController controller = AppController.getInstance();
        // With no service states set, the mode starts at 1.
        assertEquals(1, field(controller, "mode"));

        controller.setState('Y', 2);
        assertEquals(2, field(controller, "mode"));
        Object pollTimer = field(controller, "keepAliveTimer");
        assertNotNull(pollTimer);
        controller.setState('M', 2);
        assertSame("the same mode keeps its timer", pollTimer, field(controller, "keepAliveTimer"));
        // State 3 from MSN raises the mode above Yahoo's 2.
        controller.setState('M', 3);
        assertEquals(3, field(controller, "mode"));

        storage.changeStatus('M', (byte) 1);
        controller.setState('M', 1);
        // MSN drops to 1, but Yahoo still holds 2, so the mode falls to 2 rather than 1.
        assertEquals(2, field(controller, "mode"));
        Field icons = ItemList.class.getDeclaredField("icons");
        icons.setAccessible(true);
        assertNotNull(ImageCache.getStatusImage('M', (byte) 6));
        // Row 5 is MSN in TYPES order. After setState 1 it shows the status-6 image, even though
        // changeStatus had drawn status 1.
        assertSame("MSN shows offline", ImageCache.getStatusImage('M', (byte) 6), ((Object[]) icons.get(storage))[5]);

        controller.setState('Y', 1);
        assertEquals(1, field(controller, "mode"));
        // With every service at 1, the mode is 1 and the timer is gone.
        assertNull(field(controller, "keepAliveTimer"));

        controller.setState('Y', 3);
        controller.reset();
        assertEquals(1, field(controller, "mode"));
        assertNull(field(controller, "keepAliveTimer"));
        assertEquals(0, ((Map) field(controller, "states")).size());

        controller.setState('Y', 2);
        controller.setState('M', 2);
        controller.restart(); // as saving the settings does
        controller.setState('M', 1);
        // After restart, Yahoo's recorded 2 still decides the mode once MSN goes to 1.
        assertEquals("Yahoo still needs the keep-alive", 2, field(controller, "mode"));
        assertNotNull(field(controller, "keepAliveTimer"));
    }
}
