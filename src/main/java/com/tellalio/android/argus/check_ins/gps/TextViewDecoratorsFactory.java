/*
 * Singleton registry that maps a display name to the DetailedViewDecorator that formats that
 * metric. The private constructor registers 17 decorators, each keyed by its own getName(), and
 * getDecorator looks one up by that name.
 */
package com.tellalio.android.argus.check_ins.gps;

import com.tellalio.android.argus.check_ins.gps.decorators.AverageHeartRateTextViewHolderDecor;
import com.tellalio.android.argus.check_ins.gps.decorators.AveragePaceTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.AverageSpeedTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.CadenceTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.CaloriesTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.ClockTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.DistanceTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.DurationTextViewHolderDecor;
import com.tellalio.android.argus.check_ins.gps.decorators.ElevationGainTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.ElevationLossTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.ElevationTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.FullDurationTextViewHolderDecor;
import com.tellalio.android.argus.check_ins.gps.decorators.HeartRateTextViewHolderDecor;
import com.tellalio.android.argus.check_ins.gps.decorators.MaxSpeedTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.PaceTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.SpeedTextViewHolderDecorator;
import com.tellalio.android.argus.check_ins.gps.decorators.StepsTextViewHolderDecorator;

import java.util.HashMap;

public class TextViewDecoratorsFactory {
    private static TextViewDecoratorsFactory instance;

    /**
     * Created lazily on the first call; later calls return the same instance and its map.
     */
    public static TextViewDecoratorsFactory getInstance() {
        if (instance == null) {
            instance = new TextViewDecoratorsFactory();
        }
        return instance;
    }

    /**
     * The map is package-private and is filled only by register; callers use getDecorator.
     */
    HashMap<String, DetailedViewDecorator> nameToDecoratorMap = new HashMap<>();

    /**
     * Registration order matters only if two decorators report the same name, because the later
     * registration replaces the earlier one.
     */
    private TextViewDecoratorsFactory() {
        register(new AveragePaceTextViewHolderDecorator());
        register(new AverageSpeedTextViewHolderDecorator());
        register(new CadenceTextViewHolderDecorator());
        register(new CaloriesTextViewHolderDecorator());
        register(new DistanceTextViewHolderDecorator());
        register(new DurationTextViewHolderDecor());
        register(new ElevationGainTextViewHolderDecorator());
        register(new PaceTextViewHolderDecorator());
        register(new SpeedTextViewHolderDecorator());
        register(new StepsTextViewHolderDecorator());
        register(new HeartRateTextViewHolderDecor());

        register(new ElevationLossTextViewHolderDecorator());
        register(new MaxSpeedTextViewHolderDecorator());

        register(new ElevationTextViewHolderDecorator());
        register(new AverageHeartRateTextViewHolderDecor());

        register(new ClockTextViewHolderDecorator());
        register(new FullDurationTextViewHolderDecor());
    }

    private void register(DetailedViewDecorator decorator) {
        nameToDecoratorMap.put(decorator.getName(), decorator);
    }

    public DetailedViewDecorator getDecorator(String name) {
        // Returns null for any name no decorator registered, so callers must handle a missing
        // decorator.
        return nameToDecoratorMap.get(name);
    }
}
