// What the Kotlin Android Extensions plugin generates for fragment_add_or_edit_medicine (view.*):
// the views of that layout, looked up by id from a View; only the ids the app uses.
package kotlinx.android.synthetic.main.fragment_add_or_edit_medicine.view

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.chip.ChipGroup
import com.tellalio.android.argus.R

val View.medicineName: EditText get() = findViewById(R.id.medicineName)
val View.insulineSwitch: SwitchCompat get() = findViewById(R.id.insulineSwitch)
val View.insulinView: View get() = findViewById(R.id.insulinView)
val View.insulinDivider: View get() = findViewById(R.id.insulinDivider)
val View.insulinChipGroup: ChipGroup get() = findViewById(R.id.insulinChipGroup)
val View.medicineUnitChipGroup: ChipGroup get() = findViewById(R.id.medicineUnitChipGroup)
val View.fixedDosageSwitch: SwitchCompat get() = findViewById(R.id.fixedDosageSwitch)
val View.medicineDosageView: View get() = findViewById(R.id.medicineDosageView)
val View.dosageAmountEditText: EditText get() = findViewById(R.id.dosageAmountEditText)
val View.frequencyValue: Spinner get() = findViewById(R.id.frequencyValue)
val View.trackingSwitch: SwitchCompat get() = findViewById(R.id.trackingSwitch)
