/*
 * Builds the lists of input fields for the add-check-in form. The fields come either from a type
 * string, as blank fields, or from existing check-ins, with their values prefilled. Both paths
 * share the private factories, so a given type always yields the same names, icons, hints and
 * required flags. Each call returns new objects with new UUIDs. Blood pressure expands into three
 * fields in a fixed order, and glucose hints follow the profile's glucose units.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.model.AddCheckinData
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.glucose.GlucoseConverter

class AddCheckinUiFieldsConfigurator {

    /**
     * Returns an empty list for a null type or any type not listed below. For example, "glucose"
     * yields two fields: Glucose (required) and then Carbs (optional).
     */
    fun configureForType(type: String?, profile: UserProfile): MutableList<AddCheckinData> {
        val fields = ArrayList<AddCheckinData>()
        type ?: return fields
        when (type) {
            "a1c" -> fields.add(createA1CData())
            "ketones" -> fields.add(createKetonesData())
            "bloodpressure" -> fields.addAll(createBloodPressureData())
            "glucose" -> {
                fields.add(createGlucoseData(profile))
                fields.add(createCarbsData())
            }
            "consumedcalories" -> fields.add(createCarbsData())
        }
        return fields
    }

    /**
     * The hint resource here is the glucose unit string.
     */
    private fun createKetonesData(): AddCheckinData {
        val data = AddCheckinData("ketones", "value", "argus-ketones", showIcon = false, required = true)
        data.name = "Ketones"
        data.hintId = R.string.glucose_unit
        return data
    }

    private fun createA1CData(): AddCheckinData {
        val data = AddCheckinData("a1c", "value", "water", showIcon = false, required = true)
        data.name = "A1C"
        data.hintId = R.string.a1c_unit
        return data
    }

    /**
     * Order matters: callers index the result as 0 = systolic, 1 = diastolic, 2 = heart rate. All
     * three share the "bloodpressure" check-in type and differ only in valueType.
     */
    private fun createBloodPressureData(): MutableList<AddCheckinData> {
        val fields = ArrayList<AddCheckinData>()
        val systolic = AddCheckinData("bloodpressure", "systolic", "GB-bloodpressure", showIcon = false, required = true)
        systolic.name = "Systolic"
        systolic.hintId = R.string.blood_pressure_unit
        fields.add(systolic)

        val diastolic = AddCheckinData("bloodpressure", "diastolic", "GB-bloodpressure", showIcon = false, required = true)
        diastolic.name = "Diastolic"
        diastolic.hintId = R.string.blood_pressure_unit
        fields.add(diastolic)

        val heartrate = AddCheckinData("bloodpressure", "heartrate", "argus-heart-rate", showIcon = false, required = true)
        heartrate.name = "Heart Rate"
        heartrate.hintId = R.string.heart_rate_unit
        fields.add(heartrate)

        return fields
    }

    /**
     * The hint depends on the profile's glucose unit setting, so the same check-in can show
     * different hints for different users.
     */
    private fun createGlucoseData(profile: UserProfile): AddCheckinData {
        val data = AddCheckinData("glucose", "value", "argus-GB-glucose2", showIcon = false, required = true)
        data.name = "Glucose"
        data.hintId = GlucoseConverter.setupUnitHint(profile.glucoseUnitsOrDefault)
        return data
    }

    /**
     * This is the only field built as not required, so carbs can be left empty when they are added
     * alongside glucose.
     */
    private fun createCarbsData(): AddCheckinData {
        val data = AddCheckinData("consumedcalories", "totalCarbs", "argus-GB-carbs", showIcon = false, required = false)
        data.name = "Carbs"
        data.hintId = R.string.carbs_unit
        return data
    }

    /**
     * Produces one field per check-in, or three for blood pressure, in input order. Check-ins of
     * any other type, "consumedcalories" included, add nothing.
     */
    fun configureForCheckinTypes(iCheckIns: List<ICheckIn>, profile: UserProfile): MutableList<AddCheckinData> {
        val addCheckinDataList = ArrayList<AddCheckinData>()
        for (iCheckIn in iCheckIns) {
            when (iCheckIn.type) {
                "a1c" -> {
                    val data = createA1CData()
                    data.value = iCheckIn.value
                    addCheckinDataList.add(data)
                }
                "ketones" -> {
                    val data = createKetonesData()
                    data.value = iCheckIn.value
                    addCheckinDataList.add(data)
                }
                "glucose" -> {
                    val data = createGlucoseData(profile)
                    // Stored server values are converted to the profile's units and formatted,
                    // then read back as a Double so the field shows the user-facing number.
                    data.value = GlucoseConverter.formatGlucose(GlucoseConverter.convertFromServerValue(iCheckIn.value, profile)).toDouble()
                    data.hintId = GlucoseConverter.setupUnitHint(profile.glucoseUnitsOrDefault)
                    addCheckinDataList.add(data)
                }
                "bloodpressure" -> {
                    val fields = createBloodPressureData()
                    // The positional writes rely on the systolic/diastolic/heartrate order from
                    // createBloodPressureData. A missing or non-numeric property makes the cast
                    // throw.
                    fields[0].value = iCheckIn.getProperty("systolic") as Number
                    fields[1].value = iCheckIn.getProperty("diastolic") as Number
                    fields[2].value = iCheckIn.getProperty("heartrate") as Number

                    addCheckinDataList.addAll(fields)
                }
            }
        }
        return addCheckinDataList
    }
}
