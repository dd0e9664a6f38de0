/*
 * Plain unit tests of the sleep grid's cell handlers, each taken by name from the factory's shared
 * instance. The check-ins they read are dynamic proxies, built by sleepReport from a report map.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.AwakeHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.DeepRemHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.GridElement;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.GridElementHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.SleepTimeGridElementHandlerFactory;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The sleep details grid: handlers found by name, their percentages, and cells without data. */
public class SleepGridHandlersTest {

    private static List<ICheckIn> sleepReport(Map<String, Object> report) {
        // The proxy answers only getPropertyAsMap with "sleepreport" as its argument, and returns
        // the given map for it. Every other call on the proxy returns null.
        ICheckIn checkIn = (ICheckIn) Proxy.newProxyInstance(ICheckIn.class.getClassLoader(), new Class[]{ICheckIn.class},
                (proxy, method, args) -> "getPropertyAsMap".equals(method.getName()) && "sleepreport".equals(args[0]) ? report : null);
        return Collections.singletonList(checkIn);
    }

    private static GridElementHandler handler(String name) {
        return SleepTimeGridElementHandlerFactory.getInstance().getHandlerByName(name);
    }

    @Test
    public void awakeAndDeepSleepAreRoundedSharesOfTheNight() {
        Map<String, Object> report = new HashMap<>();
        report.put("duration", 480);
        report.put("awakeDuration", 30);
        report.put("deepDuration", 122);
        List<ICheckIn> checkIns = sleepReport(report);

        GridElement awake = handler(AwakeHandler.TAG).getCaptionAndValue(checkIns);
        assertEquals("Awake", awake.getName());
        // 30 awake minutes of a 480-minute night is 6.25%, shown as "6%".
        assertEquals("6%", awake.getValue());
        GridElement deep = handler(DeepRemHandler.TAG).getCaptionAndValue(checkIns);
        assertEquals("Deep + REM", deep.getName());
        // 122 of 480 minutes is about 25.42%, shown as "25%".
        assertEquals("25%", deep.getValue());
    }

    @Test
    public void cellsWithoutTheirValuesAreNotSupported() {
        Map<String, Object> report = new HashMap<>();
        report.put("awakeDuration", 30);
        // A report with the awake duration but no total duration is unsupported. Adding the
        // duration of 480 makes it supported.
        assertFalse(handler(AwakeHandler.TAG).isSupported(sleepReport(report)));
        report.put("duration", 480);
        assertTrue(handler(AwakeHandler.TAG).isSupported(sleepReport(report)));
        // An empty check-in list is unsupported, and an unknown handler name gives null.
        assertFalse(handler(AwakeHandler.TAG).isSupported(Collections.emptyList()));
        assertNull(handler("NoSuchHandler"));
    }
}
