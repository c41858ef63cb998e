package com.pelmetra.playback;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one ChannelSelectAdapter item: it inflates the item layout once, keeps itself in the
 * view's tag so a recycled view reuses it, and caches the child views it has looked up.
 */
public class ChannelSelectViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ChannelSelectViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ChannelSelectViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null || !(convertView.getTag() instanceof ChannelSelectViewHolder)) {
			return new ChannelSelectViewHolder(context, parent, layoutId);
		}
		return (ChannelSelectViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public ChannelSelectViewHolder setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	/**
	 * Sets the text and shows the view when visible is true; otherwise the view is hidden.
	 */
	public ChannelSelectViewHolder setText(int viewId, CharSequence text, boolean visible) {
		TextView view = (TextView) getView(viewId);
		view.setText(text);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
