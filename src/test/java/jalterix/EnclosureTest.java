/*
 * Exercises the enclosure support of Device against the standIn controller: listing enclosure
 * units and their devices, reading and writing device settings, the polling thread's handling of a
 * unit that disappears, and how initAllDisks builds the enclosure layout and JBOD objects from
 * those units. Every test starts from loaded() and closes the device in a finally block. The find
 * helper walks device.SAFTEDevices, whose keys are units and whose values are lists of their
 * devices, so a descriptor can be looked up without knowing which unit holds it.
 */
package jalterix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jalterix.SAFTE.Battery;
import jalterix.SAFTE.Fan;
import jalterix.SAFTE.SAFTECode;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.SAFTE.TemperatureSensor;
import jalterix.SAFTE.VoltageSensor;
import jalterix.data.DataManager;

import org.junit.Test;

import tool.Tool;

/** Enclosure units and devices of the sample controller (stubs/sample/enclosure.txt) and their polling. */
public class EnclosureTest extends StandInCase {

    /**
     * Connects, takes the lock, then reads the channels and after them the enclosure units, so
     * each test gets a device whose SAFTEDevices map is already filled; a test that must change
     * the standIn data first, as controllerWithoutEnclosureServices does, loads that change before
     * calling this.
     */
    private Device loaded() throws Exception {
        Device device = connect();
        device.lock("ctlpw", 0);
        device.initAllChannels();
        device.initAllSAFTEDevices();
        return device;
    }

    /**
     * Checks each unit before its own device list and returns the first object whose descriptor
     * matches, or null when none does; callers cast the result to the type they expect, so a wrong
     * descriptor surfaces as a ClassCastException or NullPointerException rather than as a failed
     * assertion.
     */
    private static Object find(Device device, int descriptor) {
        for (Iterator i = device.SAFTEDevices.keySet().iterator(); i.hasNext();) {
            SAFTEUnit unit = (SAFTEUnit) i.next();
            if (unit.descriptor == descriptor)
                return unit;
            for (Iterator j = ((List) device.SAFTEDevices.get(unit)).iterator(); j.hasNext();) {
                SAFTEDevice dev = (SAFTEDevice) j.next();
                if (dev.descriptor == descriptor)
                    return dev;
            }
        }
        return null;
    }

