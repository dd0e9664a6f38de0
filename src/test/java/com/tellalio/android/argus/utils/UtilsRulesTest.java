/*
 * Checks the rules behind the app's stored and parcelled values: weight rounding and parsing,
 * stride distance, the stride flag falling back to automatic, and nullable values written to a
 * Parcel. Each test builds its own inputs, so no test depends on another. The parcel test must
 * read its values back in the same order it wrote them.
 */
package com.tellalio.android.argus.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.tellalio.android.argus.api.model.UserProfile;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the app's stored and parcelled values rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsRulesTest {

    @Test
    public void weightsRoundToOneDigitAndReadBackWhateverTheLocale() {
        // Rounding keeps one decimal, so 72.46 becomes "72.5".
        assertEquals("72.5", NumberFormatUtils.roundAndFormat(72.46));
        // A whole number prints without a trailing ".0".
        assertEquals("80", NumberFormatUtils.roundAndFormat(80.0));
        // A float rounded to text and parsed back gives exactly 72.5, whatever the device's
        // decimal separator.
        assertEquals(72.5, NumberFormatUtils.toDouble(NumberFormatUtils.roundAndFormat(72.46f)), 1e-9);
        assertEquals(72.5f, NumberFormatUtils.safeParse(72.46), 1e-6);
        // A null value parses to 0 and does not throw.
        assertEquals(0f, NumberFormatUtils.safeParse(null), 0f);
        // The formatter from newInstance uses a dot and no grouping separator, so 1234.5 does not
        // print as "1,234.5".
        assertEquals("1234.5", NumberFormatUtils.newInstance().format(1234.5));
    }

    @Test
    public void stepsAtWalkingCadenceCoverTheWalkingStride() {
        UserProfile profile = new UserProfile();
        // Automatic stride is off, so computeDistance uses the two lengths set below.
        profile.setAutomaticStrideCalculationEnabled(false);
        profile.setWalkingStrideLength(0.6);
        profile.setRunningStrideLength(1.0);
        // 100 steps a minute is walking, 180 running
        assertEquals(60f, StepsStatisticsCalculator.computeDistance(profile, 100, 60.0), 1e-4);
        // 180 steps a minute picks the running stride: 180 × 1.0 = 180. The line above picks the
        // walking stride: 100 × 0.6 = 60.
        assertEquals(180f, StepsStatisticsCalculator.computeDistance(profile, 180, 60.0), 1e-4);
    }

    @Test
    public void aClearedStrideChoiceReadsAsAutomatic() {
        UserProfile profile = new UserProfile();
        profile.setAutomaticStrideCalculationEnabled(false);
        // Passing null clears the earlier false, so the getter falls back to the default it is
        // given, here true.
        profile.setAutomaticStrideCalculationEnabled(null);
        assertTrue(profile.isAutomaticStrideCalculationEnabled(true));
    }

    @Test
    public void nullableValuesAndListsSurviveAParcelInOrder() {
        Parcel parcel = Parcel.obtain();
        ParcelHelper.writeNullable(parcel, (String) null);
        ParcelHelper.writeNullable(parcel, "x");
        ParcelHelper.writeNullable(parcel, (Long) null);
        ParcelHelper.writeNullable(parcel, 5L);
        ParcelHelper.writeNullable(parcel, new Date(1000L));
        ParcelHelper.writeStringList(parcel, null);
        ParcelHelper.writeStringList(parcel, Arrays.asList("a", null));
        ParcelHelper.write(parcel, true);
        // Rewinds to the start; without this the reads would begin past the last write.
        parcel.setDataPosition(0);

        // Reads follow the exact write order, because the parcel holds the values back to back
        // with nothing to tell them apart.
        assertNull(ParcelHelper.readNullableString(parcel));
        assertEquals("x", ParcelHelper.readNullableString(parcel));
        assertNull(ParcelHelper.readNullableLong(parcel));
        assertEquals(Long.valueOf(5L), ParcelHelper.readNullableLong(parcel));
        assertEquals(new Date(1000L), ParcelHelper.readNullableDate(parcel));
        assertNull(ParcelHelper.readStringList(parcel));
        // A null inside a list survives as a null element, while a null list reads back as null.
        assertArrayEquals(new String[]{"a", null}, ParcelHelper.readStringList(parcel).toArray());
        assertEquals(true, ParcelHelper.readBoolean(parcel));
        // Returns the parcel to the pool that Parcel.obtain took it from.
        parcel.recycle();
    }
}
