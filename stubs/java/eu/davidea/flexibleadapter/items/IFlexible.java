// Stand-in for FlexibleAdapter written for this app: only the members the app calls.
package eu.davidea.flexibleadapter.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/** A row that names its layout (also its view type), makes its holder and binds it. */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>> adapter, VH holder, int position,
                        List<Object> payloads);
}
