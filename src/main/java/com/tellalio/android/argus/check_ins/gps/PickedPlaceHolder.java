/*
 * Holds one place row: it caches the name and address text views and an image target for the icon.
 * The bind methods set the texts, load the icon through Picasso at high priority, or hide the icon
 * when there is no URL.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.squareup.picasso.Picasso;

public class PickedPlaceHolder extends RecyclerView.ViewHolder {

    private View root;

    private TextView name;

    private TextView address;

    private ImageViewTarget imageViewTarget;


    public PickedPlaceHolder(final View view) {
        super(view);
        root = view;
        name = (TextView) view.findViewById(R.id.place_name);
        address = (TextView) view.findViewById(R.id.place_address);
        final ImageView icon = (ImageView) view.findViewById(R.id.place_icon);
        // The icon is wrapped as a Picasso target, and visibility is changed through that target.
        imageViewTarget = new ImageViewTarget(icon);
    }

    public void setName(String name){
        this.name.setText(name);
    }

    public void setAddress(String address){
        this.address.setText(address);
    }

    public void setIcon(String url){
        // A null or empty URL makes the icon INVISIBLE, keeping its space so texts stay aligned;
        // the else branch makes it visible again because holders are recycled.
        if(TextUtils.isEmpty(url)){
            imageViewTarget.getImageView().setVisibility(View.INVISIBLE);
        } else {
            imageViewTarget.getImageView().setVisibility(View.VISIBLE);
            PicassoImageLoader
                    .getInstance()
                    .load(url)
                    .priority(Picasso.Priority.HIGH)
                    .into(imageViewTarget);
        }
    }

    public void setOnClick(View.OnClickListener onClick) {
        // The listener sits on the whole row, so a tap anywhere on it counts.
        root.setOnClickListener(onClick);
    }


}
