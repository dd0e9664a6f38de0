/*
 * Shows the doses of a multi-check-in as editable rows and reports each edit back as the same
 * DoseOfMedicine object. Each bind writes the dose and unit into the row. It then replaces the
 * row's previous text-change subscription with one that parses the field into the dose and pushes
 * it to eventSubscriber. It also sets a long-click handler that asks for confirmation before the
 * presenter removes the medicine. After showMedicineValidationError, each row with no dose shows a
 * required-field error when it is next bound.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinContract;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MedsRowAdapter extends AbstractRowItemAdapter<DoseOfMedicine> {

    /**
     * Receives the dose object after every text change. This includes the initial emission
     * RxTextView makes when a subscription starts.
     */
    private Consumer<? super DoseOfMedicine> eventSubscriber;
    private Context context;
    private DialogUtils dialogUtils;
    private AddMultiCheckinContract.Presenter presenter;
    private boolean displayErrors;
    /**
     * Holds one live subscription per holder so that a rebind can dispose the old one before
     * making a new one. Weak keys let the map drop holders that are no longer referenced.
     */
    private final Map<RowViewHolder, Disposable> doseSubscriptions = new WeakHashMap<>();

    public MedsRowAdapter(AddMultiCheckinContract.Presenter presenter,
                          List<DoseOfMedicine> items, Context context, Consumer<? super DoseOfMedicine> eventSubscriber) {
        super(items, context, null);
        this.context = context;
        this.presenter = presenter;
        this.eventSubscriber = eventSubscriber;
        dialogUtils = new DialogUtils(context);
    }

    @Override
    protected void bindItem(RowViewHolder holder, DoseOfMedicine med) {
        // Without this, a recycled holder would keep writing edits into the dose it showed before.
        Disposable previous = doseSubscriptions.remove(holder);
        if (previous != null) {
            previous.dispose();
        }
        // Set before the new subscription exists, so this text reaches eventSubscriber only
        // through that subscription's initial emission, which parses the same text.
        holder.itemValue.setText(med.getDose() == null ? null : String.valueOf(med.getDose()));
        // The unit label is shown only when a dose is set.
        if (med.getDose() != null) {
            holder.unitType.setVisibility(View.VISIBLE);
        } else {
            holder.unitType.setVisibility(View.GONE);
        }
        holder.itemValue.setEnabled(true);

        // The match ignores case, so "Suppositories" also shows "supp". Any other unit text is
        // shown as stored.
        if ("suppositories".equalsIgnoreCase(med.getMedicine().units)) {
            holder.unitType.setText("supp");
        } else {
            holder.unitType.setText(med.getMedicine().units);
        }
        // Without the decimal flag the keyboard is set up for whole numbers, although the parsing
        // below also accepts decimals.
        holder.itemValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        holder.itemName.setText(med.getMedicine().name);
        holder.icon.setText(ArgusIconMap.getInstance().get("argus-GB-medication"));
        holder.itemView.setOnLongClickListener(createLongClickListener(med));
        // Every text change parses the field into the dose and pushes the same DoseOfMedicine to
        // eventSubscriber. Empty or unparseable text clears the dose, and each bind replaces the
        // holder's previous subscription.
        Disposable subscription = RxTextView.textChangeEvents(holder.itemValue)
                .map(onTextChangedEvent -> onTextChangedEvent.text().toString())
                .map(dose -> {
                            try {
                                // Example: "2.5" sets 2.5, "" sets null, and "-" fails to parse
                                // and also sets null.
                                med.setDose(dose.equals("") ? null : Double.valueOf(Double.parseDouble(dose)));
                            } catch (NumberFormatException e) {
                                med.setDose(null);
                            }
                            return med;
                        }
                )
                .subscribe(eventSubscriber, e -> ErrorHandlingKt.getLogOnError().invoke(e));
        doseSubscriptions.put(holder, subscription);

        // Runs after the initial emission has reparsed the field, so a row is flagged only when
        // its text is empty or unparseable.
        if (displayErrors && med.getDose() == null) {
            holder.itemValue.setError(context.getString(R.string.common_field_required));
        }

    }

    private View.OnLongClickListener createLongClickListener(DoseOfMedicine doseOfMedicine) {
        return v -> {
            // Only the confirm action is wired, and it calls presenter.onMedsRemoved with this
            // dose.
            dialogUtils.showAlertDialog("Remove Medicine", "Are you sure you want to remove " + doseOfMedicine.getMedicine().name + " from this entry?", context,
                    () -> presenter.onMedsRemoved(context, doseOfMedicine),
                    "Ok", "Cancel"
            );
            // Returning true consumes the long press so that it is not also handled as a click.
            return true;
        };
    }

    public void showMedicineValidationError() {
        // The flag stays set for the adapter's lifetime. The full rebind then shows the error on
        // every row whose dose is null.
        displayErrors = true;
        notifyDataSetChanged();
    }
}
