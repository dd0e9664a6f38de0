/*
 * Shows which users took part in the oldest check-in as a single "With ..." line, with each user
 * linked to a /user/ path. fillData stores the icon and divider color resource ids in the bundle,
 * and onCreate reads them back. onCreateView captures the icon and text views, then onViewCreated
 * applies the colors and icon and calls refresh to build the text. The section is hidden when the
 * oldest check-in lists no users.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Tag;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.SpannableTags;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends CheckinDetailFragment {
    public static final String TAG = "CommunityFragment";

    private CenteredCustomFontView icon;
    private TextView textView;
    private SpannableTags mSpannableTags;

	private static final String LEFT_ICON_COLOR_ID = "LEFT_ICON_COLOR_ID";
	private static final String DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID";

	private int leftIconColorId;
	private int dividerColorId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments must be non-null here. divider_dark is used for either color when fillData
		// did not store a value.
		leftIconColorId = getArguments().getInt(LEFT_ICON_COLOR_ID, R.color.divider_dark);
		dividerColorId = getArguments().getInt(DIVIDER_COLOR_ID, R.color.divider_dark);
        mSpannableTags = new SpannableTags();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community, container, false);
        icon = (CenteredCustomFontView) v.findViewById(R.id.fragment_location_icon);
        textView = (TextView) v.findViewById(R.id.fragment_location_textview);
        // LinkMovementMethod is what lets taps reach the link spans set on this text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setClickable(true);
        return v;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

	@Override
	public int getBackgroundColor() {
		final View view = getView();
		if (view != null)
			view.setBackgroundColor(Color.WHITE);
		return Color.WHITE;
	}

	@Override
	public void refresh(List<ICheckIn> checkIns) {
        ICheckIn oldestCheckIn = getOldestCheckIn();
        List<UserPointer> withs = oldestCheckIn.getWith();
        if (withs == null) return;

        StringBuilder builder = new StringBuilder();

        builder.append("With ");

        ArrayList<Tag> tags = new ArrayList<>(withs.size());

        final List<CharSequence> names = new ArrayList<>();
        // Names and tags are built in parallel, one per user. The display name goes into the
        // sentence, and the tag pairs the pointer name with a path made from the pointer id.
        for (UserPointer with: withs) {
            names.add(with.getName());
            tags.add(new Tag(with.getPointerName(), "/user/" + with.getPointerId()));
        }

        builder.append(TextUtils.getConjunctedText(names, ", ",
                getString(R.string.penultimate_separator_and), "."));

        textView.setText(SpannableTags.build(builder.toString(), tags, false));
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call sets visibility first. refresh runs afterwards because it writes into
        // textView, which onCreateView assigned.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_community_divider).setBackgroundColor(ContextCompat.getColor(getActivity(), dividerColorId));
        icon.setTextColor(ContextCompat.getColor(getActivity(), leftIconColorId));
        icon.setText(MaterialDesignIconMap.getInstance().get("account_multiple"));
        refresh(getCheckIns());
    }

    @Override
    public boolean shouldShowFragment() {
        ICheckIn oldestCheckIn = getOldestCheckIn();
        return oldestCheckIn != null && oldestCheckIn.getWith() != null && !oldestCheckIn.getWith().isEmpty();
    }

	@Override
	public void fillData(Bundle bundle, CheckInFragmentsDescriptor descriptor) {
		super.fillData(bundle, descriptor);

		bundle.putInt(LEFT_ICON_COLOR_ID, descriptor.getLeftIconColorId());
		bundle.putInt(DIVIDER_COLOR_ID, descriptor.getDividerColorId());
	}
}