    @Test
    public void unitsAndDevicesAreListed() throws Exception {
        Device device = loaded();
        try {
            // Bit 0 of target 0's capabilities is set here; controllerWithoutEnclosureServices
            // loads capabilities=0 and then finds no units at all.
            assertEquals(1, device.getTargetCapabilities(0) & 1);
            assertArrayEquals(new int[] {0x1000, 0x0371, 0x0270}, device.getLogicalUnitDescriptor());
            assertEquals(9, device.getDeviceDescriptor(0x1000).length);
            // One map entry for each of the three logical unit descriptors listed above.
            assertEquals(3, device.SAFTEDevices.size());
            SAFTEUnit jbod = (SAFTEUnit) find(device, 0x0371);
            assertEquals("JB-S16", jbod.logicalUnitIDString);
            assertEquals(3, jbod.channelNum);
            assertEquals(1, jbod.enclosureID);
            assertEquals(1, jbod.SESIndex);
            assertEquals(0, ((SAFTEUnit) find(device, 0x0270)).SESIndex);

            Fan fan = (Fan) device.getSAFTEDevice(SAFTECode.CONTROLLER_PERIPHERAL_DEVICE, SAFTECode.FAN, 0);
            assertEquals("Cooling fan 0", fan.toString());
            assertEquals(5320f, fan.getRPM(), 0);
            assertTrue(device.getSAFTEDevice(2, SAFTECode.FAN, 1).isFail());
            TemperatureSensor temp = (TemperatureSensor) device.getSAFTEDevice(2, SAFTECode.TEMPERATURE_SENSOR, 0);
            assertEquals(50.1f, temp.getTemp(), 0.01);
            assertEquals(70f, temp.getCurHighTemperatureThreshold(), 0.01);
            assertEquals(12f, ((VoltageSensor) device.getSAFTEDevice(2, SAFTECode.VOLTAGE_SENSOR, 0)).getVoltage(), 0.01);
            assertEquals("Door is shut", device.getSAFTEDevice(2, SAFTECode.DOOR, 0).getStatusString());
            // Slots, like the LED in the next test, are looked up by their full device descriptor
            // rather than by unit, type and index.
            Slot slot = (Slot) find(device, 0x02700004);
            assertEquals(3, slot.channelNum);
            assertEquals("Device is a global spare", slot.getInsertedDeviceStatusString());

            Battery bbu = (Battery) device.getSAFTEDevice(2, SAFTECode.BB_BATTERY, 0);
            assertEquals("BBU charging ON (battery fully charged)", bbu.getStatusString());
            assertTrue(device.supportFruId);
            assertEquals("Panasonic", bbu.safteFruId.getCellSource());
            assertEquals("BBU-9260-01", bbu.safteFruId.getPartNumberString());
            assertEquals("2026-03-15", bbu.safteFruId.getCellMfgDate());
            assertEquals("0XEFCDAB8967452301", bbu.safteFruId.getSNString());
            assertTrue(device.getSAFTEDevice(2, SAFTECode.POWER_SUPPLY, 0).getFruIdString().startsWith("PSU-530W-A01"));

            // Editing a clone keeps bbu.FruId unchanged until the read-back below, so the CellQty
            // assertion shows that the value made the round trip through the controller.
            byte[] fru = (byte[]) bbu.FruId.clone();
            fru[28] = 6; // CellQty
            device.setDeviceConfigurationFruId(bbu.descriptor, fru);
            device.getDeviceConfigurationFruId_OEM(bbu, 0);
            assertEquals("6", bbu.safteFruId.getCellQty());
            // After the OEM read, the plain FRU read with 0x22 still yields the same cell source.
            device.getDeviceConfigurationFruId(bbu, 0x22);
            assertEquals("Panasonic", bbu.safteFruId.getCellSource());

            // One 512-byte buffer serves both raw reads; the unit and the device built from it are
            // new objects, separate from those held in device.SAFTEDevices.
            byte[] cfg = new byte[512];
            device.getLogicalUnitConfiguration(0x0270, cfg);
            assertEquals("A16F-G", new SAFTEUnit(device, cfg, 0x0270).logicalUnitIDString);
            // The device is built with jbod as its unit, yet the Slot type comes from the raw
            // configuration bytes.
            device.getDeviceConfiguration(0x02700001, cfg);
            assertTrue(new SAFTEDevice(device, cfg, 0x02700001, jbod).getDevice() instanceof Slot);

            // Counts are checked only after the second call, with true, which must leave 14
            // devices under jbod and unit 0x1000 together; the lookups use unit objects taken from
            // device.SAFTEDevices as keys into this new map.
            ConcurrentHashMap units = new ConcurrentHashMap();
            device.initAllSAFTEDevices(units);
            assertEquals(3, units.size());
            device.initAllSAFTEDevices(units, true);
            assertEquals(14, ((List) units.get(jbod)).size() + ((List) units.get(find(device, 0x1000))).size());
        } finally {
            device.close();
        }
    }

    @Test
    public void statusAndSettings() throws Exception {
        Device device = loaded();
        try {
            // Bytes 12 to 15 of the update sequence buffer hold a counter that the two
            // configuration writes below must raise by 2 in total.
            byte[] seq = new byte[16];
            device.getGeneralUpdateSeqNum(seq);
            int before = Tool.getInt(seq, 12, 4);
            SAFTEDevice led = (SAFTEDevice) find(device, 0x02700005);
            // The LED starts with status 0x40 and must read 0 once the mode write is followed by
            // getDeviceStatus.
            assertEquals(0x40, led.status);
            device.setDeviceConfigurationModeValue(1, led.descriptor, 1, 64, 0); // service LED on
            device.getDeviceStatus(led);
            assertEquals(0, led.status);

            TemperatureSensor temp = (TemperatureSensor) find(device, 0x10000005);
            // refreshAllSAFTEDevices re-reads the devices in place, so the temp object fetched
            // earlier shows the new threshold without another lookup.
            device.setDeviceConfiguration(1, temp.descriptor, 10, 3330); // current high threshold
            device.refreshAllSAFTEDevices();
            assertEquals(60f, temp.getCurHighTemperatureThreshold(), 0.01);
            device.getGeneralUpdateSeqNum(seq);
            assertEquals(before + 2, Tool.getInt(seq, 12, 4));
        } finally {
            device.close();
        }
    }

