/*
 * Checks that ComponentFactory.create returns a ModernComponent when run under Robolectric.
 */
package ui.factory;

import static org.junit.Assert.assertTrue;

import modern.ModernComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentFactoryTest {

    @Test
    public void createGivesModernComponent() {
        assertTrue(ComponentFactory.create() instanceof ModernComponent);
    }
}
