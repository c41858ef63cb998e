/*
 * Inflates a row layout once, stores itself in the row's tag, and caches each child view the first
 * time getView finds it by id. Rebinding a recycled row therefore skips both inflation and
 * repeated findViewById. get() reuses the holder tagged on a recycled row, and layoutId is read
 * only when a new row has to be inflated.
 */
package com.pelmetra.eagleeyes.playlist;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one inflated row of a CommonAdapter (kept as the row's tag) and the views looked up in it.
 * The setters also show or hide the view they fill.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The parent supplies layout params, but the row is not attached, because the list
        // attaches the returned row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view without a ViewHolder tag is not reused; a fresh row is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder))
            return new ViewHolder(context, parent, layoutId);
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // SparseArray.get also returns null for a stored null, so an id that is not found is
            // searched for again on each call.
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, String text, boolean visible) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId, boolean visible) {
        ImageView view = (ImageView) getView(viewId);
        view.setImageResource(drawableId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
