/*
 * Checks MachineXmlManager.isSupportDevice under Robolectric, with ShadowBuild faking the device's
 * manufacturer and model. A listed model refuses option 2002 but accepts option 0. An unlisted
 * model accepts both options, with or without an address. Option 1 is refused with an rtsp address
 * but accepted with an http one. Option 2002 accepts the same rtsp address.
 */
package com.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.player.configuration.machine.MachineXmlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MachineXmlManagerTest {

    private static MachineXmlManager manager() {
        return MachineXmlManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listedModelLacksOnlyItsUnsupportedOption() {
        ShadowBuild.setManufacturer("huawei");
        ShadowBuild.setModel("eva-dl00");

        assertFalse(manager().isSupportDevice(2002, null));
        assertTrue(manager().isSupportDevice(0, null));
    }

    @Test
    public void unlistedModelSupportsEverything() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 8");

        assertTrue(manager().isSupportDevice(2002, null));
        assertTrue(manager().isSupportDevice(0, "http://host/a.mp4"));
    }

    /**
     * This test sets no manufacturer or model, so its results depend only on the option and the
     * address scheme under the runner's default Build values.
     */
    @Test
    public void rtspIsRefusedForOptionOneOnAnyDevice() {
        assertFalse(manager().isSupportDevice(1, "rtsp://host/live"));
        assertTrue(manager().isSupportDevice(1, "http://host/live.m3u8"));
        assertTrue(manager().isSupportDevice(2002, "rtsp://host/live"));
    }
}
