/*
 * Inflates fragment_detail and attaches one shared touch forwarder to the six move controls, so
 * the host's DetailTouchListener turns presses and releases into actions. It is a platform
 * android.app.Fragment, so it needs the platform fragment manager, not the support one.
 */
package com.zenvevan.wb.ictrlk1.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevan.wb.ictrlk1.R;

/**
 * Holds the six hold-to-press move controls. Every touch on them goes to the latest
 * DetailTouchListener, which may be set before or after the view exists. The host passes a
 * "push" argument.
 */
public class DetailFragment extends Fragment {
    /**
     * Every id must exist in fragment_detail, or findViewById returns null and onCreateView fails.
     */
    private static final int[] CONTROL_IDS = {R.id.simple_up, R.id.simple_down, R.id.head_up_img,
            R.id.head_down_img, R.id.body_up_img, R.id.body_down_img};

    /**
     * Null until the host sets it; touches made before then are not consumed here.
     */
    private DetailTouchListener touchListener;

    /**
     * Receives the touches of the move controls; v is the touched control.
     */
    public interface DetailTouchListener {
        boolean onDetailTouch(View v, MotionEvent event);
    }

    public void setTouchListener(DetailTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        // The listener field is read on each touch, so a later setTouchListener takes effect.
        View.OnTouchListener forward = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener, or one that returns false, the event goes on to the view's own
                // onTouchEvent. A listener that returns true on ACTION_DOWN receives the rest of
                // the gesture, including ACTION_UP when a hold ends.
                return touchListener != null && touchListener.onDetailTouch(v, event);
            }
        };
        // One forwarder serves all six controls; the listener tells them apart by v.
        for (int id : CONTROL_IDS) {
            view.findViewById(id).setOnTouchListener(forward);
        }
        return view;
    }
}
