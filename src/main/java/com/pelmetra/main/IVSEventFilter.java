/*
 * Screen for choosing which AI event types to filter, reading and writing the static LiveOO o that
 * the caller must set before starting it. onCreate builds one row per event from
 * o.AIPbListStatistics, showing display text and value text, and checks the rows whose value
 * already appears in o.AIPbListSelectedStats. Tapping a row toggles its check image, and
 * iSelectedCount keeps at least one row checked. finish() rebuilds o.AIPbListSelectedStats from
 * the checked rows, so every way of leaving the screen saves the choice.
 */
package com.pelmetra.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class IVSEventFilter extends Activity implements TypeDefine {

    /**
     * Shared with the caller: onCreate reads both lists from it, and finish() replaces its
     * selected list.
     */
    public static LiveOO o;
    Context mContext;
    /**
     * Starts at the size of the selected list and tracks taps, so the last checked row cannot be
     * unchecked.
     */
    int iSelectedCount;
    private String TAG = "IVSEventFilter";

    private void LOG(String data) {
        PelmetraLib.LOG(LL.D, TAG, data);
    }

	/*------------------------------------------
     *
	 * Activity Event
	 * 
	 *------------------------------------------*/
    public void onCreate(Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(this,true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LOG("onCreate...");
        this.setTheme(R.style.MobileActEmpty);

        this.setContentView(R.layout.ivs_event_filter);
        // HD mode forces landscape and, when the API-35 flag is set, a black root background.
        // Otherwise the screen is portrait.
        if(DeviceList.HD_MODE) {
            if(PelmetraLib.SDK_API_35) {
                LinearLayout ll = (LinearLayout) findViewById(R.id.root_layout);
                ll.setBackgroundColor(getResources().getColor(R.color.black));
            }
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView img = (ImageView) this.findViewById(R.id.ivBack);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mContext = this;
        iSelectedCount = o.AIPbListSelectedStats.size();
        LOG("onCreate -> o.AIPbListStatistics = " + o.AIPbListStatistics);
        LOG("onCreate -> o.AIPbListSelectedStats = " + o.AIPbListSelectedStats);

        LinearLayout container = (LinearLayout) this.findViewById(R.id.llAIEventContentList);
        // The display list and the value list come from the same statistics and are paired by
        // index, so row i shows entry i of each.
        ArrayList<String> aiPbListEvent = PelmetraLib.getAIPbListEvent(o.AIPbListStatistics, "stringEn");
        ArrayList<String> aiPbListEventValue = PelmetraLib.getAIPbListEvent(o.AIPbListStatistics, "value");

        for (int i=0; i<aiPbListEvent.size(); i++) {
            final View child = View.inflate(mContext, R.layout.choice_item, null);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView ivItemChoice = (ImageView) child.findViewById(R.id.ivItemChoice);
                    // A checked row is unchecked only while more than one is selected. With
                    // iSelectedCount at 1, the tap does nothing.
                    if (PelmetraLib.checkImageResource(mContext, ivItemChoice, R.drawable.choice_on)) {
                        if (iSelectedCount > 1) {
                            // Resource 0 clears the image, which is what counts as unchecked both
                            // here and in finish().
                            ivItemChoice.setImageResource(0);
                            iSelectedCount--;
                        }
                    } else {
                        ivItemChoice.setImageResource(R.drawable.choice_on);
                        iSelectedCount++;
                    }
                }
            });
            TextView tvItemTitleDisplay = (TextView) child.findViewById(R.id.tvItemTitleDisplay);
            tvItemTitleDisplay.setText(aiPbListEvent.get(i));
            TextView tvItemTitleValue = (TextView) child.findViewById(R.id.tvItemTitleValue);
            tvItemTitleValue.setText(aiPbListEventValue.get(i));

            // Initial
            for (int j=0; j<o.AIPbListSelectedStats.size(); j++) {
                if (o.AIPbListSelectedStats.get(j).equals(aiPbListEventValue.get(i))) {
                    ImageView ivItemChoice = (ImageView) child.findViewById(R.id.ivItemChoice);
                    ivItemChoice.setImageResource(R.drawable.choice_on);
                    break;
                }
            }

            container.addView(child);

            // A divider follows each row, so the container holds rows and dividers in turn.
            ImageView divider = new ImageView(mContext);
            divider.setBackgroundResource(R.drawable.device_item_divider);
            container.addView(divider);
        }
    }

    public void finish() {
        super.finish();
        PelmetraLib.TranslateAnimation(this,false);

        // A new list object replaces the old one, and checked values are added in on-screen order.
        o.AIPbListSelectedStats = new ArrayList<String>();
        LinearLayout container = (LinearLayout) this.findViewById(R.id.llAIEventContentList);
        for (int i=0; i<container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            ImageView ivItemChoice = (ImageView) child.findViewById(R.id.ivItemChoice);
            // Stores the value text, not the display text, matching what onCreate compares
            // against.
            if (PelmetraLib.checkImageResource(mContext, ivItemChoice, R.drawable.choice_on)) {
                TextView tvItemTitleValue = (TextView) child.findViewById(R.id.tvItemTitleValue);
                o.AIPbListSelectedStats.add(tvItemTitleValue.getText().toString());
            }
        }
        LOG("finish -> o.AIPbListSelectedStats = " + o.AIPbListSelectedStats);
    }

}
