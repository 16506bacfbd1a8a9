/*
 * Inflates a layout holding a stop button and forwards each of its touches to whichever
 * StopTouchListener is set when the touch arrives. The listener may therefore be set before or
 * after the view is created.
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
 * Shown while a position command runs: a single stop button whose touches go to the latest
 * StopTouchListener.
 */
public class StopFragment extends Fragment {
    private StopTouchListener touchListener;

    /**
     * Receives the touches of the stop button.
     */
    public interface StopTouchListener {
        boolean onStopTouch(View v, MotionEvent event);
    }

    public void setTouchListener(StopTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stop, container, false);
        view.findViewById(R.id.stopclickbtn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener the touch returns false and is not consumed; otherwise the
                // listener's answer decides whether the button keeps the gesture.
                return touchListener != null && touchListener.onStopTouch(v, event);
            }
        });
        return view;
    }
}