    /** SESPollThread re-reads the units after 30 s: this test takes about 31 s. */
    @Test
    public void pollingReportsAUnitThatIsGone() throws Exception {
        Device device = loaded();
        // The handler may be called from the polling thread while this thread checks the list,
        // hence the synchronized list; each entry holds the opcode and first two details as boxed
        // Integers, so List.equals matches Arrays.asList(65537, 2, 3) element by element.
        final List calls = Collections.synchronizedList(new ArrayList());
        try {
            device.setNotifyHandler(new NotifyHandler() {
                public void notifyCall(int opcode, int detail1, int detail2, int detail3) {
                    calls.add(Arrays.asList(opcode, detail1, detail2));
                }

                // Only the four-detail form is recorded; calls of this form are ignored.
                public void notifyCall(int opcode, int d1, int d2, int d3, int d4, long d5, int d6, int d7) {
                }
            });
            SAFTEDevice led = (SAFTEDevice) find(device, 0x02700005);
            // The LED change is made after polling starts, so only a polling pass can bring the
            // new status into led.
            device.setPollSafteDevicesStatus(7, true);
            device.setDeviceConfigurationModeValue(1, led.descriptor, 1, 64, 0);
            // Dropping unit 0x0371 from standIn is what the next re-read of the units must report.
            standIn.load("drop 1 0x0371");
            // Checks every 100 ms for at most 400 rounds, about 40 s, which leaves a margin over
            // the 30 s re-read; if the call never comes, the assertion message prints every call
            // received.
            for (int i = 0; i < 400 && !calls.contains(Arrays.asList(65537, 2, 3)); i++)
                Thread.sleep(100);
            assertTrue(calls.toString(), calls.contains(Arrays.asList(65537, 2, 3)));
            // Three units minus the dropped one.
            assertEquals(2, device.SAFTEDevices.size());
            assertEquals(0, led.status); // refreshed by the 5 s passes
        } finally {
            device.close();
        }
    }

    @Test
    public void enclosureLayoutFromTheUnits() throws Exception {
        Device device = loaded();
        try {
            device.initAllDisks();
            assertEquals(Arrays.asList("0", "0", "A16F-G"), device.enclosure.subList(0, 3));
            assertEquals(4, ((List) device.enclosure.get(3)).size());
            // String.valueOf makes the expected element the decimal text of the LED descriptor,
            // matching how the layout stores it.
            assertEquals(String.valueOf(0x02700005), device.enclosure.get(5));
            ArrayList jbods = device.dataManager.getEIObjects(DataManager.JBOD);
            assertEquals(1, jbods.size());
            Vector jbod = (Vector) jbods.get(0);
            // The JBOD entry pairs jbod's channel 3 with 0x71, the low byte of descriptor 0x0371,
            // and with its ID string.
            assertEquals(Arrays.asList(3, 0x71, "JB-S16"), jbod.subList(0, 3));
            assertEquals(2, ((List) jbod.get(3)).size());
            assertEquals(0x11, device.idMap[1][0][1].id);
            assertEquals(-1, device.idMap[1][1][0].id);
        } finally {
            device.close();
        }
    }

    @Test
    public void controllerWithoutEnclosureServices() throws Exception {
        // Loaded before loaded() runs, so the device reads zero capabilities during its own
        // initialisation and builds no units.
        standIn.load("target 1 capabilities=0");
        Device device = loaded();
        try {
            assertEquals(0, device.getTargetCapabilities(0));
            assertTrue(device.SAFTEDevices.isEmpty());
            device.initAllDisks();
            assertTrue(device.enclosure.isEmpty());
            assertFalse(device.dataManager.getEIObjects(DataManager.JBOD).iterator().hasNext());
        } finally {
            device.close();
        }
    }
}
